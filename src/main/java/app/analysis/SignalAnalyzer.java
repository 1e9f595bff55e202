/*
 * Scores a candle series for a bearish (PUT) entry and then grades that result. analyzeSignal
 * turns the closes into RSI, MACD, EMA, ATR and ADX series. It drops the series through a chain of
 * early-return filters, then looks for a resistance cluster, a rejection pivot, a pullback, seller
 * volume, RSI divergence and momentum turns. These are summed into a 0–8 score, and a stop and two
 * targets are derived from them. The static primitives below work only on their arguments, since
 * the class keeps no fields. scoreResult runs afterwards on the AnalyzeResult returned by
 * analyzeSignal and reads the pts map, regime and flags that method fills in.
 */
package app.analysis;

import indicators.Response;

import sorting.PriceComparator;

import patterns.ReversalInfo;

import com.zalbeto.app.model.AnalyzeResult;
import com.zalbeto.app.model.Kline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Análise de sinal PUT sobre candles.
 *
 * Lógica principal:
 * 1. Filtros de mercado (ATR, distância da EMA21, overextension, regime)
 * 2. Zona de resistência e pivot de rejeição
 * 3. Pullback após a queda
 * 4. Confirmação na vela atual
 * 5. Scoring completo, SL/TP e pontuação final
 */
public abstract class SignalAnalyzer {

