/*
 * Checks that JSON written with the builder factory parses back through JsonUtil into a
 * JsonObjectHelper, and that XML parsed with XmlUtil reads through a DocumentXmlHelper. Both
 * helpers share the SourceHelper getters, so the same calls read fields, arrays, nested children
 * and raw content from either format. Further cases cover the lenient parse of malformed JSON,
 * date text that cannot be parsed, and the XML builder's output read back through the document
 * helper.
 */
package com.cylania.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.DoughParseException;
import com.cylania.runtime.json.JsonBuilderFactoryImpl;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.runtime.json.JsonUtil;
import com.cylania.runtime.xml.DocumentXmlHelper;
import com.cylania.runtime.xml.XmlBuilderFactoryImpl;
import com.cylania.runtime.xml.XmlUtil;
import com.cylania.xml.XmlBuilder;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * JSON written with the builders and read back through the source helpers; XML read and
 * written.
 */
class JsonXmlTest {

    /**
     * One factory serves every JSON test; each call creates a separate builder.
     */
    private final JsonBuilderFactory factory = new JsonBuilderFactoryImpl();

    @Test
    void nestedObjectWithArraysReadsBackThroughTheHelper() {
        Date when = new Date(1_700_000_000_000L);
        byte[] blob = "compressed and encoded".getBytes(StandardCharsets.UTF_8);
        // Every put returns the same object builder, so one chain sets values of several types,
        // among them NaN, a Date, a BigDecimal and raw bytes.
        JsonObjectBuilder order = factory.createObject()
                .put("symbol", "SPY")
                .put("price", 1.25)
                .put("nan", Double.NaN)
                .put("when", when)
                .put("fee", new BigDecimal("0.10"))
                .put("blob", blob);
        // createNestedArray attaches the array to order and returns it; add also returns the
        // array, so calls chain.
        order.createNestedArray("tags").add("a").add(7);
        JsonArrayBuilder legs = order.createNestedArray("legs");
        legs.addNestedObject().put("qty", 1);
        legs.addNestedObject().put("qty", 2);
        order.createNestedObject("account").put("number", "5WT0001");

        // The builder is written to text and parsed again, so each assertion checks a full round
        // trip.
        SourceHelper helper = new JsonObjectHelper(JsonUtil.parseStringForObject(order.toJson()));

        assertEquals("SPY", helper.getString("symbol"));
        assertEquals(1.25, helper.getDouble("price"));
        // The NaN value is not present after the round trip.
        assertFalse(helper.hasField("nan"));
        assertEquals(when, helper.getDateTime("when"));
        // BigDecimal.equals compares scale as well as value, so this proves 0.10 kept two decimals
        // rather than becoming 0.1.
        assertEquals(new BigDecimal("0.10"), helper.getBigDecimal("fee", null));
        assertArrayEquals(blob, helper.getBytes("blob"));
        SourceArrayHelper tags = helper.getArray("tags");
        assertEquals("a", tags.getString(0));
        assertEquals(7, tags.getInt(1));
        List<Integer> quantities = new ArrayList<>();
        // getChildren yields the nested objects in array order, so the quantities come out as 1
        // then 2.
        for (SourceHelper leg : helper.getChildren("legs")) {
            quantities.add(leg.getInt("qty", 0));
        }
        assertEquals(List.of(1, 2), quantities);
        assertEquals("5WT0001", helper.getChild("account").getString("number"));
    }

    @Test
    void topLevelArrayWritesAsJson() {
        JsonArrayBuilder array = factory.createArray();
        array.addNestedObject().put("channel", "/meta/connect");
        array.add("x");

        // Output is compact, with no spaces, and keeps the order in which elements were added.
        assertEquals("[{\"channel\":\"/meta/connect\"},\"x\"]", array.toJson());
    }

