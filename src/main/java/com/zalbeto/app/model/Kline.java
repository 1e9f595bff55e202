package com.zalbeto.app.model;

/**
 * One market candle, parsed from the market API's kline arrays by CandleUtils.parseKlines.
 */
public class Kline {

    /**
     * Only prices and volume are kept; the row's open time is dropped.
     */
    public double open, high, low, close, volume;
}
