/*
 * Builds a paginated response from a source holding a "data" object and an optional sibling
 * "pagination" object. Each element of data.items is created by the supplied creator function and
 * then filled by the item parser. The response is marked loaded once its items are set.
 */
package com.cylania.parser;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.util.PaginatedResponse;
import com.cylania.util.Pagination;
import com.cylania.util.RequestStateParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PaginatedResponseParser<T> implements RequestStateParser<PaginatedResponse<T>, SourceHelper> {
    private final RequestStateParser<T, SourceHelper> itemParser;
    private final Function<SourceHelper, T> creator;

    public PaginatedResponseParser(RequestStateParser<T, SourceHelper> itemParser, Function<SourceHelper, T> creator) {
        this.itemParser = itemParser;
        this.creator = creator;
    }

    @Override
    public void parse(PaginatedResponse<T> response, SourceHelper helper) {
        // Without "data" the method returns early, leaving the response without items and not
        // marked loaded.
        SourceHelper data = helper.getChild("data");
        if (null == data) {
            return;
        }
        // Pagination is read from the top-level source, beside "data", and is skipped when absent.
        SourceHelper paginationHelper = helper.getChild("pagination");
        if (null != paginationHelper) {
            Pagination pagination = new Pagination();
            PaginationParser.INSTANCE.parse(pagination, paginationHelper);
            response.setPagination(pagination);
        }
        response.setItems(parseData(data.getArray("items")));
        response.setLoaded();
    }

    public PaginatedResponse<T> parse(SourceHelper helper) {
        PaginatedResponse<T> response = new PaginatedResponse<>();
        parse(response, helper);
        return response;
    }

    private List<T> parseData(SourceArrayHelper arrayHelper) {
        List<T> items = new ArrayList<>(arrayHelper.length());
        for (int i = 0; i < arrayHelper.length(); i++) {
            SourceHelper sourceHelper = arrayHelper.getChild(i);
            // The creator builds each item from the element's source before itemParser fills it,
            // so the item parser works on whatever the creator already set.
            T item = creator.apply(sourceHelper);
            itemParser.parse(item, sourceHelper);
            items.add(item);
        }
        return items;
    }
}
