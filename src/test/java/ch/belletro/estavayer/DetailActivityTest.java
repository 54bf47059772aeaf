/*
 * Each test opens DetailActivity through Screens.openDetail with a number and an item id, over the
 * data from StubServer.buildData. It then acts on the screen as a user would: reading text views,
 * clicking buttons and checking the Intent each click started, or picking an entry in the export
 * list. The Contacts provider, registered under the contacts authority, records what the
 * add-contact export inserts. Dialogs and toasts are read through the Robolectric shadows.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void buildData() throws Exception {
        StubServer.buildData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the Intent it started, taken from Screens.nextStartedActivity.
     */
    private static Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return Screens.nextStartedActivity(activity);
    }

    /**
     * The export button fills exportListView. The entry is found by its label text rather than its
     * position, and a missing label fails the test.
     */
    private static void chooseExport(DetailActivity detail, int label) {
        detail.findViewById(R.id.exportButton).performClick();
        ListView entries = (ListView) detail.findViewById(R.id.exportListView);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).equals(detail.getString(label))) {
                entries.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no export entry");
    }

    private static Intent export(DetailActivity detail, int label) throws Exception {
        chooseExport(detail, label);
        return Screens.nextStartedActivity(detail);
    }

    /**
     * The phone's contacts, which hold a contact of the same name already.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test can read what the activity inserted through the provider instance
         * Robolectric created; entries are kept across calls.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query answers with one row whose single value is 42; this is how the existing
            // contact appears to the activity.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {42});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Ids count up from 101. The first insert, the raw contact, gets 101, which is why the
            // later rows are expected to carry RAW_CONTACT_ID 101.
            return ContentUris.withAppendedId(uri, 100 + inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void restaurantShowsItsTextsAndActions() throws Exception {
        DetailActivity detail = Screens.openDetail(6, "1001");
        assertEquals("Le Bateau Gourmand", text(detail, R.id.titleLabel));
        assertEquals("Rue du Port 2, 1470 Estavayer-le-Lac\n\nTél.: 026 663 10 01\nFax: 026 663 10 02\n\nbateau@tourism.example\nwww.tourism.example/bateau", text(detail, R.id.firstTextView));
        assertEquals("Heures d'ouverture: 11h - 23h\nJour de fermeture: Lundi\nNombre de places: 60\n\nTerrasse \n Parking", text(detail, R.id.secondTextView));

        // The phone, map, virtual city and report buttons each start an Intent; the phone number
        // is placed unchanged after tel:, spaces included.
        assertEquals("tel:026 663 10 01", click(detail, R.id.phoneButton).getDataString());
        // The map receives a single ONE_GENERIC TypeData whose first short item is this
        // restaurant.
        TypeData[] map = TypeData.toMyObjects(click(detail, R.id.mapButton).getParcelableArrayExtra("typeDataArray"));
        assertEquals("ONE_GENERIC", map[0].type);
        assertEquals("Le Bateau Gourmand", map[0].genericShortArray.get(0).name1);
        assertEquals("http://panorama.tours.example/front/city/show?id=63&scene_id=101", click(detail, R.id.virtualCityButton).getStringExtra("url"));
        assertEquals("mailto:" + Constants.kEmailErrorLink, click(detail, R.id.reportErrorButton).getDataString());

        // The web address is passed as the url extra without a scheme, as stored, while the e-mail
        // becomes a mailto: URI.
        assertEquals("www.tourism.example/bateau", export(detail, R.string.display_web).getStringExtra("url"));
        assertEquals("mailto:bateau@tourism.example", export(detail, R.string.send_email).getDataString());
    }

    @Test
    public void addContactMakesOneContactWithOneAddress() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DetailActivity detail = Screens.openDetail(6, "1001");
        chooseExport(detail, R.string.add_contact);
        // The toast text is the export entry's own label.
        assertEquals(detail.getString(R.string.add_contact), ShadowToast.getTextOfLatestToast());
        // The contact, then its name, e-mail, web site, phone and address
        assertEquals(6, Contacts.inserted.size());
        // Rows 1 to 5 are the data rows, each tied to the raw contact through id 101 from the
        // provider's insert.
        for (ContentValues row : Contacts.inserted.subList(1, 6)) {
            assertEquals(101L, (long) row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        }
        ContentValues address = Contacts.inserted.get(5);
        assertEquals("Estavayer-le-Lac", address.getAsString(StructuredPostal.CITY));
        assertEquals("1470", address.getAsString(StructuredPostal.POSTCODE));
        // Only the end of the street is checked, so any text before the street name is allowed.
        assertTrue(address.getAsString(StructuredPostal.STREET).endsWith("Rue du Port 2"));
    }

    @Test
    public void favouriteButtonAddsAndRemoves() throws Exception {
        DetailActivity detail = Screens.openDetail(1, "1201");
        detail.findViewById(R.id.favoriteButton).performClick();
        assertEquals(detail.getString(R.string.favorite_added), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(Manager.sharedInstance().checkFavorite("HEBERGEMENT", "1201"));
        // Kept for the next launches in favorite.txt, beside the trails folder
        File favorites = new File(Manager.sharedInstance().kmzFolder.getParentFile().getParentFile(), "favorite.txt");
        assertTrue(Files.readAllLines(favorites.toPath()).contains("HEBERGEMENT@1201"));

        // A second click on the same button removes the favorite from Manager and from the file.
        detail.findViewById(R.id.favoriteButton).performClick();
        assertEquals(detail.getString(R.string.favorite_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(Manager.sharedInstance().checkFavorite("HEBERGEMENT", "1201"));
        assertFalse(Files.readAllLines(favorites.toPath()).contains("HEBERGEMENT@1201"));
    }

    @Test
    public void trailShowsItsFiguresAndRouteOrTheNoProfileNotice() throws Exception {
        DetailActivity trail = Screens.openDetail(7, "3001");
        // Duration and length follow the type, with the units min and m.
        assertTrue(text(trail, R.id.secondTextView).startsWith("Type: Randonnée\n\nDurée: 180 min\nLongueur: 12000 m\n"));
        TypeData[] map = TypeData.toMyObjects(click(trail, R.id.mapButton).getParcelableArrayExtra("typeDataArray"));
        assertEquals("KML", map[0].type);
        List<String> names = new ArrayList<>();
        for (GenericShort point : map[0].genericShortArray) {
            names.add(point.name1);
        }
        // The start marker, then the six points of the route line
        assertEquals(List.of("Départ", "x", "x", "x", "x", "x", "x"), names);
        // The third entry, the second route point, is checked to within 1e-6 in both coordinates,
        // which are read back from Strings.
        assertEquals(46.856, Double.parseDouble(map[0].genericShortArray.get(2).latitude), 1e-6);
        assertEquals(6.852, Double.parseDouble(map[0].genericShortArray.get(2).longitude), 1e-6);

        // Trail 3002 has no profile, so the profile button shows the no_profile message in a
        // dialog.
        DetailActivity other = Screens.openDetail(7, "3002");
        other.findViewById(R.id.profileButton).performClick();
        assertEquals(other.getString(R.string.no_profile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void eventGoesToTheCalendar() throws Exception {
        DetailActivity event = Screens.openDetail(8, "7001");
        assertTrue(text(event, R.id.secondTextView).startsWith("Société de développement\n"));
        Intent calendar = export(event, R.string.add_agenda);
        // The calendar export starts ACTION_INSERT with the event title in the Events.TITLE extra.
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Fête du lac", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void swipePastAQuarterAsksForTheNeighbour() throws Exception {
        DetailActivity detail = Screens.openDetail(6, "1001");
        View screen = detail.findViewById(R.id.screenView);
        float width = detail.getResources().getDisplayMetrics().widthPixels;
        // One gesture at times 0, 10 and 20 ms: the finger goes down 10 px from the right edge and
        // lifts at mid-width, a travel of width/2 - 10, for example 230 px on a 480 px wide
        // screen.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 10, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width / 2, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, width / 2, 100, 0));

        // The slide-out animation advances as the screen draws its frames
        Canvas frame = new Canvas(Bitmap.createBitmap((int) width, 100, Bitmap.Config.ARGB_8888));
        // Each check draws one frame into an offscreen bitmap so the animation can move on, then
        // reports whether the activity is finishing.
        Screens.until(() -> {
            screen.draw(frame);
            return detail.isFinishing();
        });
        // The activity finishes with kDetailViewFinishedAndOpenNext as the data of its result
        // Intent.
        assertEquals(Constants.kDetailViewFinishedAndOpenNext, shadowOf(detail).getResultIntent().getDataString());
    }
}
