/*
 * Parses an XML string into a DOM document, selects nodes with an XPath expression, and flattens
 * each selected node into a map from its direct child element names to their text.
 */
package com.garnodex.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Reads the gateway's XML replies.
 */
public class XmlUtils {

    /**
     * One map per node that the XPath selects (e.g. "//method"), child element name to its text.
     * Throws when the XML cannot be parsed.
     */
    public static List<Map<String, Object>> convertNodesFromXml(String xml, String xpath) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate(xpath, document, XPathConstants.NODESET);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            NodeList children = nodes.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                // Only element children count, so whitespace text between tags is skipped; if two
                // children share a name, the later one overwrites the earlier in the map.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(child.getNodeName(), child.getTextContent());
                }
            }
            // A selected node with no element children still adds an empty map, so the list size
            // always equals the number of selected nodes.
            list.add(map);
        }
        return list;
    }
}
