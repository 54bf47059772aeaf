/*
 * Opens the map with no active network and checks that starting an address search shows the
 * no-connection notice.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import ch.belletro.estavayer.view.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The map opened with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityOfflineTest {

    @Test
    public void addressSearchShowsTheConnectionNotice() throws Exception {
        // Set before the data is built and the map opened, so the map starts offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubServer.buildData();
        MapActivity map = MapActivityTest.openMap();

        // A touch down on the field is what starts the address search.
        map.findViewById(R.id.searchEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(map.getString(R.string.no_address_search), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