    // =========================================================================
    // PONTO DE ENTRADA PRINCIPAL — analisa e decide o tipo de operação
    // =========================================================================
    public static AnalyzeResult analyzeSignal(
            String sym,
            ArrayList<Kline> candles,
            String btcMacro) {

        // Fifty candles are enough for the EMA50 to have a value at the last index and for the
        // MACD histogram to be read at last and last-2; with fewer, computeEma would leave every
        // slot null.
        if (candles.size() < 50)
            return AnalyzeResult.discardedResult("candles insuficientes");

        int n = candles.size();
        double[] closes = new double[n];
        for (int i = 0; i < n; i++) closes[i] = candles.get(i).close;
        int last = n - 1; // índice da vela atual (em formação)

        // ── Indicadores básicos ───────────────────────────────────────────────
        Double[] rsiArr  = computeRsi(closes);
        // The histogram is only read at the indices last and last-2 further down.
        Response macdArr = computeMacd(closes);
        Double[] ema9    = computeEma(closes, 9);
        Double[] ema21   = computeEma(closes, 21);
        Double[] ema50   = computeEma(closes, 50);

        // A null EMA falls back to 0; with at least 50 candles the 9, 21 and 50 periods are all
        // filled at the last index.
        double e9   = ema9[last]  != null ? ema9[last]  : 0;
        double e21  = ema21[last] != null ? ema21[last] : 0;
        double e50  = ema50[last] != null ? ema50[last] : 0;
        // ATR is the plain mean of the last 14 true ranges; atrNorm scales it by price, e.g. ATR
        // 0.5 at close 100 gives 0.005.
        double atrV = computeAtr(14, candles);
        double price = closes[last];
        double atrNorm = price > 0 ? atrV / price : 0.0;

        // ── Filtro 1: mercado morto ───────────────────────────────────────────
        double atrMinThreshold = btcMacro.equals("bear") ? 0.0008 : btcMacro.equals("bull") ? 0.0004 : 0.0006;
        // The floor depends on btcMacro: 0.0008 for "bear", 0.0004 for "bull", 0.0006 otherwise.
        // For example, atrNorm 0.0005 passes under "bull" but is discarded under any other value.
        // btcMacro must not be null, since equals is called on it.
        if (atrNorm < atrMinThreshold)
            return AnalyzeResult.discardedResult("mercado morto (ATR baixo demais)");

        // ── ADX / Regime ──────────────────────────────────────────────────────
        AdxResult adxRes   = computeAdx(candles);
        double adxVal      = adxRes.adx;
        double diPlus      = adxRes.diPlus;
        double diMinus     = adxRes.diMinus;
        // Percent change of EMA50 between the last value and the sixth value from the end.
        double ema50Slope  = computeEmaSlope(ema50);

        // The regime string is used by the strong_bull discard, the flat-range penalty and the
        // trend bonus below, and later by scoreResult's weights.
        String regime = classifyRegime(e9, e21, e50, atrNorm, adxVal, ema50Slope, diPlus, diMinus);

        // ── Filtro 2: não entrar atrasado ─────────────────────────────────────
        if (e21 > 0 && atrV > 0) {
            // The distance is in price units and is compared with 2.6 ATR, e.g. with ATR 0.5 a
            // close more than 1.30 away from EMA21 is discarded.
            double distN = Math.abs(closes[last] - e21);
            if (distN > 2.60 * atrV)
                return AnalyzeResult.discardedResult("entrada atrasada (longe da EMA21)");
        }

        // ── Filtro 3: anti-overextension ──────────────────────────────────────
        Kline cur = candles.get(last);
        // Only the open-to-close body of the current candle is tested; with ATR 0.5, a body above
        // 0.90 is rejected.
        if (Math.abs(closes[last] - cur.open) > atrV * 1.8)
            return AnalyzeResult.discardedResult("candle esticado demais (overextension)");

        // ── Regime de mercado ─────────────────────────────────────────────────
        // strong_bull = bot não opera
        // strong_bear = bot opera normalmente
        if (regime.equals("strong_bull")) return AnalyzeResult.discardedResult("regime strong_bull");

        // ── CONFIRMAÇÃO NA VELA ATUAL (n-1) ──────────────────────────────────
        boolean confirmed = passesConfirmation("PUT",
                closes[last], candles.get(last - 1).high, candles.get(last - 1).low);
        // For PUT this fails only when the current close is above the previous candle's high, e.g.
        // previous high 101 and close 101.2.
        if (!confirmed)
            return AnalyzeResult.discardedResult("confirmação de entrada falhou");

        // ── Zona de resistência: maior cluster de máximas (±1.4%) nas últimas 200 velas ──
        int reboundGainsCount = (int)Math.min(200, candles.size());
        // Up to the 200 most recent highs are collected.
        ArrayList<Double> mHigh = new ArrayList<>();
        for (int i = candles.size() - reboundGainsCount; i < candles.size(); i++)
            mHigh.add(candles.get(i).high);
        PriceCluster bestResistance = null;
        int bestResistCount = 0;
        // Each high is a candidate centre with a ±1.4% zone, e.g. 100 spans 98.6 to 101.4, and
        // every high inside is counted, the centre included. A zone needs at least 2 highs. Only a
        // strictly larger count replaces the best, so among equal counts the earliest candidate
        // wins. The nested loop makes up to 200×200 comparisons.
        for (double p : mHigh) {
            double rHigh = p * 1.014, rLow = p * 0.986;
            ArrayList<Double> inZone = new ArrayList<>();
            for (double v : mHigh) if (v >= rLow && v <= rHigh) inZone.add(v);
            if (inZone.size() >= 2 && inZone.size() > bestResistCount) {
                double zoneSum = 0;
                for (double v : inZone) zoneSum = v + zoneSum;
                bestResistCount = inZone.size();
                bestResistance = new PriceCluster();
                // high and low are the zone bounds around the centre high, while mean averages
                // only the highs that fell inside.
                bestResistance.high = rHigh;
                bestResistance.low = rLow;
                bestResistance.mean = zoneSum / inZone.size();
                bestResistance.count = inZone.size();
            }
        }

        // ── Pivot: candle que testou a resistência e fechou abaixo dela ───────
        int retLookback = Math.max(0, candles.size() - 80);
        // The scan runs over the last 80 candles from oldest to newest and breaks on the first
        // match, so the pivot is the earliest qualifying candle in that window.
        int pivotIdx = 0;
        boolean retHasPivot = false;
        double greenPivotHigh = 0;
        double greenclos = 0;
        double retPctToReturn = 0;

        if (bestResistance != null) {
            for (int i = retLookback; i < candles.size(); i++) {
                Kline c = candles.get(i);
                double range = c.high - c.low;
                // Zero-range candles are skipped so that body/range never divides by zero.
                if (range == 0) continue;
                double body = Math.abs(c.close - c.open);
                // The zone is widened by 1% below and 1.5% above, the close must sit under
                // mean+1%, and the body must exceed 20% of the range. For example, with zone
                // 98.6–101.4 and mean 100, a high within 97.614–102.921 and a close under 101
                // qualify.
                boolean inZone = c.high >= bestResistance.low * 0.99 && c.high <= bestResistance.high * 1.015;
                boolean lostRes = c.close < bestResistance.mean * 1.010;
                boolean bigBody = (body / range) > 0.20;
                if (inZone && lostRes && bigBody) {
                    retHasPivot = true;
                    pivotIdx = i;
                    greenclos = c.close;                   // close do GREEN
                    greenPivotHigh = c.high;                // high do GREEN na resistência
                    // When the pivot is the last candle this sublist is empty, so minAfter stays
                    // at the close and retPctToReturn is 0.
                    List<Kline> after = candles.subList(i + 1, candles.size());
                    double minAfter = c.close;
                    for (Kline ca : after) minAfter = Math.min(minAfter, ca.low);
                    // Percent drop from the pivot close to the lowest later low, rounded to two
                    // decimals: close 100 and low 99.2 give 0.8.
                    retPctToReturn = Math.round((greenclos - minAfter) / greenclos * 100 * 100.0) / 100.0;
                    break;
                }
            }
        }

        // ── Pullback detector ─────────────────────────────────────────────────
        boolean pbDetected = false;
        // afterTrend is shared with the volume block below.
        List<Kline> afterTrend = null;
        double trendLow = 0, trendDropPct = 0;
        double pbRetrace = 0.0;

        // A threshold in percent: the drop from the pivot close must reach 0.25% for the pullback
        // and the dump point.
        double WINDOW = 0.25;

        if (retHasPivot && retPctToReturn >= WINDOW) {
            afterTrend = candles.subList(pivotIdx + 1, candles.size());
            if (!afterTrend.isEmpty()) {
                // trendLow is the lowest low after the pivot, without the pivot close as a floor.
                trendLow     = afterTrend.get(0).low;
                for (Kline c : afterTrend) {
                    trendLow   = Math.min(trendLow,   c.low);
                }
                double dropPct = (greenclos - trendLow) / greenclos * 100;
                trendDropPct = Math.round(dropPct * 100.0) / 100.0;

                if (dropPct >= WINDOW) {
                    double lastClosePB    = afterTrend.get(afterTrend.size() - 1).close;
                    double reboundFromLow = greenclos > trendLow
                            ? (lastClosePB - trendLow) / (greenclos - trendLow) : 0;
                    pbRetrace = Math.round(reboundFromLow * 100.0 * 10.0) / 10.0;

                    // A value of 1.0 or more means price is back at or above the pivot close, so
                    // no pullback is recorded.
                    if (reboundFromLow < 1.0) {
                        // A pullback needs a 23%–80% retrace, a last close under the resistance
                        // top +1%, and no high after the pivot reaching 1% over the pivot high.
                        boolean pbDeepEnough   = reboundFromLow >= 0.23;
                        boolean pbShallowEnough = reboundFromLow <= 0.80;
                        boolean pbBelowPivot   = bestResistance == null ||
                                lastClosePB < bestResistance.high * 1.010;
                        double trendHighMax = afterTrend.get(0).high;
                        for (Kline c : afterTrend) trendHighMax = Math.max(trendHighMax, c.high);
                        boolean noNewHigh = trendHighMax < greenPivotHigh * 1.010;

                        pbDetected = pbDeepEnough && pbShallowEnough && pbBelowPivot && noNewHigh;
                    }
                }
            }
        }

        // ── Volume na tendência ───────────────────────────────────────────────
        boolean volOnTrend      = false;
        double volAtPivot       = 1.0;

        // afterTrend is taken again so that it is set whenever a pivot exists, even when the
        // pullback block above did not run.
        if (retHasPivot) afterTrend = candles.subList(pivotIdx + 1, candles.size());
        if (retHasPivot && afterTrend.size() >= 2) {
            // Volume médio dos 30 candles até o pivot
            List<Kline> preTrend = candles.subList(Math.max(0, pivotIdx - 30), Math.min(pivotIdx, candles.size()));
            double volPreSum = 0;
            for (Kline c : preTrend) volPreSum += c.volume;
            double volPre = preTrend.isEmpty() ? 1.0 : volPreSum / preTrend.size();

            // Candles BEARISH (close < open) na tendência — domínio vendedor
            List<Kline> bearCandles = new ArrayList<>();
            for (Kline c : afterTrend) if (c.close < c.open) bearCandles.add(c);
            double volBearSum = 0;
            for (Kline c : bearCandles) volBearSum += c.volume;
            double volBear = bearCandles.isEmpty() ? 0 : volBearSum / bearCandles.size();
            double volTrendSum = 0;
            for (Kline c : afterTrend) volTrendSum += c.volume;
            double volTrendAvg = volTrendSum / afterTrend.size();

            // volAtPivot is the average volume after the pivot over the average before it, e.g.
            // 150 against 100 gives 1.5. It stays 1.0 when there is no pivot or fewer than two
            // candles follow it.
            volAtPivot   = volPre > 0 ? Math.round(volTrendAvg / volPre * 100.0) / 100.0 : 1.0;
            // The average volume of bearish candles must match or beat the pre-pivot average, and
            // at least one bearish candle is needed.
            volOnTrend   = volBear >= volPre * 1.0 && !bearCandles.isEmpty();
        }

        // ── RSI Divergência bear: preço sobe, RSI cai ─────────────────────────
        boolean rsiDiv = false;
        {
            // A close counts as a peak when it is the maximum of the five closes centred on it,
            // over roughly the last 50 bars. The loop stops at last-2, so the window never reaches
            // past the current candle.
            int rLookback = Math.max(2, n - 51);
            ArrayList<double[]> peaks = new ArrayList<>();
            for (int i = rLookback; i < last - 1; i++) {
                if (i < 2 || i + 2 >= n) continue;
                double[] arr = {closes[i-2], closes[i-1], closes[i], closes[i+1], closes[i+2]};
                double mx = Math.max(Math.max(Math.max(arr[0], arr[1]), arr[2]), Math.max(arr[3], arr[4]));
                // Peaks are stored as {index, close, RSI}. Ties count as peaks, so flat tops can
                // add neighbouring peaks.
                if (closes[i] >= mx && rsiArr[i] != null) peaks.add(new double[]{i, closes[i], rsiArr[i]});
            }
            // Only the two latest peaks are compared. For example, p1 close 100 RSI 70 and p2
            // close 99.5 (at least 99.2) RSI 67 (at most 68) set rsiDiv.
            if (peaks.size() >= 2) {
                double[] p1 = peaks.get(peaks.size() - 2);
                double[] p2 = peaks.get(peaks.size() - 1);
                // Regular Bearish Divergence: price makes similar/higher high, RSI makes lower high
                if (p2[1] >= p1[1] * 0.992 && p2[2] <= p1[2] - 2) rsiDiv = true;
            }
        }

        // ── Reversal pattern ──────────────────────────────────────────────────
        ReversalInfo reversal = detectReversalPattern("PUT", candles);

        // ── MACD turn ─────────────────────────────────────────────────────────
        Double[] macdHist = (Double[]) macdArr.histogram;
        // The histogram must be lower than two bars earlier and still above -0.0001, i.e. falling
        // while near or above zero.
        boolean macdTurn = macdHist[last] != null && macdHist[last - 2] != null &&
                macdHist[last] < macdHist[last - 2] && macdHist[last] > -0.0001;
        // turning bear = qualquer queda do histograma
        boolean macdTurning = false;
        // This weaker flag only needs the histogram to be lower than two bars earlier.
        if (macdHist[last] != null && macdHist[last - 2] != null) {
                macdTurning = macdHist[last] < macdHist[last - 2]; // qualquer queda
        }

        // ── EMA alignment ────────────────────────────────────────────────────
        boolean emaAligned = (e9 < e21);

        // ── EMA cross (últimas 9 velas) ───────────────────────────────────────
        boolean emaCross = false;
        // Over the last 9 indices, the scan looks for a bar where EMA9 went from at or above EMA21
        // to below it; bars with null EMAs are skipped.
        for (int i = Math.max(1, ema9.length - 9); i < ema9.length; i++) {
            if (ema9[i] != null && ema21[i] != null && ema9[i-1] != null && ema21[i-1] != null) {
                boolean e9nowBelow = ema9[i] < ema21[i];
                boolean e9wasAbove = ema9[i-1] >= ema21[i-1];
                if (e9nowBelow && e9wasAbove) { emaCross = true; break; }
            }
        }

        // ── SCORING ───────────────────────────────────────────────────────────
        // Modelo de pontuação para BEARISH
        HashMap<String, Integer> pts = new HashMap<>();
        // The "res" point is 1 whenever a cluster exists, since a cluster needs at least 2 highs.
        // "ret" weighs 2, and "dump" uses the same condition that gates the pullback detector.
        pts.put("res",    bestResistance != null && bestResistance.count >= 2 ? 1 : 0);
        pts.put("ret",    retHasPivot ? 2 : 0);
        pts.put("dump",   retHasPivot && retPctToReturn >= WINDOW ? 1 : 0);
        pts.put("pb",     pbDetected  ? 1 : 0);
        // Any pivot with volAtPivot at 1.0 or more earns the point, including the 1.0 default when
        // fewer than two candles follow the pivot.
        pts.put("vol",    volOnTrend || (volAtPivot >= 1.0 && retHasPivot) ? 1 : 0);
        pts.put("div",    rsiDiv      ? 1 : 0);
        pts.put("macd",   (macdTurn || (macdTurning && macdHist[last] > -0.0001)) ? 1 : 0);
        pts.put("ema",    (emaAligned || emaCross)  ? 1 : 0);
        int score = 0;
        for (int v : pts.values()) score += v;
        // The points can add up to 9, so the sum is held to the 8-point scale.
        score = Math.min(8, score);

        // ── Estrutura de mercado ──────────────────────────────────────────────
        String structure = detectStructure(closes);
        // When ADX is at least 28, DI+ and DI- are 12 or more apart, and the regime is trending,
        // the three pullback penalties are skipped. Otherwise each applies only when the pb point
        // was earned, for at most -3.
        boolean adxApplied = adxVal >= 28.0;
        boolean strongTrend = Math.abs(diPlus-diMinus) >= 12;
        if(adxApplied == true && strongTrend ==true &&(regime.equals("strong_bull") || regime.equals("strong_bear") || regime.equals("trend")) ){
            
        }else{

        if (btcMacro.equals("bull") && pts.get("pb") > 0) score--;
        if (structure.equals("up")   && pts.get("pb") > 0) score--;
        if (!volOnTrend && !rsiDiv && pts.get("pb") > 0) score--;
        }
        // ── RANGE: score neutro — sem bônus/penalização automática ──────────
        // Apenas penaliza mercado plano sem estrutura
        if (adxVal < 15.0 && !reversal.found && regime.equals("range")) score = Math.max(0, score - 1);

        // ADX balanceado — só bonifica quando regime confirma com DI separation real
        boolean adxStrongEnough = adxVal >= 35;
        boolean diSepStrong     = Math.abs(diPlus - diMinus) >= 15;
        boolean regimeTrendAligned = regime.equals("strong_bull") || regime.equals("strong_bear")
                || regime.equals("trend");

        // The bonus needs ADX 35+, DI separation of 15+ and a trending regime, and it is capped at
        // 8.
        if (adxStrongEnough && diSepStrong && regimeTrendAligned) {
            // Mercado em tendência real com convicção alta: bônus único
            score = Math.min(8, score + 1);
        }

        // DI- dominante com ADX alto e BTC fora de alta: bônus
        if (!btcMacro.equals("bull") && adxApplied && diMinus > 1.5 * diPlus) score = Math.min(8, score + 1);

        // Penalties can drive the score negative, so it is clamped here and ends in 0..8.
        score = Math.max(0, score);

        // ── STOP LOSS / SL & TP ───────────────────────────────────────────────
        double priceAtEntry = closes[last];
         // The base stop distance is tiered by price: under 0.10 gives 0.5%, under 1 gives 0.3%,
         // otherwise 0.4%.
         double slPerc;

     if (priceAtEntry< 0.10) {
                    slPerc = 0.005;
                }else if (priceAtEntry < 1) {
                    slPerc = 0.003;
                }else {
                slPerc = 0.004;
                }
        double atrPerc = computeAtrNorm(candles);
        // The stop distance is raised to at least the normalised ATR and capped at 1.5%, e.g. ATR
        // 0.006 lifts 0.004 to 0.006, and 0.02 is held to 0.015.
        if (atrPerc > 0) slPerc = Math.min(Math.max(slPerc, atrPerc * 1.0), 0.0150);

        double sl;
        
        // With a resistance cluster, the stop goes 0.5% above the zone top.
        if(bestResistance != null){
            sl = bestResistance.high * 1.005;
        }else{
            sl = priceAtEntry * (slPerc + 1);
        }
        // The percent stop is used instead when the zone stop is not above entry or is more than
        // 2.5% away. For example, entry 100 and zone top 104 give 104.52, which is 4.52% away, so
        // sl becomes 100×(1+slPerc).
        if (sl - priceAtEntry <= 0 || (sl - priceAtEntry) / priceAtEntry > 0.025)
            sl = priceAtEntry * (slPerc + 1);

        AnalyzeResult.RR rr = null;
        double dSl = sl - priceAtEntry;
        if (dSl > 0) {
            // pbFromSig is the percent drop after the pivot; 5.0 is used when none was recorded.
            double pbFromSig = trendDropPct != 0 ? trendDropPct : 5.0;
            
            // TP1: primeiro suporte relevante (cluster forte)
            ArrayList<Double> supLevels = new ArrayList<>();
            // Support candidates are lows of the last 120 candles more than 0.3% below entry.
            int SR_W = Math.max(0, candles.size() - 120);
            for (int i = SR_W; i < candles.size(); i++) {
                Kline k = candles.get(i);
                if (k.low < priceAtEntry * 0.997) supLevels.add(k.low);
            }
            supLevels.sort(new PriceComparator(3));
            Double tp1 = null;
            // Each candidate p spans only upward to p×1.012. The first one, in PriceComparator(3)
            // order, that holds at least 2 levels sets tp1 to the zone mean rounded to 8 decimals.
            for (double p : supLevels) {
                double rHigh = p * 1.012, rLow = p;
                ArrayList<Double> inZone = new ArrayList<>();
                for (double v : supLevels) if (v >= rLow && v <= rHigh) inZone.add(v);
                if (inZone.size() >= 2) {
                    double zoneSum = 0;
                    for (double v : inZone) zoneSum = v + zoneSum;
                    double zoneMean = zoneSum / inZone.size();
                    if (zoneMean < priceAtEntry * 0.997) { tp1 = Math.round(zoneMean * 1e8) / 1e8; break; }
                }
            }
            
            // TP1 fallback: baseado no pullback
            double tp1Pct = 0.70; // base: 70% do pullback
            // tp1Pct is 0.70 under a 3% drop, 0.80 from 3% and 0.90 from 5%.
            if (pbFromSig >= 5.0) tp1Pct = 0.90;
            else if (pbFromSig >= 3.0) tp1Pct = 0.80;
            // Fallback example: entry 100 and drop 4% give 0.8×4 = 3.2%, so tp1 is 96.8.
            if (tp1 == null || tp1 >= priceAtEntry)
                tp1 = priceAtEntry * (1 - tp1Pct * pbFromSig / 100.0);
            
            // TP1 a uma distância mínima abaixo da entrada
            double tp1Cap = priceAtEntry * (1 - Math.max(0.3, slPerc * 100 * 0.35) / 100.0);
            // The cap is entry×(1 − max(0.3, slPerc×35)/100). With slPerc 0.004 the term is 0.14,
            // so 0.3% applies and the cap is 99.7 for entry 100. A tp1 closer to entry than that
            // is pushed down to it.
            if (tp1 > tp1Cap) {
                tp1 = tp1Cap;
            }

            // TP2: range completo
            double tp2 = priceAtEntry * (1 - 1.20 * pbFromSig / 100.0);
            // tp2 sits 1.2×drop% below entry, e.g. 95.2 for entry 100 and drop 4; if that is not
            // below tp1, 1.8×drop% is used.
            if (tp2 >= tp1) tp2 = priceAtEntry * (1 - pbFromSig * 1.80 / 100.0);

            double dTp1 = priceAtEntry - tp1;
            if (dTp1 > 0) {
                rr = new AnalyzeResult.RR();
                rr.sl = sl; rr.tp1 = tp1; rr.tp2 = tp2;
                // Reward over risk, rounded to one decimal and capped at 6. For example, entry
                // 100, sl 100.6 and tp1 98.8 give 1.2/0.6 = 2.0 with riskPct 0.6.
                rr.rr = Math.min(Math.round((dTp1 / dSl) * 10.0) / 10.0, 6.0);
                rr.riskPct = Math.round((dSl / priceAtEntry) * 100 * 100.0) / 100.0;


            }
        }

        // ── Metadados finais ──────────────────────────────────────────────────
        atrNorm = computeAtrNorm(candles);
        // atrRef is the 50-period ATR over the close, with 1 as the divisor when the close is 0.
        // The ATR and RSI discards below run after all scoring, so their work is dropped.
        double atrRef = computeAtr(50, candles) / (closes[last] != 0 ? closes[last] : 1);

        // Filtro ATR alto
        if (atrNorm > 0.0042)
            return AnalyzeResult.discardedResult("ATR alto demais (mercado acelerado)");

        // An RSI under 30 discards the signal; a null RSI passes.
        Double rsiNowVal = rsiArr[last];
        if (rsiNowVal != null && rsiNowVal < 30)
            return AnalyzeResult.discardedResult("RSI muito baixo (exaustão de queda)");

        // The result carries the raw 0–8 score and the flags that scoreResult reads. strength,
        // finalScore, qualifies and phase are left for scoreResult to set.
        AnalyzeResult res = new AnalyzeResult();
        res.sym = sym;
        res.price = closes[last];
        res.score = score;
        res.pts = pts;
        res.rr = rr;
        res.tipo = "PUT";
        res.pbRetrace = pbRetrace;
        res.volRising = volOnTrend;
        // volRatio keeps two decimals; 1.0 means no pivot volume data.
        res.volRatio = Math.round(volAtPivot * 100.0) / 100.0;
        res.rsiDiv = rsiDiv;
        res.macdTurn = macdTurn;
        res.emaAligned = (emaAligned || emaCross);
        res.reversalType = (String) reversal.type;
        res.reversalStrength = reversal.strength;
        res.reversalFound = reversal.found;
        res.atrNorm = atrNorm;
        res.atrRef = atrRef;
        res.btcTrend = btcMacro;
        res.structure = structure;
        res.rsiNow = rsiArr[last] != null ? Math.round(rsiArr[last] * 10.0) / 10.0 : null;
        res.regime = regime;
        // atrRatio holds the same value as atrNorm.
        res.atrRatio = atrNorm;
        res.adx = adxVal;
        res.diPlus = diPlus;
        res.diMinus = diMinus;
        res.ema50slope = ema50Slope;

        return res;
    }

