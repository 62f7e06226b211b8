/*
 * Request state that carries one page of items and, when supplied, its Pagination. The getters and
 * setters do no checks.
 */
package com.cylania.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of items, with the paging details the server sent alongside them, if any.
 */
public class PaginatedResponse<T> extends RequestState
{
    /**
     * Starts as an empty list, so readers need no null check until setItems replaces it with the
     * list given, as it is.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Stays null until it is set.
     */
    private Pagination pagination;

    public List<T> getItems()
    {
        return items;
    }

    public void setItems(List<T> items)
    {
        this.items = items;
    }

    public Pagination getPagination()
    {
        return pagination;
    }

    public void setPagination(Pagination pagination)
    {
        this.pagination = pagination;
    }
}
