/*
 * Checks which GenericShort items Manager.changeRegion leaves enabled for each region name, using
 * the data StubServer.buildData sets up before each test. The enabled helper walks the shared
 * Manager's TypeData for a type and keeps the name1 of each enabled item in array order, so every
 * expected list fixes the order as well as the content. Some tests call changeRegion twice, to
 * check how the second call acts on the state the first one left.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Manager.changeRegion: which items each region choice leaves enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Before
    public void buildData() throws Exception {
        // Runs before each test; the tests read the Manager type data that is in place afterwards.
        StubServer.buildData();
    }

    private static List<String> enabled(String type) {
        List<String> names = new ArrayList<>();
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData(type).genericShortArray) {
            if (genericShort.enabled) {
                names.add(genericShort.name1);
            }
        }
        return names;
    }

    @Test
    public void allRegionsEnableEverythingButPastEvents() {
        Manager.sharedInstance().changeRegion("Payerne");
        // The all-regions label is read from the string resources, so the test follows the app's
        // own text rather than a literal copy of it.
        Manager.sharedInstance().changeRegion(RuntimeEnvironment.getApplication().getString(R.string.allRegion));
        assertEquals(List.of("Le Bateau Gourmand", "Pizzeria du Lac", "Café de la Gare", "Auberge des Champs"), enabled("RESTAURATION"));
        // Past events stay disabled even with all regions chosen, so only these two manifestations
        // are listed.
        assertEquals(List.of("Fête du lac", "Marché de Payerne"), enabled("MANIFESTATION"));
    }

    @Test
    public void umbrellaRegionKeepsWhatNoSubRegionHolds() {
        // Under the umbrella region, only one restaurant and no manifestation stay enabled.
        Manager.sharedInstance().changeRegion("Région La Broye");
        assertEquals(List.of("Auberge des Champs"), enabled("RESTAURATION"));
        assertEquals(List.of(), enabled("MANIFESTATION"));
    }

    @Test
    public void subRegionKeepsItsOwnItemsWhateverTheCase() {
        Manager.sharedInstance().changeRegion("Estavayer-le-Lac");
        assertEquals(List.of("Le Bateau Gourmand"), enabled("RESTAURATION"));
        // Its city is written "estavayer-le-lac"
        assertEquals(List.of("Nouvelle plage"), enabled("NEWS"));
    }

    @Test
    public void pastEventsStayHiddenInTheirRegion() {
        Manager.sharedInstance().changeRegion("Portalban");
        assertEquals(List.of("Pizzeria du Lac"), enabled("RESTAURATION"));
        assertEquals(List.of(), enabled("MANIFESTATION"));
    }

    @Test
    public void eventEndingTodayStaysShown() throws Exception {
        // Today's date in the database's own date format, so the stored date_to is written in the
        // same form the app reads.
        String today = new SimpleDateFormat(Constants.kDatabaseDateFormat).format(new Date());
        // The database of the first test's launch
        Field databasePath = Database.class.getDeclaredField("databasePath");
        databasePath.setAccessible(true);
        SQLiteDatabase db = SQLiteDatabase.openDatabase((String) databasePath.get(Database.sharedInstance()), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE manifestations SET date_to = ? WHERE feed_id = '7002'", new Object[] {today});
        db.close();
        // Rebuilds the items from the database, so that the changed date_to is read.
        Manager.sharedInstance().buildAllTypeDataGenericShortArray();
        // The list equals the all-regions one, so an event whose end date is today is not treated
        // as past.
        assertEquals(List.of("Fête du lac", "Marché de Payerne"), enabled("MANIFESTATION"));
        Manager.sharedInstance().changeRegion("Payerne");
        assertEquals(List.of("Marché de Payerne"), enabled("MANIFESTATION"));
    }

    @Test
    public void unknownRegionChangesNothing() {
        Manager.sharedInstance().changeRegion("Payerne");
        // Fribourg matches no known region, so the Payerne filter from the line above stays in
        // force.
        Manager.sharedInstance().changeRegion("Fribourg");
        assertEquals(List.of("Café de la Gare"), enabled("RESTAURATION"));
    }
}