    @Test
    void durableParseRepairsNaNAndUnescapedQuotes() {
        // The description contains unescaped quotes around C, and iv is a bare NaN; both make the
        // strict parse throw.
        String body = "{\"description\":\"Coffee \"C\" Futures\",\"iv\":NaN,\"bid\":1.5}";
        assertThrows(JsonSyntaxException.class, () -> JsonUtil.parseStringForObject(body));

        // The second argument is the original text, which getRawContent returns unchanged even
        // though the parsed object was repaired.
        SourceHelper helper = new JsonObjectHelper(JsonUtil.durableParseStringForObject(body), body);

        // The repair removed the stray quotes rather than escaping them.
        assertEquals("Coffee C Futures", helper.getString("description"));
        // After the repair, iv reads as missing, so the supplied default of -1.0 is returned.
        assertEquals(-1.0, helper.getDouble("iv", -1.0));
        assertEquals(1.5, helper.getDouble("bid"));
        assertEquals(body, helper.getRawContent());
        // text that stays broken after the repair still fails
        assertThrows(JsonSyntaxException.class, () -> JsonUtil.durableParseStringForObject("{\"a\":"));
    }

    @Test
    void xmlDocumentReadsThroughTheDocumentHelper() {
        // symbol is an attribute and bid has surrounding spaces; the helper reads both with the
        // same getters as element text.
        String xml = "<quote symbol=\"SPY\"><bid> 1.5 </bid><updated>2024-03-01 10:30:00 EST</updated>"
                + "<leg><qty>1</qty></leg><leg><qty>2</qty></leg></quote>";

        SourceHelper helper = new DocumentXmlHelper(
                XmlUtil.getFirstElement(XmlUtil.parseString(xml, DocumentBuilderFactory.newInstance())), xml);

        assertEquals("SPY", helper.getString("symbol"));
        assertEquals(1.5, helper.getDouble("bid"));
        // The date text with its zone is parsed to an exact epoch millisecond value.
        assertEquals(1709307000000L, helper.getDateTime("updated").getTime());
        List<Integer> quantities = new ArrayList<>();
        for (SourceHelper leg : helper.getChildren("leg")) {
            quantities.add(leg.getInt("qty", 0));
        }
        assertEquals(List.of(1, 2), quantities);
        assertEquals(xml, helper.getRawContent());
        // An unclosed tag makes parseString throw an unchecked exception instead of returning a
        // document.
        assertThrows(RuntimeException.class, () -> XmlUtil.parseString("<quote>", DocumentBuilderFactory.newInstance()));
    }

    @Test
    void badDateTimeTextIsRejected() {
        SourceHelper helper = new JsonObjectHelper(JsonUtil.parseStringForObject("{\"when\":\"yesterday\"}"));

        // Unparseable date text raises DoughParseException rather than returning null.
        assertThrows(DoughParseException.class, () -> helper.getDateTime("when"));
    }

    @Test
    void xmlBuilderWritesElementsTextAndCData() {
        XmlBuilder document = new XmlBuilderFactoryImpl().createDocument();
        XmlBuilder order = document.addElement("order");
        // addElement with text returns the new child, so getParentBuilder steps back to order
        // before the note is added; the CDATA keeps a<b unescaped.
        order.addElement("symbol", "SPY")
                .getParentBuilder()
                .addElementWithCData("note", "a<b");
        order.addElement("qty").addText("3");

        // Serializing order yields only that element, with no XML declaration before it.
        String xml = order.toXmlString();

        assertEquals("<order><symbol>SPY</symbol><note><![CDATA[a<b]]></note><qty>3</qty></order>", xml);
        SourceHelper helper = new DocumentXmlHelper(
                XmlUtil.getFirstElement(XmlUtil.parseString(xml, DocumentBuilderFactory.newInstance())));
        // This helper got no raw text, yet getRawContent is expected to give the same string as
        // the builder wrote.
        assertEquals(3, helper.getInt("qty", 0));
        assertEquals(xml, helper.getRawContent());
    }
}
