/*
 * Stand-in for osmdroid bonuspack's KmlPlacemark (not served by any registry): a placemark's
 * name, style id (its styleUrl without '#') and the points of its Point or LineString.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class KmlPlacemark {

    public static class KmlGeometry {
        public ArrayList<GeoPoint> mCoordinates = new ArrayList<>();
    }

    public String mName = "";
    public String mStyle = "";
    public KmlGeometry mGeometry = new KmlGeometry();
}