    // =========================================================================
    // PRIMITIVAS
    // =========================================================================

    public static AdxResult computeAdx(ArrayList<Kline> candles) {
        // Directional movement per bar is smoothed over 14 periods and turned into DX per bar. ADX
        // is the simple mean of the last 14 DX values. With fewer than 16 candles, out is returned
        // as constructed.
        AdxResult out = new AdxResult();
        int n = candles.size();
        if (n < 16) return out;

        double sTR = 0, sPDM = 0, sMDM = 0;
    ArrayList<Double> trArr  = new ArrayList<>();
    ArrayList<Double> pdmArr = new ArrayList<>();
    ArrayList<Double> mdmArr = new ArrayList<>();

    for (int i = 1; i < n; i++) {
        double h = candles.get(i).high, l = candles.get(i).low;
        double ph = candles.get(i-1).high, pl = candles.get(i-1).low, pc = candles.get(i-1).close;
        double tr  = Math.max(h - l, Math.max(Math.abs(h - pc), Math.abs(l - pc)));
        // +DM counts only when the up-move beats the down-move and is positive, and -DM mirrors
        // this; a tie gives 0 to both.
        double pdm = (h - ph > pl - l && h - ph > 0) ? h - ph : 0;
        double mdm = (pl - l  > h - ph && pl - l  > 0) ? pl - l : 0;
        trArr.add(tr); pdmArr.add(pdm); mdmArr.add(mdm);
    }

    // Init dos 14 primeiros
    for (int i = 0; i < 14 && i < trArr.size(); i++) {
        // The running sums are seeded with the first 14 bars.
        sTR += trArr.get(i); sPDM += pdmArr.get(i); sMDM += mdmArr.get(i);
    }
    double pDI = 0, mDI = 0;
        ArrayList<Double> dxArr = new ArrayList<>();

        for (int i = 14; i < trArr.size(); i++) {
            // Each step removes 1/14 of the running sum and adds the new bar, so the sums keep a
            // 14-bar scale and their ratio gives DI in percent.
            sTR  = sTR  - sTR  / 14.0 + trArr.get(i);
            sPDM = sPDM - sPDM / 14.0 + pdmArr.get(i);
            sMDM = sMDM - sMDM / 14.0 + mdmArr.get(i);
            // After the loop, pDI and mDI hold the latest bar's values, which become diPlus and
            // diMinus.
            pDI = sTR > 0 ? sPDM / sTR * 100.0 : 0;
            mDI = sTR > 0 ? sMDM / sTR * 100.0 : 0;
            // For example, pDI 30 and mDI 10 give DX = 100×20/40 = 50.
            double dx = (pDI + mDI) > 0 ? 100.0 * (Math.abs(pDI - mDI) / (pDI + mDI)) : 0;
            dxArr.add(dx);
        }
        // ADX = média das últimas 14 DX
    int period = 14;
    if (dxArr.isEmpty()) return out;
    // With exactly 16 candles there are 15 true ranges and one DX, so ADX equals that single DX.
    int start = Math.min(period, dxArr.size());
    double adx = 0;
    for (int i = dxArr.size() - start; i < dxArr.size(); i++) adx += dxArr.get(i);
    adx /= start;

    out.adx    = Math.round(adx * 10.0) / 10.0;
    out.diPlus = Math.round(pDI * 10.0) / 10.0;
    out.diMinus = Math.round(mDI * 10.0) / 10.0;
    return out;
    }


