/*
 * Presents one DOM element as a field source for mapping. A field is either a direct child element
 * or an attribute of the root, and both are read once into caches at construction. get returns the
 * child element's own trimmed text and falls back to the attribute; the typed getters parse that
 * string and return the default only when it is null. getChild and getChildren wrap nested
 * elements in new helpers, and getRawContent returns the given raw text or bytes, or else
 * serializes the root.
 */
package com.cylania.runtime.xml;

import com.cylania.mapping.AbstractSourceHelper;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentXmlHelper extends AbstractSourceHelper {

    /**
     * Pattern of date, 24-hour time and time-zone name, separated by spaces.
     */
    public static final String YYYY_MM_DD_HH_MM_SS_Z = "yyyy-MM-dd HH:mm:ss z";
    private final String raw;
    private final byte[] bytes;
    private final Element root;
    /**
     * Maps the tag names of direct child elements to their elements. It is built once, so later
     * DOM changes are not reflected.
     */
    private final Map<String, Element> elementCache;
    private final Map<String, String> attributeCache;

    /**
     * The US locale makes time-zone names parse the same way under any default locale. Each helper
     * has its own formatter.
     */
    private final DateFormat dateTimeFormatWithTimeZoneName = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS_Z, Locale.US);

    /**
     * Only direct children that are element nodes are kept. With duplicate tag names the last one
     * wins, so for <a><b>1</b><b>2</b></a> the key b maps to the second b.
     */
    public static Map<String, Element> createElementCache(Element element) {
        NodeList childNodes = element.getChildNodes();
        Map<String, Element> out = new HashMap<>(childNodes.getLength());

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (Node.ELEMENT_NODE == item.getNodeType()) {
                Element childElement = (Element) item;
                String tagName = childElement.getTagName();
                out.put(tagName, childElement);
            }
        }
        return out;
    }

    /**
     * Returns the shared empty map when the element has no attributes, and otherwise an
     * unmodifiable copy of the names and values.
     */
    public static Map<String, String> createAttributeCache(Element element) {

        NamedNodeMap attributeNodeMap = element.getAttributes();
        if (null == attributeNodeMap || attributeNodeMap.getLength() == 0) {
            return Collections.emptyMap();
        }

        Map<String, String> out = new HashMap<>(attributeNodeMap.getLength());

        for (int i = 0; i < attributeNodeMap.getLength(); i++) {
            Node item = attributeNodeMap.item(i);
            if (Node.ATTRIBUTE_NODE== item.getNodeType()) {
                Attr attribute = (Attr) item;
                String attrName = attribute.getName();
                String attrValue = attribute.getValue();
                out.put(attrName, attrValue);
            }
        }

        return Collections.unmodifiableMap(out);
    }

    /**
     * Initializes a DocumentXmlHelper using just a root Element.
     * The raw value of the XML may be extracted using the XmlUtil class if necessary
     * @param root The root Element.
     */
    public DocumentXmlHelper(Element root) {
        this(root, null, null);
    }

    public DocumentXmlHelper(Element root, String raw) {
        this(root, raw, null);
    }

    public DocumentXmlHelper(Element root, byte[] bytes) {
        this(root, null, bytes);
    }

    /**
     * A null root is rejected. raw and bytes are optional and are used only by getRawContent.
     */
    public DocumentXmlHelper(Element root, String raw, byte[] bytes) {
        if (null == root) {
            throw new IllegalArgumentException("Root element is null");
        }
        this.root = root;
        this.bytes = bytes;
        this.raw = raw;
        this.elementCache = createElementCache(root);
        this.attributeCache = createAttributeCache(root);
    }

    @Override
    public boolean hasField(String key) {
        // Child elements and attributes share one name space. When a name is both, get reads the
        // element.
        return elementCache.containsKey(key)
                || attributeCache.containsKey(key);
    }

    @Override
    public Date parseDateTime(String dateTimeString) {
        try {
            // Text that does not match the pattern raises a RuntimeException wrapping the
            // ParseException.
            return dateTimeFormatWithTimeZoneName.parse(dateTimeString);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRawContent() {
        // Precedence is the raw string first, then the bytes decoded as UTF-8, and last the root
        // serialized by XmlUtil.
        if (null == raw && null == bytes) {
            return XmlUtil.toString(root);
        }
        if (null == raw) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return raw;
    }

    public Element getElement(String tagName) {
        return elementCache.get(tagName);
    }

    public String getAttribute(String attrName) {
        return attributeCache.get(attrName);
    }

    /**
     * With no child element of that name, the attribute value is returned, or null if none exists.
     * An element with no children gives null, so the typed getters fall back to their default.
     * Only direct text nodes are joined, so nested element text and CDATA sections are skipped. An
     * element whose children are only other elements gives an empty string, not null. For example,
     * <price> 12.5 </price> yields "12.5".
     */
    @Override
    public String get(String fieldName) {
        Element element = getElement(fieldName);
        if (null == element) {
            return getAttribute(fieldName);
        }

        NodeList child = element.getChildNodes();

        if (child.getLength() == 0) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < child.getLength(); i++) {
                Node childItem = child.item(i);
                if (Node.TEXT_NODE == childItem.getNodeType()) {
                    stringBuilder.append(childItem.getNodeValue());
                }
            }
            return stringBuilder.toString().trim();

        }
    }

    public String getString(String fieldName, String defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return val;
    }

    /**
     * The default applies only to a null value. An empty or non-numeric string throws
     * NumberFormatException, and the same rule holds for the other numeric getters.
     */
    @Override
    public float getFloat(String fieldName, float defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return Float.parseFloat(val);
    }

    @Override
    public double getDouble(String fieldName, double defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return Double.parseDouble(val);
    }

    @Override
    public BigDecimal getBigDecimal(String fieldName, BigDecimal defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return new BigDecimal(val);
    }

    public boolean getBoolean(String fieldName, boolean defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        // Returns true only for "true" in any case. Any other text, including an empty string,
        // gives false rather than the default.
        return Boolean.parseBoolean(val);
    }

    public int getInt(String fieldName, int defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return Integer.parseInt(val);
    }

    public long getLong(String fieldName, long defaultValue) {
        String val = get(fieldName);
        if (null == val) {
            return defaultValue;
        }
        return Long.parseLong(val);
    }

    @Override
    public SourceHelper getChild(String key) {
        Element element = getElement(key);
        if (null == element) {
            return null;
        }
        // The child helper gets no raw text or bytes, so its raw content is serialized from the
        // element.
        return new DocumentXmlHelper(element);
    }

    @Override
    public Iterable<SourceHelper> getChildren(String fieldName, boolean extractRaw) {
        // Unlike getChild, which sees only the last element of a given name, this scans every
        // direct child and yields each element whose tag matches.
        NodeList childNodes = root.getChildNodes();

        return new Children(childNodes, fieldName, extractRaw);

    }

    public static class Children implements Iterable<SourceHelper> {

        private final NodeList list;
        private final String tagName;
        private final boolean extractRawContent;

        public Children(NodeList list, String tagName, boolean extractRawContent) {
            this.list = list;
            this.tagName = tagName;
            this.extractRawContent = extractRawContent;
        }

        @Override
        public Iterator<SourceHelper> iterator() {
            return new Iterator<SourceHelper>() {
                private int index = 0;

                private SourceHelper next;

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public SourceHelper next() {
                    // Returns the element found by the last hasNext call. Each hasNext call moves
                    // the cursor past the next match, so call it exactly once before each next.
                    if (null == next) {
                        throw new IndexOutOfBoundsException();
                    }
                    return next;
                }

                @Override
                public boolean hasNext() {
                    next = null;

                    while (index < list.getLength()) {
                        Node item = list.item(index++);
                        if (Node.ELEMENT_NODE == item.getNodeType()) {
                            Element element = (Element) item;
                            if (tagName.equals(element.getTagName())) {
                                if (extractRawContent) {
                                    // The raw content here is the joined text of all descendants,
                                    // not the element's markup.
                                    next = new DocumentXmlHelper(element, element.getTextContent());
                                } else {
                                    next = new DocumentXmlHelper(element);
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };
        }
    }

    public Element getRoot() {
        return root;
    }

    @Override
    public Iterable<String> getFieldNames() {
        // Returns a new set, so a name that is both an element and an attribute appears once.
        Set<String> names = new HashSet<>(elementCache.keySet());
        names.addAll(attributeCache.keySet());
        return names;
    }

    @Override
    public SourceArrayHelper getArray(String key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the live DOM attribute rather than the cache. Under DOM rules an absent attribute
     * gives an empty string, whereas getAttribute gives null.
     */
    public String getStringAttribute(String fieldName) {
        return root.getAttribute(fieldName);
    }
}
