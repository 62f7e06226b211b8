/*
 * Contract for updating a public watchlist and checking one exists by name.
 */
package com.cylania.ui.manager;

import com.cylania.model.Watchlist;

public interface PublicWatchlistsManager {

    void updatePublicWatchlist(Watchlist watchlist);

    boolean doesPublicWatchlistExist(String watchlistName);
}
