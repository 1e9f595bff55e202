/*
 * Reply listing pending signals together with market context: BTC trend data, exhaustion flags,
 * pressure and aggression metrics, bull counts, and fng value and label.
 */
package com.zalbeto.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PendingSignalsResponse {

    public boolean      ok;
    public List<Signal> pending;

    // BTC (enviado pelo servidor PHP)
    @SerializedName("btc_trend")     public String btcTrend;
    /**
     * SerializedName maps the snake_case JSON keys onto these fields; with Gson, a missing numeric
     * or boolean key leaves 0 or false, not null.
     */
    @SerializedName("btc_ratio")     public double btcRatio;
    @SerializedName("btc_price")     public double btcPrice;
    @SerializedName("btc_updated")   public String btcUpdated;

    // Exaustão de tendência
    @SerializedName("is_exhausted")     public boolean isExhausted;
    @SerializedName("exhaust_reason")   public String  exhaustReason;

    @SerializedName("are_pressure")    public double arePressure;
    @SerializedName("are_aggression")  public double areAggression;
    @SerializedName("are_subtype")     public String areSubtype;

    @SerializedName("bull_count")      public int     bullCount;
    @SerializedName("bull_debut")      public boolean bullDebut;
    /**
     * Integer rather than int, so an absent fng_value stays null instead of 0.
     */
    @SerializedName("fng_value")       public Integer fngValue;
    @SerializedName("fng_label")       public String  fngLabel;
}
