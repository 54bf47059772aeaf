/*
 * Stand-in for osmdroid bonuspack's KmlDocument (not served by any registry): reads the KML file
 * inside a KMZ archive and lists its placemarks in mKmlRoot.mItems.
 */
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class KmlDocument {

    public static class KmlFolder {
        public ArrayList<KmlPlacemark> mItems = new ArrayList<>();
    }

    public KmlFolder mKmlRoot = new KmlFolder();

    /**
     * Reads the first .kml entry of the archive; returns false when the file is not a readable
     * KMZ.
     */
    public boolean parseKMZFile(File file) {
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().toLowerCase().endsWith(".kml")) {
                    try (InputStream stream = zipFile.getInputStream(entry)) {
                        parse(stream);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void parse(InputStream stream) throws Exception {
        // Placemarks at any depth go flat into mItems here; bonuspack keeps nested folders as
        // items of their own.
        NodeList placemarks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("Placemark");
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element element = (Element) placemarks.item(i);
            KmlPlacemark placemark = new KmlPlacemark();
            placemark.mName = text(element, "name");
            placemark.mStyle = text(element, "styleUrl").replaceFirst("^#", "");
            // Each coordinate is "longitude,latitude[,altitude]", tuples separated by white space.
            for (String tuple : text(element, "coordinates").trim().split("\\s+")) {
                String[] parts = tuple.split(",");
                if (parts.length >= 2) {
                    placemark.mGeometry.mCoordinates.add(new GeoPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
                }
            }
            mKmlRoot.mItems.add(placemark);
        }
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
