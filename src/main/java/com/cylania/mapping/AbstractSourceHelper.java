/*
 * Reads raw field values through the abstract get(name) and converts them to typed values, so
 * subclasses only need to supply lookup, getChildren(name, asArray) and the other SourceHelper
 * members. Dates go through the overridable parseDate/parseDateTime hooks, which default to
 * DateTimeUtil. Byte fields reverse JsonObjectBuilder.put(name, byte[]) by Base64-decoding and
 * then gunzipping. An absent field yields null for dates and bytes.
 */
package com.cylania.mapping;

import com.cylania.util.Base64;
import com.cylania.util.DateTimeUtil;

import dagger.internal.GwtIncompatible;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import tasty.common.util.StreamUtil;
import tasty.common.util.StringUtil;

/**
 * Abstract implementation of SourceHelper.
 *
 */
abstract public class AbstractSourceHelper implements SourceHelper {

    /**
     * {@inheritDoc }
     */
    @Override
    public String getString(String sourceName) {
        return get(sourceName);
    }

    public float getFloat(String sourceName) {
        // Delegates to the two-argument overload, so an absent field reads as 0.
        return getFloat(sourceName, 0f);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public double getDouble(String sourceName) {
        return getDouble(sourceName, 0d);
    }

    @Override
    public Date getDate(String tagName) {
        String s = get(tagName);
        if (null == s) {
            return null;
        }
        return this.parseDate(s);
    }

    @Override
    public Date getDateTime(String tagName) {
        String s = get(tagName);
        if (null == s) {
            return null;
        }
        return this.parseDateTime(s);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    @GwtIncompatible
    public byte[] getBytes(String name) {
        String base64 = getString(name);
        if (null == base64) {
            return null;
        }
        byte[] compressedBytes = Base64.decode(base64);
        // try-with-resources closes the gzip stream on both success and failure; a corrupt gzip
        // payload surfaces as IOException and is reported as null, the same as a missing field.
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressedBytes))) {
            byte[] bytes = StreamUtil.toBytes(gzipInputStream);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public BigDecimal getBigDecimal(String fieldName, BigDecimal defaultValue) {
        String value = get(fieldName);
        // Both null and empty values fall back to defaultValue; any other non-numeric text makes
        // the BigDecimal constructor throw NumberFormatException.
        if (StringUtil.isEmpty(value)) {
            return defaultValue;
        }
        // The text's scale is kept, so "12.50" becomes 12.50 with scale 2, matching the toString
        // form that JsonObjectBuilder.put writes.
        return new BigDecimal(value);
    }

    @Override
    public Iterable<SourceHelper> getChildren(String sourceName) {
        // Single-argument lookups always gather children with asArray false.
        return this.getChildren(sourceName, false);
    }

    protected Date parseDateTime(String s) {
        return DateTimeUtil.parseDateTime(s);
    }

    protected Date parseDate(String strDate) {
        return DateTimeUtil.parseDate(strDate);
    }

}
