/*
 * Installs a former launch whose database is dated 1000 ms, older than the date the server gives.
 * Root asks to update; OK downloads again and goes on to the ad screen.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * A later launch whose database is older than the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityLaterRunTest {

    @Test
    public void newerServerDateBringsTheUpdateDialogAndOkDownloadsAgain() throws Exception {
        StubServer.start();
        File database = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "database.sqlite");
        StubServer.installFormerLaunch(database.getParentFile(), 1000L);

        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        // The update dialog appears only after the date request has been answered, so the test
        // waits for it instead of reading it at once.
        AlertDialog dialog = Screens.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.update_database), shadowOf(dialog).getTitle());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ch.belletro.estavayer.view.ScreenAdActivity", Screens.nextStartedActivity(activity).getAction());
        // The new download rewrites the file, so its modification time moves past the 1000 ms it
        // was installed with.
        assertTrue(database.lastModified() > 1000L);
    }
}
