package com.cylania.trade.model.stock;

/**
 * A reason a stock is marked notable. Only kept for the deprecated list on StockQuote.
 */
@Deprecated
public class Notability {
}
