/*
 * Walks the Other tab from a later launch made offline. Root starts Home, Home's result makes Root
 * start Other, and then Other's contact and home buttons are checked. Home and Other are opened
 * with Screens.open. Each screen's result is handed back to Root by hand, because Root decides
 * from that result what starts next.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.OtherActivity;
import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

    @Test
    public void otherTabOpensThroughRootAndWritesToTheOffice() throws Exception {
        StubServer.start();
        // Gives the app a database from a former launch, so that with no network Root goes on to
        // Home instead of asking for a download.
        StubServer.installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), 1000L);
        // A null active network info makes the launch offline; it must be set before Root is
        // created, since Root reads it during setup.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        Intent homeIntent = Screens.nextStartedActivity(root);
        HomeActivity home = Screens.open(homeIntent);

        home.findViewById(R.id.otherButton).performClick();
        // Home does not start Other itself: it finishes with a result, and Root starts the next
        // screen from that result, so the result has to reach Root before Root's next intent is
        // read.
        shadowOf(root).receiveResult(homeIntent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        Intent otherIntent = shadowOf(root).getNextStartedActivity();
        OtherActivity other = Screens.open(otherIntent);

        other.findViewById(R.id.contactButton).performClick();
        Intent email = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The expected URI is built from Constants.kUrlContact, so a change of that value changes
        // this expectation with it.
        assertEquals("mailto:" + Constants.kUrlContact, email.getDataString());

        other.findViewById(R.id.homeButton).performClick();
        // Other goes back by finishing with RESULT_OK and a data string that Root reads to open
        // Home again.
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertEquals(Constants.kCurrentActivityFinishedGoToHome, shadowOf(other).getResultIntent().getDataString());
    }
}
