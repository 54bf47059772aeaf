package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class RootActivityFirstRunTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void firstRunDownloadsDatabaseAndTrailArchivesThenOpensTheAd() throws Exception {
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_database), org.robolectric.Shadows.shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = Wait.nextStartedActivity(activity);
        assertEquals("ch.belletro.estavayer.view.ScreenAdActivity", next.getAction());

        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        assertTrue(new File(dataDir, "database.sqlite").isFile());
        assertTrue(new File(Manager.sharedInstance().kmzFolder, "3001.kmz").isFile());
        assertTrue(new File(Manager.sharedInstance().profileFolder, "3001.png").isFile());
        assertFalse(new File(Manager.sharedInstance().kmzFolder, "kmz.zip").exists());
        assertEquals(2, Manager.sharedInstance().getTypeData("PARTNERS_GOLD").genericShortArray.size());
    }
}
