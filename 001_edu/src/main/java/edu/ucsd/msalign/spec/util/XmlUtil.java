/*
 * Builds JDOM child elements: each addElement overload turns its value into text with
 * String.valueOf and appends an element of that name holding the text to the parent, in call
 * order. addTags wraps one tag element per set entry in a tags element.
 */
package edu.ucsd.msalign.spec.util;

import java.util.Set;

import org.jdom.Element;

public class XmlUtil {
	public static void addElement(Element parent, String name, String value) {
		Element element = new Element(name);
		element.setText(value);
		parent.addContent(element);
	}

	public static void addElement(Element parent, String name, int value) {
		addElement(parent, name, String.valueOf(value));
	}

	public static void addElement(Element parent, String name, float value) {
		addElement(parent, name, String.valueOf(value));
	}

	public static void addElement(Element parent, String name, char value) {
		addElement(parent, name, String.valueOf(value));
	}

	/**
	 * Adds an empty element, a marker.
	 */
	public static void addElement(Element parent, String name) {
		parent.addContent(new Element(name));
	}

	/**
	 * Adds a tags element with a tag element per tag.
	 */
	public static void addTags(Element parent, Set<String> tags) {
		Element element = new Element("tags");
		// Tags appear in the set's iteration order.
		for (String tag : tags) {
			addElement(element, "tag", tag);
		}
		parent.addContent(element);
	}
}
