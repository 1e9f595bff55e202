/*
 * Mutable holder for one symbol's analysis: indicator readings, scores, a points map and risk
 * levels in RR.
 */
package com.zalbeto.app.model;

import java.util.HashMap;
import java.util.Map;

public class AnalyzeResult {
    public boolean discarded = false;
    public String  reason    = "";
    public String  tipo, sym, phase, structure;
    public double  price, adx, bbPctB, bbWidth, volRatio, pbRetrace;
    public double  atrRatio, atrNorm, atrRef, ema50slope;
    /**
     * Boxed, so it can hold null, unlike the other readings.
     */
    public Double  rsiNow;
    public int     score, reversalStrength, strength, finalScore;
    public boolean qualifies, volRising, rsiDiv, reversalFound, macdTurn, emaAligned;
    public Map<String, Integer> pts = new HashMap<>();
    public RR rr;
    public String  btcTrend;
    public String  regime;
    public String  reversalType = "none";
    public double  diPlus, diMinus;

    public static class RR {
        public double tp1, tp2, sl, rr, rr2, riskPct;
    }

    /**
     * Only discarded and reason are set, so numbers stay zero, rr and rsiNow stay null, and
     * reversalType stays "none".
     */
    public static AnalyzeResult discardedResult(String reason) {
        AnalyzeResult result = new AnalyzeResult();
        result.discarded = true;
        result.reason = reason;
        return result;
    }
}
