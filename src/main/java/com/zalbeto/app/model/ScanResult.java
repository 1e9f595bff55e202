/*
 * Pairs a symbol's call and put analyses with BTC trend and setup label.
 */
package com.zalbeto.app.model;

public class ScanResult {
    public String        sym;
    public String        btcTrend;
    public AnalyzeResult call;
    public AnalyzeResult put;
    public String        setup;
}
