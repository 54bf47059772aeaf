/*
 * Checks that the ad screen started after an up-to-date launch finishes both on its close button
 * and by itself after ten seconds, and that Root then starts Home from its result. openAd sets up
 * the launch and keeps Root's controller, activity and intent in fields, which the helper and
 * closeRoot then use.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ch.belletro.estavayer.view.RootActivity;
import ch.belletro.estavayer.view.ScreenAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdActivityTest {

    /**
     * Set by openAd; closeRoot and assertRootOpensHome depend on them, so every test must call
     * openAd first.
     */
    private ActivityController<RootActivity> rootController;
    private RootActivity root;
    private Intent adIntent;

    private ScreenAdActivity openAd() throws Exception {
        StubServer.start();
        // Dated now, so no update dialog stops Root on its way to the ad screen.
        StubServer.installFormerLaunch(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), System.currentTimeMillis());
        rootController = Robolectric.buildActivity(RootActivity.class).setup();
        root = rootController.get();
        adIntent = Screens.nextStartedActivity(root);
        return Screens.open(adIntent);
    }

    @After
    public void closeRoot() {
        // As the end of the app's process does: no former launch listens to the next one's
        // downloads.
        rootController.destroy();
    }

    private void assertRootOpensHome(ScreenAdActivity ad) {
        assertTrue(ad.isFinishing());
        // Root opens Home only once the ad's result reaches it, so the result is delivered by hand
        // here.
        shadowOf(root).receiveResult(adIntent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        assertEquals("ch.belletro.estavayer.view.HomeActivity", shadowOf(root).getNextStartedActivity().getAction());
    }

    @Test
    public void closeButtonLeadsHome() throws Exception {
        ScreenAdActivity ad = openAd();
        ad.findViewById(R.id.closeButton).performClick();
        assertRootOpensHome(ad);
    }

    @Test
    public void closesByItselfAfterTenSeconds() throws Exception {
        ScreenAdActivity ad = openAd();
        // At 9900 ms, just short of ten seconds, the ad must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(ad.isFinishing());
        // 200 ms more brings the clock to 10100 ms, past the ten-second mark, so the delayed close
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertRootOpensHome(ad);
    }
}
