package com.galletro.adapters.util.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Navigation over DOM elements.
 */
public class DOMUtils {

    /** The first child element of parent, or null. */
    public static Element getFirstElement(Node parent) {
        return nextElement(parent.getFirstChild());
    }

    /** The next sibling element of el, or null. */
    public static Element getNextElement(Element el) {
        return nextElement(el.getNextSibling());
    }

    /** The text and CDATA content of el. */
    public static String getTextValue(Element el) {
        // getTextContent joins the text of all descendants, so nested elements add their text too.
        return el.getTextContent();
    }

    /**
     * Skips text, comment and other non-element nodes. Returns null when the siblings run out; n
     * may itself be null.
     */
    private static Element nextElement(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
