/*
 * Opens HomeActivity twice within one test. The first launch must start the walkthrough, whose
 * close button finishes it. The second launch must start no activity at all, so what the first
 * launch left behind has to persist within the test.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.WalkthroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void showsOnTheFirstLaunchOnly() throws Exception {
        StubServer.buildData();
        HomeActivity first = Robolectric.setupActivity(HomeActivity.class);
        WalkthroughActivity walkthrough = Screens.open(Screens.nextStartedActivity(first));
        walkthrough.findViewById(R.id.closeButton).performClick();
        assertTrue(walkthrough.isFinishing());

        HomeActivity second = Robolectric.setupActivity(HomeActivity.class);
        // A null next started activity means HomeActivity started nothing, so the walkthrough did
        // not show again.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
