/*
 * Each createDocument call builds a fresh default DocumentBuilderFactory and DocumentBuilder, so
 * builders share no parser state and get no custom parser settings.
 */
package com.cylania.runtime.xml;

import com.cylania.xml.XmlBuilder;
import com.cylania.xml.XmlBuilderFactory;

import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Every call returns a builder over a new, empty DOM document.
 */
public class XmlBuilderFactoryImpl implements XmlBuilderFactory {

    /**
     * Annotated so a dependency injector can build the factory through this no-argument
     * constructor.
     */
    @Inject
    public XmlBuilderFactoryImpl() {
        super();
    }

    @Override
    public XmlBuilder createDocument() {
        try {
            return new XmlBuilderBase(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        } catch (ParserConfigurationException e) {
            // createDocument declares no checked exception, so the configuration failure is
            // wrapped unchecked with its cause kept.
            throw new RuntimeException(e);
        }
    }
}
