package com.cylania.xml;

/**
 * An {@link XmlBuilder} positioned on an element, adding children and text to it.
 */
public interface XmlElementBuilder extends XmlBuilder {
}
