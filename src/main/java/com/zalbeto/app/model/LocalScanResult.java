package com.zalbeto.app.model;

/**
 * Entry, stop and target of a locally computed setup.
 */
public class LocalScanResult {

    public String  tipo;
    public double  entry;       // preço de entrada
    public double  sl;          // stop loss
    public double  tp;          // take profit
    public double  rr;          // risk/reward ratio
    public double  rsi;         // RSI calculado
    public boolean emaBull;     // EMA alinhada com tendência
}