    /**
     * Plain mean of the last period true ranges. It returns 0 unless there are more candles than
     * period, e.g. period 14 needs 15 candles.
     */
    public static double computeAtr(int period, ArrayList<Kline> candles) {
        ArrayList<Double> trs = new ArrayList<>();
        for (int i = 1; i < candles.size(); i++) {
            double h = candles.get(i).high, l = candles.get(i).low, pc = candles.get(i - 1).close;
            trs.add(Math.max(h - l, Math.max(Math.abs(h - pc), Math.abs(l - pc))));
        }
        if (trs.size() < period) return 0;
        double sum = 0;
        for (int i = trs.size() - period; i < trs.size(); i++) sum += trs.get(i);
        return sum / period;
    }

    /**
     * The EMA is seeded with the simple mean of the first period closes at index period-1, and
     * earlier slots stay null. k = 2/(period+1), so period 9 gives 0.2.
     */
    public static Double[] computeEma(double[] closes, int period) {
        Double[] out = new Double[closes.length];
        if (closes.length < period) return out;
        double k = 2.0 / (period + 1);
        double sum = 0;
        for (int i = 0; i < period; i++) sum += closes[i];
        out[period - 1] = sum / period;
        for (int i = period; i < closes.length; i++)
            out[i] = closes[i] * k + out[i - 1] * (1 - k);
        return out;
    }

