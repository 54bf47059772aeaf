/*
 * When the former launch's database is dated now, the server's date is not newer. Root then shows
 * no update dialog and goes straight on to the ad screen.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * A later launch whose database is as new as the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityUpToDateTest {

    @Test
    public void sameServerDateGoesStraightOn() throws Exception {
        StubServer.start();
        // Using the current time as the database date keeps the database as new as the server's.
        StubServer.installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), System.currentTimeMillis());

        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        assertEquals("ch.belletro.estavayer.view.ScreenAdActivity", Screens.nextStartedActivity(activity).getAction());
        // Checked after the next screen has started, so a dialog shown at any point of the launch
        // would fail the test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
