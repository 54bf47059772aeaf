/*
 * Drives the home screen. Its tiles start the list, web, map and weather screens with their
 * extras, and the rotating ads open partner details. The region picker narrows what the lists
 * later show. The bottom bar either starts the map or finishes the screen with a code for its
 * caller, and a second back press ends the process. Each test starts from fresh stub data and a
 * Home whose first-launch walkthrough has already been taken off the queue.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.ListActivity;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Opened anew before each test by openHome.
     */
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        StubServer.buildData();
        // Waits for the weather text before Home is built, so the weather tile has a non-empty
        // text to pass on and compare.
        Screens.until(() -> !Manager.sharedInstance().weatherText.equals(""));
        home = Robolectric.setupActivity(HomeActivity.class);
        // The first launch's walkthrough
        shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        // These are tiles 0 to 8 in order, each opening the list with this type. Tile 11 is not
        // checked here.
        String[] types = {"NEWS", "HEBERGEMENT", "DESTINATION", "ACTIVITY", "SERVICE", "COMMERCE", "RESTAURATION", "TRAIL", "MANIFESTATION"};
        for (int i = 0; i < types.length; i++) {
            Intent list = Screens.tapTile(home, i);
            assertEquals("ch.belletro.estavayer.view.ListActivity", list.getAction());
            assertEquals(types[i], list.getStringExtra("type"));
        }
        Intent web = Screens.tapTile(home, 9);
        assertEquals("ch.belletro.estavayer.view.WebActivity", web.getAction());
        assertEquals(Constants.kUrlVirtualCity, web.getStringExtra("url"));

        Intent map = Screens.tapTile(home, 10);
        assertEquals("ch.belletro.estavayer.view.MapActivity", map.getAction());
        TypeData[] typeDataArray = TypeData.toMyObjects(map.getParcelableArrayExtra("typeDataArray"));
        assertEquals(1, typeDataArray.length);
        assertEquals("TRANSPORT", typeDataArray[0].type);

        Intent weather = Screens.tapTile(home, 12);
        assertEquals("ch.belletro.estavayer.view.SimpleTextActivity", weather.getAction());
        assertEquals(Manager.sharedInstance().weatherText, weather.getStringExtra("text"));
        assertTrue(weather.getBooleanExtra("useWeb", false));
    }

    @Test
    public void rotatingAdsOpenTheirPartnersDetail() throws Exception {
        // Runs 3.1 s of main-looper time, so delayed work the Home posted has run before the ad
        // buttons are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        for (int button : new int[]{R.id.adButtonLeft, R.id.adButtonRight}) {
            home.findViewById(button).performClick();
            Intent detail = Screens.nextStartedActivity(home);
            assertEquals("ch.belletro.estavayer.view.DetailActivity", detail.getAction());
            Generic generic = detail.getParcelableExtra("generic");
            // Which partner each ad shows depends on the rotation, so only membership in the
            // partner set is checked.
            assertTrue(Arrays.asList("101", "102", "103").contains(generic.ID));
            // Opening the partner's detail checks that the passed item is enough to start that
            // screen.
            Screens.open(detail);
        }
    }

    @Test
    public void regionChoiceFiltersTheLists() throws Exception {
        home.findViewById(R.id.regionSelectionButton).performClick();
        ListView regions = (ListView) home.findViewById(R.id.regionSelectionListView);
        assertEquals(View.VISIBLE, regions.getVisibility());
        // 0 is every region, then the umbrella region and its sub-regions
        regions.performItemClick(null, 5, 0);
        assertEquals("Payerne", ((TextView) home.findViewById(R.id.regionSelectionTextView)).getText().toString());

        ListActivity list = Screens.open(Screens.tapTile(home, 6));
        ListView rows = (ListView) list.findViewById(R.id.genericListView);
        // Payerne leaves one restaurant of the four.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Café de la Gare", ((GenericShort) rows.getAdapter().getItem(0)).name1);

        // Position 0 lifts the region filter, and all four restaurants list again.
        regions.performItemClick(null, 0, 0);
        assertEquals(4, Screens.<ListActivity>open(Screens.tapTile(home, 6)).<ListView>findViewById(R.id.genericListView).getAdapter().getCount());
    }

    @Test
    public void barButtonsOpenTheMapOrHandTheTabToRoot() throws Exception {
        home.findViewById(R.id.mapButton).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals("ch.belletro.estavayer.view.MapActivity", map.getAction());
        // Unlike tile 10, the bar's map button passes no type, so the map opens without items.
        assertNull(map.getParcelableArrayExtra("typeDataArray"));

        String[] codes = {Constants.kCurrentActivityFinishedGoToSearch, Constants.kCurrentActivityFinishedGoToFavorite, Constants.kCurrentActivityFinishedGoToOther};
        int[] buttons = {R.id.searchButton, R.id.favoriteButton, R.id.otherButton};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh Home is used per button, since each click finishes the one it is on.
            HomeActivity tab = Robolectric.setupActivity(HomeActivity.class);
            tab.findViewById(buttons[i]).performClick();
            assertTrue(tab.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
            assertEquals(codes[i], shadowOf(tab).getResultIntent().getDataString());
        }

        // Once gone, a Home loads no more ads
        HomeActivity gone = Robolectric.setupActivity(HomeActivity.class);
        ImageButton ad = (ImageButton) gone.findViewById(R.id.adButtonLeft);
        gone.findViewById(R.id.searchButton).performClick();
        // Destroys the finished Home as the system would.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(gone);
        // The logo on its way may still arrive; none is asked for after
        Picasso.with(gone).cancelRequest(ad);
        // Cleared by hand, so any drawable seen after the idle must come from a request made after
        // destruction.
        ad.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(ad.getDrawable());
    }

    @Test
    public void backTwiceQuits() {
        home.onBackPressed();
        // The first press only arms the quit; the second kills the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
