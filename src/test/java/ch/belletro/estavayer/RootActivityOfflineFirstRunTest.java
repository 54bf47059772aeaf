/*
 * With no active network and no database, Root can neither download nor open anything. It shows
 * the notice that the first launch needs the internet and starts no screen.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ch.belletro.estavayer.view.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A first launch with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityOfflineFirstRunTest {

    @Test
    public void noDatabaseShowsTheConnectionNotice() {
        // Set before Root is created, because Root checks the network while it is being set up.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        // Read at once, with no waiting, because the notice is shown during setup.
        assertEquals(activity.getString(R.string.internet_required_first_time), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
