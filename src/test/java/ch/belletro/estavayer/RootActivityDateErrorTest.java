/*
 * Installs a database from a former launch, then stops the server, so that the launch's date
 * request gets no answer while the network still counts as up. Root still goes on to the ad
 * screen, working from the local database.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;

import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A later launch whose server does not answer for the database's date.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityDateErrorTest {

    @Test
    public void localDatabaseIsUsed() throws Exception {
        StubServer.start();
        StubServer.installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), 1000L);
        // The server is stopped only after the install, so the install runs as in the other launch
        // tests, and only Root's own request finds no server.
        StubServer.stop();

        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        assertEquals("ch.belletro.estavayer.view.ScreenAdActivity", Screens.nextStartedActivity(activity).getAction());
    }
}
