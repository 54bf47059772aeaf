/*
 * Each test starts from StubServer.buildData, then checks values that Database produced: the short
 * rows of a type held by Manager, and single items loaded through detail. detail selects the row
 * of the type's table whose ID column equals id and left-joins the partners row whose source_id
 * matches it, to get partnerID. It then lets queryGeneric run the remaining sub-queries on that
 * item.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * How Database fills the items from the type's column map: bracketed sub-queries row by row,
 * $ID$ sub-queries per item, media lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void buildData() throws Exception {
        StubServer.buildData();
    }

    private static Generic detail(String type, String id) {
        TypeData typeData = Manager.sharedInstance().getTypeData(type);
        Generic generic = Database.sharedInstance().getGeneric("SELECT *,partners.feed_id AS partnerID FROM " + typeData.databaseTable + " LEFT JOIN partners ON partners.source_id LIKE '" + id + "' WHERE "
                + typeData.databaseTable + "." + typeData.databaseIDName + "='" + id + "'", typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);
        Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);
        return generic;
    }

    @Test
    public void bracketedSubQueriesFillTheItemsInRowOrder() {
        List<String> rows = new ArrayList<>();
        // Rows are compared in list order, so the order of genericShortArray is tested as well as
        // its values.
        for (GenericShort genericShort : Manager.sharedInstance().getTypeData("RESTAURATION").genericShortArray) {
            rows.add(genericShort.category + " | " + genericShort.regionLocation + " | " + genericShort.name2);
        }
        // The third row has no street line, so its name2 starts with the postcode.
        assertEquals(List.of("Cuisine régionale | Estavayer-le-Lac | Rue du Port 2\n1470 Estavayer-le-Lac\n026 663 10 01",
                "Pizzeria | Portalban | Route du Lac 8\n1568 Portalban\n026 677 10 02",
                "Café | Payerne | 1530 Payerne\n026 660 10 03",
                "Cuisine régionale | Murist | Route de Murist 1\n1489 Murist\n026 665 10 04"), rows);
    }

    @Test
    public void idSubQueriesJoinTheirRowsForEachItem() {
        // Two service rows are joined by a space, a newline and a space; an item with no service
        // rows gets an empty String, not null.
        assertEquals("Wifi \n Piscine", detail("HEBERGEMENT", "1201").services);
        assertEquals("Accès handicapés", detail("RESTAURATION", "1002").services);
        assertEquals("", detail("RESTAURATION", "1003").services);
        Generic market = detail("MANIFESTATION", "7002");
        // For this event the services text is built from its own date, given as both start and
        // end, followed by two spaces and the time.
        assertEquals(market.date + " -> " + market.date + "  08:00", market.services);
    }

    @Test
    public void mediaOfThePartnerWithoutLogosOrDuplicates() {
        assertEquals(List.of("http://images.tourism.example/media/101/1.jpg", "http://images.tourism.example/media/101/2.jpg"), detail("RESTAURATION", "1001").mediaUrlArray);
        // getMediaWithQuery is called directly, with a null first argument and the partner id
        // 2001.
        assertEquals(List.of("http://images.tourism.example/media/2001/1.jpg"), Database.sharedInstance().getMediaWithQuery(null, "2001"));
        assertEquals(List.of(), detail("RESTAURATION", "1004").mediaUrlArray);
    }
}
