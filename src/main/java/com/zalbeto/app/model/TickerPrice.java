/*
 * Symbol with its price held as text, so callers must parse it.
 */
package com.zalbeto.app.model;

public class TickerPrice {

    public String symbol;
    public String price;
}
