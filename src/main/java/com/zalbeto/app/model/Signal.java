/*
 * Serializable trade signal from the server: asset, direction, entry, exit and stop prices,
 * scores, market context and outcome.
 */
package com.zalbeto.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Signal implements Serializable {

    public String id;
    public String ativo;        // símbolo
    public String tipo;
    public double entrada;      // preço de entrada
    public double saida;        // preço de saída
    public double stop;         // stop loss
    public double rr;           // risk/reward
    public String timeframe;
    public String status;
    public String resultado;    // "WIN" | "LOSS" | "PENDING" | "AUTO"
    public String updated;

    public int    score;
    public String structure;
    public String regime;
    @SerializedName("market_mode")          public String marketMode;
    @SerializedName("entry_reason")         public String entryReason;
    @SerializedName("final_score")          public int    finalScore;
    /**
     * Primitive here, so a missing rsi_now reads as 0, unlike the nullable rsiNow in
     * AnalyzeResult.
     */
    @SerializedName("rsi_now")              public double rsiNow;
    @SerializedName("closed_at")            public String closedAt;
    @SerializedName("close_price")          public double closePrice;
    @SerializedName("user")                 public String user;
    @SerializedName("btc_trend")            public String btcTrend;
    @SerializedName("confirm_mode")         public String confirmMode;
    @SerializedName("signal_engine")        public String signalEngine;
    public int    strength;
    @SerializedName("reversal_type")        public String reversalType;
    public String data;

    /**
     * Each check is case-insensitive and called on the constant, so a null resultado yields false
     * instead of throwing.
     */
    public boolean isWin()     { return "WIN".equalsIgnoreCase(resultado); }
    public boolean isLoss()    { return "LOSS".equalsIgnoreCase(resultado); }
    /**
     * AUTO counts as pending too, so "auto" or "PENDING" both return true, while "WIN" and "LOSS"
     * are the only closed outcomes these helpers recognize.
     */
    public boolean isPending() { return "PENDING".equalsIgnoreCase(resultado) || "AUTO".equalsIgnoreCase(resultado); }
}