    /**
     * Percent change over five steps; it returns 0 when either end is null or the earlier value is
     * zero.
     */
    public static double computeEmaSlope(Double[] ema) {
        int n = ema.length;
        Double last = n >= 1 ? ema[n-1] : null;
        Double prev6 = n >= 6 ? ema[n-6] : null;
        if (last == null || prev6 == null || prev6 == 0) return 0;
        return (last - prev6) / prev6 * 100.0;
    }

    /**
     * The MACD line appears at index 25. The signal is an EMA9 of the compacted non-null MACD
     * values, so it starts at index 33, and the histogram is null before that.
     */
    public static Response computeMacd(double[] closes) {
        Double[] ema12 = computeEma(closes, 12);
        Double[] ema26 = computeEma(closes, 26);
        Double[] macdLine = new Double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            macdLine[i] = (ema12[i] != null && ema26[i] != null) ? ema12[i] - ema26[i] : null;
        }

        // Sinal = EMA9 do MACD (calculado sobre valores não-nulos)
        ArrayList<Double> nonNull = new ArrayList<>();
        for (Double v : macdLine) if (v != null) nonNull.add(v);
        double[] arr = new double[nonNull.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = nonNull.get(i);
        Double[] signalArr = computeEma(arr, 9);

        // Alinha signal com o array de closes (posições com null ficam null)
        Double[] signal = new Double[closes.length];
        // si counts non-null MACD entries so that each one lines up with its signal value.
        int si = 0;
        for (int i = 0; i < macdLine.length; i++) {
            if (macdLine[i] != null) {
                signal[i] = si < signalArr.length ? signalArr[si] : null;
                si++;
            }
        }

        // Histogram = MACD − Signal
        Double[] histogram = new Double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            histogram[i] = (macdLine[i] != null && signal[i] != null)
                    ? macdLine[i] - signal[i] : null;
        }

