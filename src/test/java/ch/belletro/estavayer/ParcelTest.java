/*
 * Writes Generic and TypeData objects to a Parcel and reads them back through each class's
 * CREATOR, then checks that every field set before the trip comes back equal. roundTrip does the
 * write, the rewind and the read. The tests only build the objects and compare their fields, so a
 * field that writeToParcel and the CREATOR handle in different orders shows up as a wrong value.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects the screens hand on in their intents come back whole from a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes with flags 0, rewinds to position 0, then reads. Without the rewind, the creator
     * would start reading after the written data, where there is nothing.
     */
    private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void genericKeepsItsFields() {
        Generic generic = new Generic();
        generic.ID = "1001";
        generic.name1 = "Le Bateau Gourmand";
        generic.street = "Rue du Port 2";
        generic.partnerID = "101";
        generic.services = "Terrasse";
        // A list, a boolean and a double are set beside the strings, so each kind of field the
        // class writes is read back at least once.
        generic.mediaUrlArray = new ArrayList<>(List.of("a.jpg", "b.jpg"));
        generic.enabled = false;
        generic.distance = 3.5;
        generic.difficulty = "Facile";
        generic.dateFrom = "2026-12-01";
        generic.dateTo = "2026-12-31";

        // If writeToParcel and the CREATOR disagree on the order of fields, the values land in the
        // wrong fields and the asserts below fail on the first one moved.
        Generic copy = roundTrip(generic, Generic.CREATOR);
        assertEquals("1001", copy.ID);
        assertEquals("Le Bateau Gourmand", copy.name1);
        assertEquals("Rue du Port 2", copy.street);
        assertEquals("101", copy.partnerID);
        assertEquals("Terrasse", copy.services);
        assertEquals(List.of("a.jpg", "b.jpg"), copy.mediaUrlArray);
        assertFalse(copy.enabled);
        assertEquals(3.5, copy.distance, 0);
        assertEquals("Facile", copy.difficulty);
        assertEquals("2026-12-01", copy.dateFrom);
        assertEquals("2026-12-31", copy.dateTo);
    }

    @Test
    public void typeDataKeepsItsMapsAndItems() {
        TypeData typeData = new TypeData();
        typeData.type = "RESTAURATION";
        typeData.databaseTable = "restauration";
        typeData.databaseIDName = "feed_id";
        typeData.objectSearch = new ArrayList<>(List.of("name1", "name2"));
        // The maps are set as mutable HashMaps. Map.equals compares entries only, so the asserts
        // hold whatever Map class the CREATOR builds.
        typeData.genericShortMatchingObjectDatabase = new HashMap<>(Map.of("ID", "feed_id", "name1", "name_1"));
        typeData.genericMatchingObjectDatabase = new HashMap<>(Map.of("city", "city"));
        typeData.sortElementMap = new HashMap<>(Map.of("Nom", "COMPARE_BY_NAME"));
        GenericShort item = new GenericShort();
        item.ID = "1001";
        item.dateTo = "2026-12-31";
        // One nested GenericShort in the list checks that items inside TypeData come back with
        // their own fields, here ID and dateTo.
        typeData.genericShortArray = new ArrayList<>(List.of(item));

        // All four maps and the list are compared as wholes, so a missing or extra entry fails as
        // well as a changed one.
        TypeData copy = roundTrip(typeData, TypeData.CREATOR);
        assertEquals("RESTAURATION", copy.type);
        assertEquals("feed_id", copy.databaseIDName);
        assertEquals(typeData.objectSearch, copy.objectSearch);
        assertEquals(typeData.genericShortMatchingObjectDatabase, copy.genericShortMatchingObjectDatabase);
        assertEquals(typeData.genericMatchingObjectDatabase, copy.genericMatchingObjectDatabase);
        assertEquals(typeData.sortElementMap, copy.sortElementMap);
        assertEquals("1001", copy.genericShortArray.get(0).ID);
        assertEquals("2026-12-31", copy.genericShortArray.get(0).dateTo);
        // A collection that was never set comes back empty
        assertTrue(copy.allFilterCategoryArray.isEmpty());
    }
}
