/*
 * Fluent contract for building XML. Element methods move down into a builder for a new child, text
 * methods stay on the current builder, and getParentBuilder moves back up a level.
 */
package com.cylania.xml;

/**
 * Builds an XML document node by node. Element methods return a builder for the new child.
 */
public interface XmlBuilder {

    /**
     * Adds an empty element; its children and text go through the returned builder.
     */
    XmlElementBuilder addElement(String tagName);

    /**
     * Add an element holding the given text.
     */
    XmlElementBuilder addElement(String tagName, String value);

    /**
     * Add an element holding the given text as a CDATA section.
     */
    XmlElementBuilder addElementWithCData(String tagName, String value);

    /**
     * Returns an XmlBuilder, so text and CDATA additions can be chained at the same level.
     */
    XmlBuilder addText(String text);

    XmlBuilder addCData(String cdata);

    /**
     * @return the builder this one was created from; the document builder is its own parent
     */
    XmlBuilder getParentBuilder();

    /**
     * @return the whole document as text
     */
    String toXmlString();
}