        Response out = new Response();
        out.macd      = macdLine;
        out.signal    = signal;
        out.histogram = histogram;
        return out;
    }

    /**
     * ATR14 divided by the last close, or 0 when that close is not positive.
     */
    public static double computeAtrNorm(ArrayList<Kline> candles) {
        double atr = computeAtr(14, candles);
        double lastClose = candles.get(candles.size() - 1).close;
        return lastClose > 0 ? atr / lastClose : 0;
    }

    /**
     * The first 14 changes are averaged as the seed at index 14, then smoothed with alpha 1/14;
     * indices 0–13 stay null. A zero loss is replaced by 1e-10, so an all-gain run gives about
     * 100.
     */
    public static Double[] computeRsi(double[] closes) {
        Double[] out = new Double[closes.length];
        if (closes.length < 15) return out;
        double avgGain = 0, avgLoss = 0;
        for (int i = 1; i <= 14; i++) {
            double d = closes[i] - closes[i - 1];
            if (d > 0) avgGain += d; else avgLoss -= d;
        }
        avgGain /= 14; avgLoss /= 14;
        // For example, avgGain 1 and avgLoss 0.5 give RS 2 and RSI 66.67.
        out[14] = 100 - (100 / (1 + avgGain / (avgLoss == 0 ? 1e-10 : avgLoss)));
        double alpha = 1.0 / 14.0;
        for (int i = 15; i < closes.length; i++) {
            double chg = closes[i] - closes[i - 1];
            double gain  = Math.max(chg, 0);
            double loss  = Math.max(-chg, 0);
            avgGain = avgGain * (1 - alpha) + gain * alpha;
            avgLoss = avgLoss * (1 - alpha) + loss * alpha;
            out[i] = 100 - (100 / (1 + avgGain / (avgLoss == 0 ? 1e-10 : avgLoss)));
        }
        return out;
    }

    /**
     * Only a CALL closing under the previous low or a PUT closing over the previous high fails.
     * Any other tipo, or a non-positive previous bound, passes.
     */
    public static boolean passesConfirmation(String tipo, double cur, double prevHigh, double prevLow) {
        if (tipo.equals("CALL") && prevLow > 0 && cur < prevLow) return false;
        if (tipo.equals("PUT")  && prevHigh > 0 && cur > prevHigh) return false;
        return true;
    }

    /**
     * The tier is chosen by which input is non-zero: ADX first, then the EMA50 slope, then ATR.
     * For example, ADX 22 with no EMA stack gives "trend", and ADX 18 with DI+ 20 and DI- 30 gives
     * "range_bear", which the exact "range" checks elsewhere do not match.
     */
    public static String classifyRegime(double e9, double e21, double e50,
                                         double atrNorm, double adxVal,
                                         double ema50Slope, double diPlus, double diMinus) {
        boolean bullStack = e9 > e21 && e21 > e50;
        boolean bearStack = e9 < e21 && e21 < e50;
        if (adxVal > 0) {
            if (adxVal > 25 && bullStack) return "strong_bull";
            if (adxVal > 25 && bearStack) return "strong_bear";
            if (adxVal > 20) return "trend";
            if (diPlus > 0 && diMinus > 0 && Math.abs(diPlus - diMinus) > 8)
                return diPlus > diMinus ? "range_bull" : "range_bear";
            return "range";
        }
        if (ema50Slope != 0) {
            if (ema50Slope > 0.15 && bullStack) return "strong_bull";
            if (ema50Slope < -0.15 && bearStack) return "strong_bear";
            if (Math.abs(ema50Slope) > 0.05) return "trend";
            return "range";
        }
        if (bullStack && atrNorm > 0.0030) return "strong_bull";
        if (bearStack && atrNorm > 0.0030) return "strong_bear";
        return "range";
    }

    /**
     * Only the last candle, plus the one before it for two-candle patterns, is tested in a fixed
     * order, and the first match returns.
     */
    public static ReversalInfo detectReversalPattern(String tipo, ArrayList<Kline> candles) {
        ReversalInfo info = new ReversalInfo();
        int n = candles.size();
        // Fewer than two candles return info unchanged, since cp needs index n-2.
        if(n-1<1) return info;
        Kline c = candles.get(n-1);
        Kline cp = candles.get(n-2);
        double range = c.high - c.low;
        if (range <= 0) return info;

        double body = Math.abs(c.close - c.open);
        boolean isBull = c.close > c.open;
        boolean isBear = c.close < c.open;
        double lowerWick = Math.min(c.close, c.open) - c.low;
        double upperWick = c.high - Math.max(c.close, c.open);
        double bodyRatio = body / range;
        double lowerR    = lowerWick / range;
        double upperR    = upperWick / range;

        if (tipo.equals("CALL")) {
            // Hammer: the lower wick is at least 55% of the range and the body at most 35%;
            // strength is 3 when the wick reaches 65%.
            if (lowerR >= 0.55 && bodyRatio <= 0.35) {
                info.found = true; info.type = "HAMMER";
                info.strength = lowerR >= 0.65 ? 3 : 2; return info;
            }
            if (isBull && cp.close < cp.open && c.open <= cp.close && c.close >= cp.open) {
                info.found = true; info.type = "ENGULF"; info.strength = 3; return info;
            }
            if (isBull && cp.close < cp.open && c.close > (cp.open+cp.close)/2 && c.open < cp.close) {
                info.found = true; info.type = "PIERCING"; info.strength = 2; return info;
            }
            if (lowerWick >= body * 2 && lowerR >= 0.38) {
                info.found = true; info.type = "PINBAR"; info.strength = 2; return info;
            }
        } else {
            // Shooting star mirrors the hammer on the upper wick, e.g. a 0.6 wick ratio with a 0.3
            // body ratio gives strength 2.
            if (upperR >= 0.55 && bodyRatio <= 0.35) {
                info.found = true; info.type = "SHOOT";
                info.strength = upperR >= 0.65 ? 3 : 2; return info;
            }
            // Bearish engulf: a bearish candle after a bullish one, opening at or above its close
            // and closing at or below its open.
            if (isBear && cp.close > cp.open && c.open >= cp.close && c.close <= cp.open) {
                info.found = true; info.type = "ENGULF_B"; info.strength = 3; return info;
            }
            // Dark cloud: the close falls under the previous body's midpoint after an open above
            // the previous close.
            if (isBear && cp.close > cp.open && c.close < (cp.open+cp.close)/2 && c.open > cp.close) {
                info.found = true; info.type = "DARK_CLOUD"; info.strength = 2; return info;
            }
            // Pin bar: the upper wick is at least twice the body and at least 38% of the range.
            if (upperWick >= body * 2 && upperR >= 0.38) {
                info.found = true; info.type = "PINBAR_B"; info.strength = 2; return info;
            }
        }
        return info;
    }

    // Conta topos e fundos locais nas últimas velas: "up", "down" ou "neutral"
    public static String detectStructure(double[] closes) {
        // Strict local maxima and minima are counted at indices n-18 to n-3 (16 positions); more
        // maxima gives "up" and a tie gives "neutral".
        if (closes.length < 20) return "neutral";
        int hh = 0, ll = 0;
        for (int i = closes.length - 18; i < closes.length - 2; i++) {
            if (closes[i] > closes[i-1] && closes[i] > closes[i+1]) hh++;
            if (closes[i] < closes[i-1] && closes[i] < closes[i+1]) ll++;
        }
        return hh > ll ? "up" : ll > hh ? "down" : "neutral";
    }

    /**
     * The result is mapped to a 0–100 strength and then blended with the raw score into finalScore
     * and qualifies. Null and discarded results are left unchanged. pts, reversalType, btcTrend
     * and regime must be non-null, since they are dereferenced or switched on.
     */
    public static void scoreResult(AnalyzeResult r) {
    if (r == null || r.discarded) return;
    String btcTrend = r.btcTrend;
    int score = 0;

    // 1. Score da estratégia — máx 35 pts
    score += Math.round((r.score / 8.0f) * 35);
    // For example, raw 6 gives round(26.25) = 26 plus 3, so 29; raw 8 gives 35 plus 12, so 47.
    if      (r.score >= 8) score += 12;
    else if (r.score >= 7) score += 7;
    else if (r.score >= 6) score += 3;

    // 2. R/R
    double rrVal = r.rr != null ? r.rr.rr : 0;
    // A missing rr counts as 0 and costs 8 points.
    if      (rrVal >= 3.0) score += 10;
    else if (rrVal >= 2.5) score += 14;
    else if (rrVal >= 2.0) score += 14;
    else if (rrVal >= 1.5) score += 10;
    else if (rrVal >= 1.2) score += 6;
    else score -= 8;

    // 3. Volume
    double volScore = r.volRatio != 0 ? r.volRatio : (r.volRising ? 1.5 : 0.80);
    // A volRatio of 0 falls back to 1.5 when volume rose, else 0.80.
    if      (volScore >= 2.5) score += 14;
    else if (volScore >= 1.5) score += 9;
    else if (volScore >= 1.1) score += 5;
    else if (volScore >= 0.8) score += 2;
    else                      score -= 5; // volume fraco: penalidade

    // 4. RSI
    double rsi = r.rsiNow != null ? r.rsiNow : 50.0;
    // The type check ignores case.
    boolean isPut = "PUT".equalsIgnoreCase(r.tipo);
    if(r.rsiDiv){
        // score = score += x adds x once, since the compound assignment yields the new value. For
        // a PUT, RSI above 65 adds 3, otherwise 2.
        if(isPut){ score=score+=(rsi >65) ?3:2;}
        else { score=score+= (rsi <35) ?3:2;}
    }
     // A full MACD turn adds 7; otherwise a macd point adds 3.
     if(r.macdTurn){ score=score+7;
    }else  if(r.pts.getOrDefault("macd",0) > 0){ 
       score=score+=3;
    }
    boolean divI=r.rsiDiv || r.pts.getOrDefault("div",0) > 0; // RSI diverge
    boolean mcI=r.macdTurn || r.pts.getOrDefault("macd",0) > 0; // MACD vira

    // Having both divergence and a MACD turn takes 2 points back.
    if(divI && mcI){
        score=score-=2;
    }

    // 5. EMA
    if (r.emaAligned) score += 5;

    // 6. Nível do pullback (retracement)
    double retPct = r.pbRetrace;
    // Bands are in percent of pbRetrace, e.g. 40 gives 10 and 60 gives 5.
    if      (retPct >= 38 && retPct <= 55) score += 10; // zona premium
    else if (retPct >= 30 && retPct <= 65) score += 5;  // zona aceitável


    // 7. ADX & EMA50 Slope — sinergia obrigatória
    double adx    = r.adx;
    double slope  = Math.abs(r.ema50slope);
    double atrNorm = r.atrNorm;

    

    // A strong trend needs ADX 35+ and |slope| 0.05+, an ok trend 25+ and 0.03+; ADX under 15
    // without either costs 8.
    boolean strongTrend = adx >= 35 && slope >= 0.05;
    boolean okTrend     = adx >= 25 && slope >= 0.03;
    boolean lowAdxPenalty = adx < 15;

    if      (strongTrend) score += 10;
    else if (okTrend)     score += 5;
    else if (lowAdxPenalty) score -= 8;

    // 8. Pattern
    switch (r.reversalType.toUpperCase()) {
        // For example, ENGULF_B with strength 3 gives min(12, 15) = 12, and SHOOT with strength 2
        // gives 6. Other types such as DARK_CLOUD add nothing.
        case "ENGULF","ENGULF_B":   score += Math.min(12, r.reversalStrength * 5); break;
        case "PINBAR","PINBAR_B":   score += Math.min(10, r.reversalStrength * 4); break;
        case "HAMMER":              score += Math.min(4,  r.reversalStrength * 2); break;
        case "SHOOT":               score += Math.min(8,  r.reversalStrength * 3); break;
    }

    // 9. Pullback clássico
    if (r.pts.getOrDefault("pb", 0) > 0)  score += 5;
    // A pullback adds 5 and the 2-point pivot adds 4.
    if (r.pts.getOrDefault("ret", 0) >= 2) score += 4; // retorno confirmado no pivot

    // 10. BTC macro
    if (isPut && btcTrend.equals("bull")) score -= 10; // BEARISH contra BTC BULL: penalidade
    // Together with the line above, a "bull" macro costs a PUT 10 and a "bear" macro adds 8; CALL
    // mirrors this with -10 and +4.
    if (!isPut && btcTrend.equals("bear")) score -= 10; // CALL contra BTC BEAR: penalidade
    if (isPut && btcTrend.equals("bear")) score += 8;   // BEARISH a favor do BTC BEAR: bônus
    if (!isPut && btcTrend.equals("bull")) score += 4;  // CALL a favor do BTC BULL: bônus

    // 11. Symbol quality penalty — LTC e BNB
        if (r.sym != null && (r.sym.equals("LTC") || r.sym.equals("BNB"))) score -= 5;

    // 12. Overextension — movimento muito acelerado no sinal
        if (slope > 0 && atrNorm > 0) {
        // For example, |slope| 0.5 with atrNorm 0.002 gives 2.5 after the division below, which
        // costs 10.
        double slopeVsAtr = slope / atrNorm;
        // slope is in percent and atrNorm is a fraction, e.g. slope 0.1 with atrNorm 0.002 gives
        // 50.
        // Dividing by 100 puts atrNorm in percent too, so that example gives 0.5.
        slopeVsAtr /= 100.0;
        if (slopeVsAtr > 2.0) score -= 10; // inclinação > 2x ATR
    }

    // reversalFound sem volume subindo: penalidade
        if(r.reversalFound && !r.volRising)score = score -20;

    // ADX < 15 sem reversal: penalidade
    if (adx < 15 && !r.reversalFound) score -= 5;

    // The total is clamped to 0..100 before it is stored as strength.
    score = Math.max(0, Math.min(100, score));
    r.strength = score;

    // 13. finalScore — ponderado por regime
    double wScore = 0.65, wStrength = 0.35;
    // "strong_bull", "strong_bear" and "trend" shift weight toward strength; every other regime
    // keeps 0.65/0.35.
    switch (r.regime) {
        case "strong_bull", "strong_bear", "trend" -> { wScore = 0.55; wStrength = 0.45; }
        case "range"       -> { wScore = 0.65; wStrength = 0.35; }
    }
    // For example, raw 7, strength 60 and "trend" give round(87.5) = 88, then 0.45×60 + 0.55×88 =
    // 75.4, so 75.
    r.finalScore = Math.round((float)(wStrength * score + wScore * Math.round((r.score / 8.0f) * 100)));
    // Qualifying needs a raw score of 6 or more and finalScore of at least 65 in "range", 62
    // otherwise.
    int minFinal = "range".equals(r.regime) ? 65 : 62;
    r.qualifies = r.score >= 6 && r.finalScore >= minFinal;

    // fase legível para diagnóstico
    double rPct = r.pbRetrace;
    // Values under 38, 0 included, fall into "REBOUND OK", and anything above 65 is "EXTENDED".
    r.phase = rPct >= 38 && rPct <= 55 ? "REBOUND 38-55%"
            : rPct <= 65 ? "REBOUND OK"
            : "EXTENDED";
    }

}
