/*
 * Checks the favourites screen against a favourites file already on disk. Lines that no longer
 * resolve are dropped from both the list and the file. Rows open their item's detail, and the Next
 * and Previous results a detail sends back move along the rows. The bottom bar either starts the
 * map or hands a code back to the caller.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.view.FavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void favouritesOfAFormerLaunchAreListedAndOpen() throws Exception {
        // Left by a former launch; the trail 3999 is gone from the database since, and the news
        // item was saved without an ID
        File favorites = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "favorite.txt");
        // Written before the screen is opened, so its rows come from this file. Of the four lines,
        // only the event 7001 and the shop 105 remain as rows, in that order.
        Files.write(favorites.toPath(), List.of("TRAIL@3999", "MANIFESTATION@7001", "NEWS@", "COMMERCE@105"));
        StubServer.buildData();

        FavoriteActivity favorite = Screens.open(new Intent("ch.belletro.estavayer.view.FavoriteActivity"));
        ListView rows = (ListView) favorite.findViewById(R.id.favoriteListView);
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.subTitleLabel);
        assertEquals("Fête", first.getText().toString());
        // The file is rewritten with just the lines that resolved, and their order is kept.
        assertEquals(List.of("MANIFESTATION@7001", "COMMERCE@105"), Files.readAllLines(favorites.toPath()));

        // Row 1 is the shop 105. The click needs no view, only the position.
        rows.performItemClick(null, 1, 0);
        assertEquals("Librairie du Bourg", ((Generic) Screens.nextStartedActivity(favorite).getParcelableExtra("generic")).name1);
        // Next past the last one stays on it
        favorite.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(Constants.kDetailViewFinishedAndOpenNext)));
        assertEquals("Librairie du Bourg", ((Generic) Screens.nextStartedActivity(favorite).getParcelableExtra("generic")).name1);
        favorite.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse(Constants.kDetailViewFinishedAndOpenPrevious)));
        // Previous from row 1 lands on row 0, the event.
        assertEquals("Fête du lac", ((Generic) Screens.nextStartedActivity(favorite).getParcelableExtra("generic")).name1);

        favorite.findViewById(R.id.mapButton).performClick();
        assertEquals("ch.belletro.estavayer.view.MapActivity", Screens.nextStartedActivity(favorite).getAction());
        favorite.findViewById(R.id.searchButton).performClick();
        // The screen starts nothing for search. It sets the code as its result data for the caller
        // to act on.
        assertEquals(Constants.kCurrentActivityFinishedGoToSearch, shadowOf(favorite).getResultIntent().getDataString());
    }
}
