/*
 * Plain holder of paging numbers, with getters and setters and no checks. Only hasNextPage derives
 * anything, and it uses just pageOffset and totalPages.
 */
package com.cylania.util;

/**
 * Paging details of a {@link PaginatedResponse}: page size and offset, totals and the link to the
 * next page.
 */
public class Pagination
{
    private int perPage;
    /**
     * The page index, counted from zero, as the +1 in hasNextPage shows.
     */
    private int pageOffset;
    private int itemOffset;
    private int totalItems;
    private int totalPages;
    /**
     * Stays null until it is set.
     */
    private String nextLink;

    public int getPerPage()
    {
        return perPage;
    }

    public void setPerPage(int perPage)
    {
        this.perPage = perPage;
    }

    public int getPageOffset()
    {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset)
    {
        this.pageOffset = pageOffset;
    }

    public int getItemOffset()
    {
        return itemOffset;
    }

    public void setItemOffset(int itemOffset)
    {
        this.itemOffset = itemOffset;
    }

    public int getTotalItems()
    {
        return totalItems;
    }

    public void setTotalItems(int totalItems)
    {
        this.totalItems = totalItems;
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    public void setTotalPages(int totalPages)
    {
        this.totalPages = totalPages;
    }

    public String getNextLink()
    {
        return nextLink;
    }

    public void setNextLink(String nextLink)
    {
        this.nextLink = nextLink;
    }

    /**
     * @return true when a page follows this one
     */
    public boolean hasNextPage()
    {
        // The page offset is zero-based. On page offset 2 of 3 pages, 3 < 3 is false, so there is
        // no next page; on offset 1, 2 < 3 gives true. nextLink is not consulted. If all values
        // are zero, the result is false.
        return pageOffset + 1 < totalPages;
    }
}
