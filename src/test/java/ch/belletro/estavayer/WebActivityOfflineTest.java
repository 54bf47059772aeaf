package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import ch.belletro.estavayer.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A web page opened with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityOfflineTest {

    @Test
    public void addsHttpAndShowsTheConnectionNotice() throws Exception {
        // With the active network info set to null, the activity sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity").putExtra("title", "Le Bateau Gourmand").putExtra("url", "www.tourism.example/bateau");
        // setup runs the activity through creation up to resume, so the load and the alert have
        // already happened when get returns.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("http://www.tourism.example/bateau", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // getLatestAlertDialog is the last alert dialog shown during this test.
        assertEquals(web.getString(R.string.internet_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
