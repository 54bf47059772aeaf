package ch.belletro.estavayer.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * XMLParser
 *
 * Fetches an XML document (an RSS feed) and reads the text of its elements.
 */
public class XMLParser {

    /**
     * Returns null on any failure. The bytes are decoded as UTF-8 whatever encoding the feed
     * declares.
     */
    public String getXmlFromUrl(String url) {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                xml.write(buffer, 0, count);
            }
            return xml.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when xml is null or not well-formed.
     */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text of the first element named tag inside item, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        // Searches all descendants in document order, so a same-named element nested deeper also
        // counts.
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
