package com.zalbeto.app.model;

import P0.b_2;

import java.io.Serializable;

/**
 * Serializable so it can be passed whole between screens.
 */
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
    /**
     * AUTO also counts as pending, as isPending shows.
     */
    public String resultado;    // "WIN" | "LOSS" | "PENDING" | "AUTO"
    public String updated;

    public int    score;
    public String structure;
    public String regime;
    /**
     * Snake-case JSON keys are mapped onto camel-case fields; renaming a key here breaks parsing
     * silently.
     */
    @b_2("market_mode")          public String marketMode;
    @b_2("entry_reason")         public String entryReason;
    @b_2("final_score")          public int    finalScore;
    @b_2("rsi_now")              public double rsiNow;
    @b_2("closed_at")            public String closedAt;
    @b_2("close_price")          public double closePrice;
    @b_2("user")                 public String user;
    @b_2("btc_trend")            public String btcTrend;
    @b_2("confirm_mode")         public String confirmMode;
    @b_2("signal_engine")        public String signalEngine;
    public int    strength;
    @b_2("reversal_type")        public String reversalType;
    public String data;

    /**
     * Matching ignores case, and a null resultado is neither win, loss nor pending.
     */
    public boolean isWin()     { return "WIN".equalsIgnoreCase(resultado); }
    public boolean isLoss()    { return "LOSS".equalsIgnoreCase(resultado); }
    public boolean isPending() { return "PENDING".equalsIgnoreCase(resultado) || "AUTO".equalsIgnoreCase(resultado); }
}
