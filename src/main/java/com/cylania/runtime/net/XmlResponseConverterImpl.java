/*
 * Turns XML responses into a SourceHelper. Each convert method parses its input with XmlUtil and a
 * DocumentBuilderFactory set up once in the constructor, then wraps the first element in a
 * DocumentXmlHelper. The byte and string forms also pass the raw input to the helper, while the
 * stream form passes only the element. getMimeType gives the Accept value that OkHttpClientImpl
 * sends.
 */
package com.cylania.runtime.net;

import com.cylania.mapping.SourceHelper;
import com.cylania.net.XmlResponseConverter;
import com.cylania.runtime.xml.DocumentXmlHelper;
import com.cylania.runtime.xml.XmlUtil;

import dagger.Reusable;

import java.io.InputStream;

import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

@Reusable
public class XmlResponseConverterImpl implements XmlResponseConverter {

    /**
     * Shared by every convert call. A factory set through setBuilderFactory does not go through
     * disableExternalEntities.
     */
    private DocumentBuilderFactory builderFactory;

    @Inject
    public XmlResponseConverterImpl() {
        builderFactory = DocumentBuilderFactory.newInstance();
        // Runs before any parse, so every document parsed with the default factory uses these
        // settings.
        disableExternalEntities(builderFactory);
    }

    // Keeps received documents from pulling in external entities or DTDs
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set on its own, so a parser that rejects one still gets the others
        // turned off, and a rejected feature is skipped without error.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser
            }
        }
    }

    @Override
    public SourceHelper convert(InputStream inputStream) {
        Document document = XmlUtil.parseInputStream(inputStream,builderFactory);
        // The stream is consumed by the parse, so the helper gets only the element and no raw
        // copy.
        SourceHelper helper = new DocumentXmlHelper(XmlUtil.getFirstElement(document));
        return helper;
    }

    @Override
    public SourceHelper convert(byte[] bytes) {
        Document document = XmlUtil.parseBytes(bytes,builderFactory);
        // The original bytes are kept with the element, unlike in the stream form.
        SourceHelper helper = new DocumentXmlHelper(XmlUtil.getFirstElement(document),bytes);
        return helper;
    }

    @Override
    public SourceHelper convert(String raw) {
        Document document = XmlUtil.parseString(raw, builderFactory);
        SourceHelper helper = new DocumentXmlHelper(XmlUtil.getFirstElement(document),raw);
        return helper;
    }

    public DocumentBuilderFactory getBuilderFactory() {
        return builderFactory;
    }

    /**
     * Replaces the parser configuration for all later convert calls.
     */
    public void setBuilderFactory(DocumentBuilderFactory builderFactory) {
        this.builderFactory = builderFactory;
    }

    @Override
    public String getMimeType() {
        // Sent as the Accept header; both XML media types are accepted.
        return "application/xml, text/xml";
    }
}
