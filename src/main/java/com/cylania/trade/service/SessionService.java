/*
 * Each call returns a request state, with login returning it through the user, so callers follow
 * completion through those states.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.TradingUser;
import com.cylania.util.RequestState;

/**
 * Logs the user in and out of the brokerage and checks the current session.
 */
public interface SessionService
{
    /**
     * The returned user is also expected to be a RequestState that completes when the login does.
     */
    TradingUser login(String username, String password);

    RequestState logout();

    RequestState validateCurrentSession();
}
