/*
 * A list of symbol search results together with the query that produced them. forResults wraps an
 * existing list and leaves the query null, while the public constructor records a query and starts
 * from ArrayProxy's empty constructor.
 */
package com.cylania.model;

import com.cylania.util.ArrayProxy;

import java.util.List;

public class SymbolSearchResults extends ArrayProxy<SymbolSearchResult> {

    public static SymbolSearchResults forResults(final List<SymbolSearchResult> content) {
        return new SymbolSearchResults(content);
    }

    private final String query;

    private SymbolSearchResults(final List<SymbolSearchResult> content) {
        super(content);
        this.query = null;
    }

    public SymbolSearchResults(final String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
