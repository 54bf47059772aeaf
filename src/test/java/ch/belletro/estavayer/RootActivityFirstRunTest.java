/*
 * Covers Root's first launch, when no database exists yet. Root asks with a dialog. OK downloads
 * the database and the trail archives and then goes on to the ad screen; Cancel tells the user the
 * download comes next time; a failed download shows an error. The server is started once for the
 * whole class. The failure test stops it and starts it again in finally, so the tests that follow
 * find it running.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.RootActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * First launch with a network and no database yet.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityFirstRunTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static AlertDialog noDatabaseDialog(RootActivity activity) {
        // The latest dialog is the one Root showed during setup; the title check makes the test
        // fail at once if Root showed a different dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_database), shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void okDownloadsDatabaseAndTrailArchivesThenOpensTheAd() throws Exception {
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        // The click starts the download; nextStartedActivity then idles the main looper in 100 ms
        // steps until Root starts its next screen.
        noDatabaseDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = Screens.nextStartedActivity(activity);
        assertEquals("ch.belletro.estavayer.view.ScreenAdActivity", next.getAction());

        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        assertTrue(new File(dataDir, "database.sqlite").isFile());
        // The kmz and profile files of item 3001 exist after the download, while kmz.zip does not,
        // so the archive is extracted into the folders and then removed.
        assertTrue(new File(Manager.sharedInstance().kmzFolder, "3001.kmz").isFile());
        assertTrue(new File(Manager.sharedInstance().profileFolder, "3001.png").isFile());
        assertFalse(new File(Manager.sharedInstance().kmzFolder, "kmz.zip").exists());
        // Two gold partners show that Manager built its type data from the newly downloaded
        // database.
        assertEquals(2, Manager.sharedInstance().getTypeData("PARTNERS_GOLD").genericShortArray.size());
    }

    @Test
    public void cancelTellsTheDownloadComesNextTime() {
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        noDatabaseDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work queued by the click run, so that the follow-up dialog is the latest one
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.download_database_next_time), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsTheErrorDialog() throws Exception {
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        // Stopped after setup, so the first dialog is already showing and only the download
        // started by OK finds no server.
        StubServer.stop();
        try {
            AlertDialog first = noDatabaseDialog(activity);
            first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Waits until a dialog other than the first becomes the latest. The download fails off
            // the main thread, so reading the dialog at once could still return the first one.
            AlertDialog error = Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
            assertEquals(activity.getString(R.string.database_error_download), shadowOf(error).getMessage());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restarted whatever happened, since the other tests of the class count on the server
            // that startServer started.
            StubServer.start();
        }
    }
}
