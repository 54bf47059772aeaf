package ch.belletro.estavayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.view.DetailActivity;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.ListActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the screens as a user does: lets the main looper run while the app's background threads
 * work, and opens the screen an Intent starts.
 */
public class Screens {

    public static <T> T until(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // The main looper's clock goes on 100 ms a turn, so animations and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Opens the screen that a started Intent names by its action, as the manifest resolves it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent started) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(started.getAction());
        // Shown, the screen's window gains the focus
        T activity = Robolectric.buildActivity(screen, new Intent(started)).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the tile at position on Home and returns the screen it starts once its animation ends.
     */
    public static Intent tapTile(HomeActivity home, int position) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.menuGridView);
        // Scrolled there first, as the user does for the last tiles.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        return nextStartedActivity(home);
    }

    /**
     * Taps the row of a list whose item has the given ID.
     */
    public static void tapRow(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GenericShort) list.getAdapter().getItem(i)).ID.equals(id)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Opens Home, then the list of a tile, then the detail of the row whose item has the given ID.
     */
    public static DetailActivity openDetail(int tile, String id) throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListActivity list = open(tapTile(home, tile));
        tapRow((ListView) list.findViewById(R.id.genericListView), id);
        return open(nextStartedActivity(list));
    }

    public static Intent nextStartedActivity(final Activity activity) throws Exception {
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }
}
