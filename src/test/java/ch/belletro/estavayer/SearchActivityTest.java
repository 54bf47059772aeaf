/*
 * Drives SearchActivity under Robolectric on the data that StubServer.buildData prepares. Text
 * typed into the search field fills the result list, and each row is read back as a "TYPE name1"
 * string. The tests check that matches come from several types and from second names. They also
 * check that tapping a row starts the detail screen, and that results sent back from the detail
 * screen step to the next or previous match without running past either end. Finally, they check
 * that the bar's buttons either start the map or leave a result for the screen that opened the
 * search.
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
import ch.belletro.estavayer.view.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;
    private ListView results;

    /**
     * Runs before each test, so every test starts with a freshly opened search screen and its
     * result list.
     */
    @Before
    public void openSearch() throws Exception {
        StubServer.buildData();
        // As RootActivity opens it for the bar's search button
        search = Screens.open(new Intent("ch.belletro.estavayer.view.SearchActivity"));
        results = (ListView) search.findViewById(R.id.searchListView);
    }

    /**
     * Each adapter item is a TypeData. A row is written as the item's type followed by the name1
     * of the first entry in its genericShortArray.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            TypeData typeData = (TypeData) results.getAdapter().getItem(i);
            rows.add(typeData.type + " " + typeData.genericShortArray.get(0).name1);
        }
        return rows;
    }

    @Test
    public void typingFindsItemsOfEveryTypeAndARowOpensItsDetail() throws Exception {
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Broye");
        assertEquals(List.of("PARTNERS_BRONZE Boulangerie Broye", "TRAIL Forêt de la Broye", "COMMERCE Boulangerie Broye"), rows());

        // Position 1 is the second row, the trail, so the detail intent must carry "Forêt de la
        // Broye".
        results.performItemClick(null, 1, 0);
        Intent detail = Screens.nextStartedActivity(search);
        assertEquals("Forêt de la Broye", ((Generic) detail.getParcelableExtra("generic")).name1);

        // Next and previous stop at both ends
        String[] codes = {Constants.kDetailViewFinishedAndOpenNext, Constants.kDetailViewFinishedAndOpenNext, Constants.kDetailViewFinishedAndOpenPrevious,
                Constants.kDetailViewFinishedAndOpenPrevious, Constants.kDetailViewFinishedAndOpenPrevious};
        // Trace from the trail at position 1. Next gives 2 (COMMERCE); next again stays at 2, the
        // last row. Previous gives 1 (TRAIL), previous gives 0 (PARTNERS_BRONZE), and a third
        // previous stays at 0.
        String[] types = {"COMMERCE", "COMMERCE", "TRAIL", "PARTNERS_BRONZE", "PARTNERS_BRONZE"};
        for (int i = 0; i < codes.length; i++) {
            // Each step answers with RESULT_OK and the code as the intent's data URI. It then
            // reads the typeData extra of the activity that SearchActivity starts in reply.
            search.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(codes[i])));
            assertEquals(types[i], ((TypeData) Screens.nextStartedActivity(search).getParcelableExtra("typeData")).type);
        }
    }

    @Test
    public void anItemWithoutASecondNameIsSkipped() {
        GenericShort news = Manager.sharedInstance().getTypeData("NEWS").genericShortArray.get(0);
        String name2 = news.name2;
        // name2 is cleared for this test only and put back at the end. The Manager singleton keeps
        // this data, and buildData does not rebuild it for later tests.
        news.name2 = null;
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Nouvelle");
        assertEquals(List.of("NEWS Nouvelle plage"), rows());
        news.name2 = name2;
    }

    @Test
    public void searchesTheSecondNameOfATypeToo() {
        // A restaurant's second name is its address block
        ((EditText) search.findViewById(R.id.searchEditText)).setText("1530 Payerne");
        // The test uses contains rather than an exact list, so other items that also match the
        // postal code do not break it.
        assertTrue(rows().contains("RESTAURATION Café de la Gare"));
    }

    @Test
    public void barOpensTheMapOrHandsTheTabToRoot() throws Exception {
        search.findViewById(R.id.mapButton).performClick();
        assertEquals("ch.belletro.estavayer.view.MapActivity", Screens.nextStartedActivity(search).getAction());
        search.findViewById(R.id.favoriteButton).performClick();
        // The favorite button starts no activity; instead, it leaves its code as the result
        // intent's data string for the activity that opened the search.
        assertEquals(Constants.kCurrentActivityFinishedGoToFavorite, shadowOf(search).getResultIntent().getDataString());
    }
}
