package com.zalbeto.app.model;

import P0.b_2;

import java.util.List;

/**
 * Pending signals plus market context sent alongside them.
 */
public class PendingSignalsResponse {

    public boolean      ok;
    public List<Signal> pending;

    // BTC (enviado pelo servidor PHP)
    @b_2("btc_trend")     public String btcTrend;
    @b_2("btc_ratio")     public double btcRatio;
    @b_2("btc_price")     public double btcPrice;
    @b_2("btc_updated")   public String btcUpdated;

    // Exaustão de tendência
    @b_2("is_exhausted")     public boolean isExhausted;
    @b_2("exhaust_reason")   public String  exhaustReason;

    @b_2("are_pressure")    public double arePressure;
    @b_2("are_aggression")  public double areAggression;
    @b_2("are_subtype")     public String areSubtype;

    @b_2("bull_count")      public int     bullCount;
    @b_2("bull_debut")      public boolean bullDebut;
    /**
     * Boxed so a missing value stays null instead of reading as 0.
     */
    @b_2("fng_value")       public Integer fngValue;
    @b_2("fng_label")       public String  fngLabel;
}
