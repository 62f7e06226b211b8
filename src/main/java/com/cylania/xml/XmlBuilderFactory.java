/*
 * Entry point for building XML: each call gives a builder for a separate new document.
 */
package com.cylania.xml;

/**
 * Creates builders for new, empty XML documents.
 */
public interface XmlBuilderFactory {
    XmlBuilder createDocument();
}
