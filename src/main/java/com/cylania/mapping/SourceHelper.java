package com.cylania.mapping;

import java.util.Date;

import tasty.common.Quantity;
import tasty.common.util.GwtIncompatible;
import tasty.common.util.StringUtil;
import tasty.deser.DataHelper;

/**
 * Represents any data source, which could be an XML tag, or a field in a JSON
 * object. Each is meant to correspond to one field in a data object.
 *
 */
public interface SourceHelper extends RawAccessible, DataHelper<SourceHelper> {

    /**
     * Returns the raw string for a field. The typed getters in AbstractSourceHelper read through
     * it and treat null as missing.
     */
    public String get(String name);

    public Date getDate(String tagName);

    public Date getDateTime(String tagName);

    /**
     * Get children by their tag/field name.
     *
     * @param sourceName name of source
     * @return iterator of data source helpers, which could be empty
     */
    public Iterable<SourceHelper> getChildren(String sourceName);

    /**
     * Get children by their tag/field name as a reference. In most cases, this
     * will just call the regular getChildren method.
     *
     * @param sourceName name of source
     * @param asArray should children be gathered as an array
     * @return iterator of data source helpers, which could be empty
     */
    public Iterable<SourceHelper> getChildren(String sourceName, boolean asArray);

    /**
     * Fetch all of the field names in this source helper.
     *
     * @return iterable of field names
     */
    public Iterable<String> getFieldNames();

    public SourceArrayHelper getArray(String name);
    
    /**
     * Retrieve an embedded byte array from the JSON object.
     *
     * @param name field name
     * @return byte array value, possibly null if it doesn't exist
     */
    @GwtIncompatible
    public byte[] getBytes(String name);
    
    /**
     * When StringUtil.isPresent rejects the value, Quantity.ZERO is returned instead of null, so
     * an absent field and an explicit zero look the same. Otherwise the string goes to
     * Quantity.from, the form that put(String, Quantity) writes for whole quantities.
     */
    public default Quantity getQuantity(String name) {
        String value = get(name);
        if (!StringUtil.isPresent(value)) {
            return Quantity.ZERO;
        }
        return Quantity.from(value);
    }

}
