/*
 * Adds only the XmlElementBuilder type to XmlBuilderBase, which does all the building from the
 * document, the builder it was reached from and its element.
 */
package com.cylania.runtime.xml;

import com.cylania.xml.XmlBuilder;
import com.cylania.xml.XmlElementBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builder positioned on one element of the document.
 */
public class XmlElementBuilderImpl extends XmlBuilderBase implements XmlElementBuilder {

    public XmlElementBuilderImpl(Document doc, XmlBuilder parentBuilder, Element element) {
        super(doc, parentBuilder, element);
    }
}
