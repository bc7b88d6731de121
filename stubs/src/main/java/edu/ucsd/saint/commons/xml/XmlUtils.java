package edu.ucsd.saint.commons.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XML helpers of the maker's commons library, which cannot be had: only the
 * calls the ccms tools make, on the JDK's DOM parser.
 */
public class XmlUtils {

	/**
	 * A file that can't be read or parsed fails with an unchecked exception.
	 */
	public static Document parseXML(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse XML file: " + path, e);
		}
	}

	/**
	 * Elements with the tag, keyed by their name attribute; a later one replaces an earlier one.
	 */
	public static Map<String, Element> getNamedMap(Document doc, String tag) {
		Map<String, Element> map = new HashMap<String, Element>();
		for (Element element : getElements(doc, tag)) {
			map.put(element.getAttribute("name"), element);
		}
		return map;
	}

	public static List<Element> getElements(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}
}
