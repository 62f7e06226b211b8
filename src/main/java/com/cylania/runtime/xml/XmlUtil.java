/*
 * Parses XML from text, bytes or streams into DOM Documents and serializes DOM nodes back to text.
 * The three parse entry points all lead to one private parse method, so every parser setting comes
 * from the DocumentBuilderFactory the caller passes in. Each checked parser, I/O or transformer
 * failure is wrapped in RuntimeException with the original kept as its cause.
 */
package com.cylania.runtime.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM parsing and serializing. Failures are rethrown unchecked.
 */
public final class XmlUtil {

    /**
     * Private because the class holds only static helpers and is never meant to be instantiated.
     */
    private XmlUtil() {
    }

    /**
     * Serializes a document or any node below it, without an XML declaration.
     */
    public static String toString(Node node) {
        try {
            // A new transformer per call, since a Transformer is not meant for concurrent use;
            // with no stylesheet it copies the node unchanged.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    public static Document parseInputStream(InputStream inputStream, DocumentBuilderFactory builderFactory) {
        // The InputSource carries no encoding, so the parser works it out from the bytes and any
        // XML declaration.
        return parse(new InputSource(inputStream), builderFactory);
    }

    public static Document parseBytes(byte[] bytes, DocumentBuilderFactory builderFactory) {
        // Goes through the stream path, so the same byte-based encoding detection applies.
        return parseInputStream(new ByteArrayInputStream(bytes), builderFactory);
    }

    public static Document parseString(String xml, DocumentBuilderFactory builderFactory) {
        // A reader supplies characters that are already decoded, so an encoding named in the XML
        // declaration plays no part in decoding.
        return parse(new InputSource(new StringReader(xml)), builderFactory);
    }

    private static Document parse(InputSource source, DocumentBuilderFactory builderFactory) {
        try {
            // A new DocumentBuilder is created on every call, and the passed factory's settings,
            // such as namespace awareness, decide how the input is read.
            return builderFactory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the root element of the document
     */
    public static Element getFirstElement(Document document) {
        return document.getDocumentElement();
    }
}
