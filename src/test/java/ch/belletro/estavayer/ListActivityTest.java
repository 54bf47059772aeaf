/*
 * Exercises the generic list screen opened from Home tiles: default order, sorting by distance or
 * name, filter toggling, text search, the map of what is listed, and where a tapped row leads.
 * Helpers read the rows' names from the adapter and click popup choices by their label. Detail
 * results sent back through onActivityResult make the list open a neighbouring row.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * A fresh Home per test, from which each list is opened by tile index.
     */
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        StubServer.buildData();
        home = Robolectric.setupActivity(HomeActivity.class);
        // The first launch's walkthrough
        shadowOf(home).getNextStartedActivity();
    }

    /**
     * Taps the Home tile and opens the list that the resulting intent names.
     */
    private ListActivity openList(int tile) throws Exception {
        return Screens.open(Screens.tapTile(home, tile));
    }

    private static ListView rows(ListActivity list) {
        return (ListView) list.findViewById(R.id.genericListView);
    }

    /**
     * Reads name1 from each adapter item in adapter order, which is the order shown.
     */
    private static List<String> names(ListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
            names.add(((GenericShort) rows(list).getAdapter().getItem(i)).name1);
        }
        return names;
    }

    /**
     * Clicks the first entry of a popup list whose item equals label. The popup does not need to
     * be visible for the click, and an unknown label fails the test.
     */
    private static void choose(ListActivity list, int popup, String label) {
        ListView choices = (ListView) list.findViewById(popup);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choices.getAdapter().getItem(i).equals(label)) {
                choices.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    @Test
    public void defaultOrderIsNameOrDateThenPartnerRank() throws Exception {
        // Neither expected order is alphabetical, so these pin down the default rule that the test
        // name gives rather than a plain name sort.
        assertEquals(List.of("Le Bateau Gourmand", "Pizzeria du Lac", "Auberge des Champs", "Café de la Gare"), names(openList(6)));
        assertEquals(List.of("Marché de Payerne", "Fête du lac"), names(openList(8)));
    }

    @Test
    public void sortFilterAndSearch() throws Exception {
        ListActivity destinations = openList(2);
        destinations.findViewById(R.id.sortButton).performClick();
        // Choices are matched by their shown string, so the label is read from the activity's
        // resources.
        choose(destinations, R.id.sortListView, destinations.getString(R.string.distance));
        // Nearest first from the phone at the Cheyres beach
        assertEquals(List.of("Plage de Cheyres", "Château de Chenaux", "Abbatiale de Payerne"), names(destinations));
        choose(destinations, R.id.sortListView, destinations.getString(R.string.name));
        assertEquals(List.of("Abbatiale de Payerne", "Château de Chenaux", "Plage de Cheyres"), names(destinations));

        ListActivity restaurants = openList(6);
        restaurants.findViewById(R.id.filterButton).performClick();
        // Filters add up. The first shows 2 of 4 rows, adding Pizzeria shows 3, and then
        // unchecking the regional one leaves Pizzeria's single row.
        choose(restaurants, R.id.filterListView, "Cuisine régionale");
        assertEquals(List.of("Le Bateau Gourmand", "Auberge des Champs"), names(restaurants));
        choose(restaurants, R.id.filterListView, "Pizzeria");
        assertEquals(List.of("Le Bateau Gourmand", "Pizzeria du Lac", "Auberge des Champs"), names(restaurants));
        choose(restaurants, R.id.filterListView, "Cuisine régionale");
        assertEquals(List.of("Pizzeria du Lac"), names(restaurants));
        // The last checked filter unchecked
        choose(restaurants, R.id.filterListView, "Pizzeria");
        // With no filter left checked, the list returns to all 4 rows, the same as choosing
        // noFilter below.
        assertEquals(4, names(restaurants).size());
        choose(restaurants, R.id.filterListView, "Pizzeria");
        choose(restaurants, R.id.filterListView, restaurants.getString(R.string.noFilter));
        assertEquals(4, names(restaurants).size());

        // Search opens a text field. Typing narrows the rows, with Caf matching one name, and
        // cancelling brings back all 4.
        restaurants.findViewById(R.id.searchButton).performClick();
        ((EditText) restaurants.findViewById(R.id.searchEditText)).setText("Caf");
        assertEquals(List.of("Café de la Gare"), names(restaurants));
        restaurants.findViewById(R.id.searchCancelButton).performClick();
        assertEquals(4, names(restaurants).size());
    }

    @Test
    public void mapButtonShowsTheListedItems() throws Exception {
        ListActivity restaurants = openList(6);
        restaurants.findViewById(R.id.filterButton).performClick();
        choose(restaurants, R.id.filterListView, "Pizzeria");
        restaurants.findViewById(R.id.mapButton).performClick();

        TypeData[] shown = TypeData.toMyObjects(Screens.nextStartedActivity(restaurants).getParcelableArrayExtra("typeDataArray"));
        assertEquals("RESTAURATION", shown[0].type);
        // The map gets only the one row still listed.
        assertEquals(1, shown[0].genericShortArray.size());
        assertEquals("Pizzeria du Lac", shown[0].genericShortArray.get(0).name1);
        // The manager's shared type data still holds all 4 rows, so the filter left it untouched.
        assertEquals(4, Manager.sharedInstance().getTypeData("RESTAURATION").genericShortArray.size());
    }

    @Test
    public void typeWithoutSortChoicesFilters() throws Exception {
        TypeData webcam = Manager.sharedInstance().getTypeData("WEBCAM");
        HashMap<String, String> sortElementMap = webcam.sortElementMap;
        // Nulling the shared sort map makes WEBCAM a type with no sort choices, and the filter
        // popup must still work.
        webcam.sortElementMap = null;
        ListActivity webcams = openList(11);
        webcams.findViewById(R.id.filterButton).performClick();
        choose(webcams, R.id.filterListView, webcams.getString(R.string.noFilter));
        assertEquals(List.of("Webcam du port"), names(webcams));
        // Put back, since the manager object is shared with whatever runs later.
        webcam.sortElementMap = sortElementMap;
    }

    @Test
    public void rowOpensDetailWebPageOrMap() throws Exception {
        ListActivity restaurants = openList(6);
        // 1001 is a partner, so its row opens the detail.
        Screens.tapRow(rows(restaurants), "1001");
        Intent detail = Screens.nextStartedActivity(restaurants);
        assertEquals("ch.belletro.estavayer.view.DetailActivity", detail.getAction());
        assertEquals("Le Bateau Gourmand", ((Generic) detail.getParcelableExtra("generic")).name1);

        // A restaurant that is no partner: the map on it
        Screens.tapRow(rows(restaurants), "1003");
        TypeData[] map = TypeData.toMyObjects(Screens.nextStartedActivity(restaurants).getParcelableArrayExtra("typeDataArray"));
        assertEquals("ONE_GENERIC", map[0].type);
        // The map gets the single item as ONE_GENERIC, with its latitude as the string stored on
        // it.
        assertEquals("46.8205", map[0].genericShortArray.get(0).latitude);

        // Shops that are no partners: the map on one, the notice for the one with no coordinate
        ListActivity shops = openList(5);
        Screens.tapRow(rows(shops), "105");
        assertEquals("Librairie du Bourg", TypeData.toMyObjects(Screens.nextStartedActivity(shops).getParcelableArrayExtra("typeDataArray"))[0].genericShortArray.get(0).name1);
        Screens.tapRow(rows(shops), "106");
        // Without a coordinate there is no map to show, and an alert carries the no_coordinate
        // text instead.
        assertEquals(shops.getString(R.string.no_coordinate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ListActivity webcams = openList(11);
        // Webcam rows open the web screen on the webcam's own URL.
        Screens.tapRow(rows(webcams), "9101");
        Intent web = Screens.nextStartedActivity(webcams);
        assertEquals("ch.belletro.estavayer.view.WebActivity", web.getAction());
        assertEquals("http://www.tourism.example/webcam/port", web.getStringExtra("url"));
    }

    @Test
    public void detailAsksForTheNeighbourRows() throws Exception {
        ListActivity restaurants = openList(6);
        Screens.tapRow(rows(restaurants), "1003");
        // Drops the map started for 1003, so only the intents sent after each result are read.
        shadowOf(restaurants).getNextStartedActivity();
        String[] expected = {"Café de la Gare", "Auberge des Champs", "Auberge des Champs"};
        String[] results = {Constants.kDetailViewFinishedAndOpenNext, Constants.kDetailViewFinishedAndOpenPrevious, Constants.kDetailActivityFinishedAndOpenSame};
        Intent detail = null;
        for (int i = 0; i < results.length; i++) {
            // Each result is applied to the row opened last, so Same reopens whatever Previous has
            // just reached.
            restaurants.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(results[i])));
            detail = Screens.nextStartedActivity(restaurants);
            assertEquals(expected[i], ((Generic) detail.getParcelableExtra("generic")).name1);
        }
        // Same reopens with direction 0. The default of 9 makes a missing extra fail.
        assertTrue(detail.getIntExtra("animationDirection", 9) == 0);
    }
}
