/*
 * A launch with a database from a former launch and no network: Root skips the date check and the
 * ad screen and starts Home directly.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A launch with no network and a database from a former launch.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityOfflineTest {

    @Test
    public void databaseOpensHome() throws Exception {
        StubServer.start();
        StubServer.installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), 1000L);
        // The network is cut and the server is stopped after the install, so nothing Root does can
        // reach the server, and starting Home depends only on the local database.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StubServer.stop();

        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        assertEquals("ch.belletro.estavayer.view.HomeActivity", Screens.nextStartedActivity(activity).getAction());
    }
}
