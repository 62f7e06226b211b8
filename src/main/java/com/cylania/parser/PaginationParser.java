/*
 * Stateless singleton that copies the paging fields of a response source into a Pagination object.
 * The same six fields are written on every call.
 */
package com.cylania.parser;

import com.cylania.mapping.SourceHelper;
import com.cylania.util.Pagination;
import com.cylania.util.RequestStateParser;

/**
 * Reads the pagination object that sits beside the data of a paginated response. The keys use the
 * same dashed names as the paging query parameters; missing numbers read as 0.
 */
public enum PaginationParser implements RequestStateParser<Pagination, SourceHelper> {
    INSTANCE;

    @Override
    public void parse(Pagination pagination, SourceHelper source) {
        // Every setter runs unconditionally, so values left over from an earlier parse are always
        // replaced, never merged.
        pagination.setPerPage(source.getInt("per-page"));
        pagination.setPageOffset(source.getInt("page-offset"));
        pagination.setItemOffset(source.getInt("item-offset"));
        pagination.setTotalItems(source.getInt("total-items"));
        pagination.setTotalPages(source.getInt("total-pages"));
        // The next link is copied as a string. What a missing key yields here depends on
        // SourceHelper.getString.
        pagination.setNextLink(source.getString("next-link"));
    }
}
