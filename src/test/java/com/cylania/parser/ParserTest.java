/*
 * Feeds hand-written JSON bodies through the watchlist parsers and checks the models and request
 * states they produce. Every body goes through json(), which turns a single-quoted string into a
 * SourceHelper. PublicWatchlistsParser fills a Watchlists passed in and returns a RequestState.
 * PaginatedResponseParser pairs a per-item parser with an item factory and returns a
 * PaginatedResponse that carries both the items and the Pagination read from the same body.
 */
package com.cylania.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.mapping.SourceHelper;
import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.runtime.json.JsonUtil;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.util.PaginatedResponse;
import com.cylania.util.Pagination;
import com.cylania.util.RequestState;

import org.junit.jupiter.api.Test;

/**
 * Response bodies read by the watchlist and pagination parsers.
 */
class ParserTest {

    /**
     * Swaps every single quote for a double quote before parsing, so bodies can be written without
     * escapes. A value that itself needs an apostrophe cannot be expressed this way.
     */
    private static SourceHelper json(String body) {
        return new JsonObjectHelper(JsonUtil.parseStringForObject(body.replace('\'', '"')));
    }

    @Test
    void publicWatchlistsBodyGivesReadOnlyListsOfSecurities() {
        Watchlists watchlists = new Watchlists();
        // The lower-case symbol and the mixed asset-type spellings check that the parser
        // normalises its input: "aapl" must compare equal to Security.stock("AAPL") below.
        RequestState state = new PublicWatchlistsParser().parse(watchlists, json("{'public_watchlists':["
                + "{'name':'Movers','entries':[{'symbol':'aapl','asset_type':'Stock'},{'symbol':'SPX','asset_type':'Index'}]},"
                + "{'name':'Coins','entries':[{'symbol':'BTC/USD','asset_type':'^'}]}]}"));

        assertTrue(state.isLoaded());
        assertFalse(state.isError());
        assertEquals(2, watchlists.size());
        Watchlist movers = watchlists.get(0);
        assertEquals("Movers", movers.getName());
        assertTrue(movers.isReadOnly());
        assertEquals(Security.stock("AAPL"), movers.get(0));
        assertEquals(AssetType.INDEX, movers.get(1).getAssetType());
        assertEquals(AssetType.CRYPTO, watchlists.get(1).get(0).getAssetType());

        // An entry without an asset type fails the whole body.
        assertThrows(IllegalStateException.class, () -> new PublicWatchlistsParser().parse(new Watchlists(),
                json("{'public_watchlists':[{'name':'Bad','entries':[{'symbol':'AAPL'}]}]}")));
    }

    @Test
    void paginatedBodyGivesItemsInOrderAndThePaging() {
        // The second argument ignores the source it is given and returns a new Watchlist(true) for
        // every item.
        PaginatedResponseParser<Watchlist> parser = new PaginatedResponseParser<>(new PublicWatchlistParser(), source -> new Watchlist(true));

        // The pagination child claims three items over two pages and has a next link, while this
        // page holds two items. The paging values checked below therefore come from the pagination
        // child, not from counting the items.
        PaginatedResponse<Watchlist> page = parser.parse(json("{'data':{'items':["
                + "{'watchlist':{'name':'First','entries':[{'symbol':'XYZ','asset_type':'S'}]}},"
                + "{'watchlist':{'name':'Second','entries':[]}}]},"
                + "'pagination':{'per-page':2,'page-offset':0,'item-offset':0,'total-items':3,'total-pages':2,'next-link':'/watchlists?page-offset=1'}}"));

        assertTrue(page.isLoaded());
        assertEquals(2, page.getItems().size());
        assertEquals("First", page.getItems().get(0).getName());
        assertEquals(Security.stock("XYZ"), page.getItems().get(0).get(0));
        Pagination pagination = page.getPagination();
        assertEquals(2, pagination.getPerPage());
        assertEquals(3, pagination.getTotalItems());
        assertEquals("/watchlists?page-offset=1", pagination.getNextLink());
        assertTrue(pagination.hasNextPage());

        // Without a data child nothing is read and the response is not marked loaded.
        PaginatedResponse<Watchlist> empty = parser.parse(json("{'pagination':{'total-pages':1}}"));
        assertFalse(empty.isLoaded());
        assertNull(empty.getPagination());
    }
}
