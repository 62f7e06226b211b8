/*
 * Plain holder pairing a complex order type with a type tag and the raw tag text; the setters do
 * no checks, so the three values need not agree.
 */
package com.cylania.trade.model;

public class ComplexOrderTag {

    private ComplexOrderType type;
    private ComplexOrderTypeTag tag;
    private String rawTag;

    public ComplexOrderType getType() {
        return type;
    }

    public void setType(ComplexOrderType type) {
        this.type = type;
    }

    public ComplexOrderTypeTag getTag() {
        return tag;
    }

    public void setTag(ComplexOrderTypeTag tag) {
        this.tag = tag;
    }

    public String getRawTag() {
        return rawTag;
    }

    public void setRawTag(String rawTag) {
        this.rawTag = rawTag;
    }
}
