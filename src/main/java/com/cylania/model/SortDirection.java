/*
 * Two sort orders exported to JavaScript, where opposite swaps one for the other.
 */
package com.cylania.model;

import jsinterop.annotations.JsType;

@JsType
public enum SortDirection {
    ASC, DESC;

    public SortDirection opposite() {
        return ASC == this ? DESC : ASC;
    }
}
