/*
 * Builds a DOM document by appending nodes to the node this builder wraps. addElement creates a
 * child element and returns a builder for it whose parent is this builder, which lets a caller
 * walk back up with getParentBuilder. Text and CDATA go straight onto this node and return this
 * builder for chaining. The root builder wraps the Document itself.
 */
package com.cylania.runtime.xml;

import com.cylania.xml.XmlBuilder;
import com.cylania.xml.XmlElementBuilder;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XmlBuilderBase implements XmlBuilder {

    private final Document doc;
    private final Node node;
    private final XmlBuilder parentBuilder;

    XmlBuilderBase(Document doc, XmlBuilder parentBuilder, Node node) {
        this.doc = doc;
        this.node = node;
        this.parentBuilder = parentBuilder;
    }

    XmlBuilderBase(Document doc) {
        this.doc = doc;
        this.node = doc;
        // The root builder is its own parent, so walking up through getParentBuilder ends at the
        // root and never reaches null.
        parentBuilder = this;
    }

    @Override
    public XmlElementBuilder addElement(String tagName) {
        Element element = doc.createElement(tagName);
        node.appendChild(element);
        return new XmlElementBuilderImpl(doc, this, element);
    }

    @Override
    public XmlElementBuilder addElement(String tagName, String value) {

        // The value is written by the new element's builder, so it lands inside the new element
        // and not beside it.
        XmlElementBuilder xmlElementBuilder = addElement(tagName);
        xmlElementBuilder.addText(value);
        return xmlElementBuilder;
    }

    @Override
    public XmlElementBuilder addElementWithCData(String tagName, String value) {

        XmlElementBuilder xmlElementBuilder = addElement(tagName);
        xmlElementBuilder.addCData(value);
        return xmlElementBuilder;
    }

    @Override
    public XmlBuilder addText(String text) {
        Text textNode = doc.createTextNode(nullSafe(text));
        node.appendChild(textNode);
        return this;
    }

    @Override
    public XmlBuilder addCData(String cdata) {
        CDATASection cdataSection = doc.createCDATASection(nullSafe(cdata));
        node.appendChild(cdataSection);
        return this;
    }

    private static String nullSafe(String text) {
        // A null value becomes the literal text "null", so addText(null) writes null into the
        // document.
        return null == text ? "null" : text;
    }

    public Document getDocument() {
        return doc;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public XmlBuilder getParentBuilder() {
        return parentBuilder;
    }

    @Override
    public String toXmlString() {
        // Serializes the whole document, not only this builder's node.
        return XmlUtil.toString(doc);
    }
}
