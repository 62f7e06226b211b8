/*
 * The four contract values a feed channel can be requested with.
 */
package com.cylania.dx.net;

/**
 * Feed channel contracts; the constant name is sent as the "contract" parameter of a channel
 * request.
 */
public enum DxLinkContract {
    AUTO,
    TICKER,
    HISTORY,
    STREAM
}
