/*
 * Handles Retrofit responses for a DCA scan screen, in two modes. Mode 0 copies the market-trend
 * string from a pending-signals response into the fragment's marketBias. Any other mode treats the
 * body as raw kline rows and runs a long-side (CALL) analysis. That analysis filters on
 * volatility, distance from EMA21, candle extension and regime. It then scores support, retest,
 * rally, pullback, volume, RSI divergence, MACD and EMA points and derives stop and target levels.
 * The CALL result is scored next to a PUT result from SignalAnalyzer.analyzeSignal, a setup is
 * picked, and the fragment's views and analyzeResult are updated. The analysis reads marketBias as
 * it stands when the analyze response arrives, so a mode-0 response must land first for it to take
 * effect.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.analysis.AdxResult;
import app.analysis.PriceCluster;
import app.analysis.PriceFormat;
import app.analysis.SignalAnalyzer;

import com.zalbeto.app.R;
import com.zalbeto.app.model.AnalyzeResult;
import com.zalbeto.app.model.Kline;
import com.zalbeto.app.model.PendingSignalsResponse;
import com.zalbeto.app.model.ScanResult;
import com.zalbeto.app.ui.DcaScanFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import patterns.ReversalInfo;

import sorting.PriceComparator;

import util.CandleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance serves one request. The mode chosen at construction decides which response shape
 * both callbacks expect, and every UI effect goes through the fragment reference.
 */
public final class DcaScanCallback implements Callback {
    /**
     * 0 means the pending-signals request. Any other value means the kline analyze request, which
     * shows progress and error toasts.
     */
    public final int mode;
    public final DcaScanFragment fragment;

    public DcaScanCallback(DcaScanFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // net.ResponseCallback
    public final void onFailure(Call call, Throwable error) {
        // A failed mode-0 request is ignored silently, so marketBias keeps whatever value it had
        // before.
        switch (this.mode) {
            case 0:
                break;
            default:
                DcaScanFragment dcaScanFragment = this.fragment;
                // 8 is View.GONE. The spinner is hidden and the button re-enabled before the
                // isAdded check, so the screen is unlocked even when no toast can be shown.
                dcaScanFragment.progressBar.setVisibility(8);
                dcaScanFragment.analyzeButton.setEnabled(true);
                // requireContext throws when the fragment is detached, so the toast is skipped in
                // that case.
                if (!dcaScanFragment.isAdded()) {
                    return;
                }
                Toast.makeText(dcaScanFragment.requireContext(), dcaScanFragment.getString(R.string.scan_error_network), Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override // net.ResponseCallback
    public final void onResponse(Call call, Response response) {
        int mode = this.mode;
        DcaScanFragment dcaScanFragment = this.fragment;
        switch (mode) {
            case 0:
                // Only a non-null btcTrend overwrites marketBias. An empty body or a null trend
                // leaves the earlier bias in place.
                if (dcaScanFragment.isAdded() && response.body() != null) {
                    PendingSignalsResponse pendingSignalsResponse = (PendingSignalsResponse) response.body();
                    String trend = pendingSignalsResponse.btcTrend;
                    if (trend != null) {
                        dcaScanFragment.marketBias = trend;
                        return;
                    }
                    return;
                }
                return;
            default:
                // Same unlock as in onFailure, done before any early return so every outcome below
                // leaves the button usable.
                dcaScanFragment.progressBar.setVisibility(8);
                dcaScanFragment.analyzeButton.setEnabled(true);
                if (!dcaScanFragment.isAdded()) {
                    return;
                }
                // Guests use up one daily analysis credit for each analyze response that gets this
                // far, even when it is empty or too short and produces no result.
                if (!dcaScanFragment.isLoggedIn()) {
                    SharedPreferences sharedPreferences = dcaScanFragment.requireContext().getApplicationContext().getSharedPreferences("daily_limits", Context.MODE_PRIVATE);
                    String dateKey = "dca_scan_analyze_date";
                    String string = sharedPreferences.getString(dateKey, "");
                    int count;
                    // The counter is kept only for the stored date. If the saved date is not
                    // today, counting restarts. For example, a saved date from an earlier day with
                    // count 5 makes this write today's date with count 1.
                    if (CandleUtils.today().equals(string)) {
                        count = sharedPreferences.getInt("dca_scan_analyze_count", 0);
                    } else {
                        count = 0;
                    }
                    // apply writes to disk asynchronously, but the in-memory preferences hold the
                    // new values at once, before updateCreditsLabel runs.
                    sharedPreferences.edit().putString(dateKey, CandleUtils.today()).putInt("dca_scan_analyze_count", count + 1).apply();
                    dcaScanFragment.updateCreditsLabel();
                }
                if (response.body() == null) {
                    Toast.makeText(dcaScanFragment.requireContext(), dcaScanFragment.getString(R.string.scan_error_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The body is cast to a raw List and parsed into Kline objects. A response with
                // fewer than 50 candles ends here with a toast, so neither the CALL nor the PUT
                // analysis runs.
                ArrayList<Kline> candles = CandleUtils.parseKlines((List) response.body());
                if (candles.size() < 50) {
                    Toast.makeText(dcaScanFragment.requireContext(), dcaScanFragment.getString(R.string.scan_error_few_candles), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyzeResult analyzeResult;
                // Symbol and bias are read once, so the CALL analysis, the PUT analysis and the
                // ScanResult all use the same values even if the fragment changes them later.
                String symbol = dcaScanFragment.selectedSymbol;
                String btcTrend = dcaScanFragment.marketBias;
                if (candles.size() < 50) {
                    analyzeResult = AnalyzeResult.discardedResult("candles insuficientes");
                } else {
                    int size = candles.size();
                    // closes is indexed like candles. Index last is the final element, and
                    // previous, used further down, is the one before it.
                    double[] closes = new double[size];
                    for (int i = 0; i < candles.size(); i++) {
                        closes[i] = candles.get(i).close;
                    }
                    int last = size - 1;
                    Double[] rsi = SignalAnalyzer.computeRsi(closes);
                    indicators.Response macd = SignalAnalyzer.computeMacd(closes);
                    Double[] ema9 = SignalAnalyzer.computeEma(closes, 9);
                    Double[] ema21 = SignalAnalyzer.computeEma(closes, 21);
                    Double[] ema50 = SignalAnalyzer.computeEma(closes, 50);
                    // Null EMA entries become 0.0. The EMA21 distance filter below checks ema21Now
                    // > 0 and is skipped in that case.
                    double ema9Now = ema9[last] != null ? ema9[last].doubleValue() : 0.0d;
                    double ema21Now = ema21[last] != null ? ema21[last].doubleValue() : 0.0d;
                    double ema50Now = ema50[last] != null ? ema50[last].doubleValue() : 0.0d;
                    double atr = SignalAnalyzer.computeAtr(14, candles);
                    double lastClose = closes[last];
                    // Gives volatility as a fraction of price. For example, an ATR of 0.5 on a
                    // close of 1000 gives 0.0005. A non-positive close yields 0, which is below
                    // every threshold and so discards the result.
                    double atrRatio = lastClose > 0.0d ? atr / lastClose : 0.0d;
                    // The minimum volatility depends on the bias: 0.0008 for "bear", 0.0004 for
                    // "bull" and 0.0006 for any other value. An atrRatio of 0.0005 passes under a
                    // bull bias but is discarded under bear or neutral.
                    double minAtrRatio = !btcTrend.equals("bear") ? !btcTrend.equals("bull") ? 0.0006d : 0.0004d : 0.0008d;
                    if (atrRatio < minAtrRatio) {
                        analyzeResult = AnalyzeResult.discardedResult("mercado morto (ATR baixo demais)");
                    } else {
                        AdxResult adxResult = SignalAnalyzer.computeAdx(candles);
                        double adx = adxResult.adx;
                        double diPlus = adxResult.diPlus;
                        double diMinus = adxResult.diMinus;
                        double emaSlope = SignalAnalyzer.computeEmaSlope(ema50);
                        // The regime string drives the discards just below and several score
                        // adjustments later.
                        String classifyRegime = SignalAnalyzer.classifyRegime(ema9Now, ema21Now, ema50Now, atrRatio, adx, emaSlope, diPlus, diMinus);
                        // Late-entry filter. With EMA21 at 100 and ATR at 1, a close of 102.7 is
                        // 2.7 ATR away, which is more than 2.6, so the result is discarded. The
                        // test is skipped when EMA21 or ATR is not positive.
                        if (ema21Now > 0.0d && atr > 0.0d && Math.abs(closes[last] - ema21Now) > 2.6d * atr) {
                            analyzeResult = AnalyzeResult.discardedResult("entrada atrasada (longe da EMA21)");
                        } else if (Math.abs(closes[last] - candles.get(last).open) > atr * 1.8d) {
                            analyzeResult = AnalyzeResult.discardedResult("candle esticado demais (overextension)");
                        } else if (classifyRegime.equals("strong_bear")) {
                            analyzeResult = AnalyzeResult.discardedResult("regime strong_bear");
                        } else if (btcTrend.equals("bear") && !classifyRegime.equals("strong_bull") && !classifyRegime.equals("trend")) {
                            analyzeResult = AnalyzeResult.discardedResult("BTC em bear sem conflu\u00eancia local para CALL");
                        } else {
                            // The second-to-last candle's high and low, together with the last
                            // close, feed the entry confirmation test. If that test fails, the
                            // whole scoring block is skipped and the result is discarded.
                            int previous = size - 2;
                            double previousHigh = candles.get(previous).high;
                            double previousLow = candles.get(previous).low;
                            if (SignalAnalyzer.passesConfirmation("CALL", closes[last], previousHigh, previousLow)) {
                                // Support zone: the 1.5% band of recent lows holding the most lows
                                int lookback = (int) Math.min(200.0d, candles.size());
                                ArrayList<Double> lows = new ArrayList<>();
                                for (int i = candles.size() - lookback; i < candles.size(); i++) {
                                    lows.add(Double.valueOf(candles.get(i).low));
                                }
                                ArrayList<Double> sortedLows = new ArrayList<>(lows);
                                // Candidate bands are tried in the order given by
                                // PriceComparator(1). When two bands hold the same count, the one
                                // tried first is kept, because only a strictly larger count
                                // replaces the current best.
                                sortedLows.sort(new PriceComparator(1));
                                int bestCount = 0;
                                PriceCluster priceCluster = null;
                                for (Double base : sortedLows) {
                                    double bottom = base;
                                    // Each low in turn is the bottom of a band 1.5% tall. For
                                    // example, lows of 100, 100.5, 101 and 103 give the band from
                                    // 100 a top of 101.5, holding three lows.
                                    double top = bottom * 1.015d;
                                    ArrayList<Double> members = new ArrayList<>();
                                    for (Double value : sortedLows) {
                                        double price = value;
                                        if (price >= bottom && price <= top) {
                                            members.add(value);
                                        }
                                    }
                                    int memberCount = members.size();
                                    // A band needs at least two lows to count. If no band reaches
                                    // two, priceCluster stays null, and the retest, the support
                                    // stop and the support point are all skipped.
                                    if (memberCount >= 2 && memberCount > bestCount) {
                                        // Takes the element at floor(n/2) of the members, in the
                                        // list's sort order. For four members that is the third
                                        // one.
                                        double median = members.get((int) Math.floor(members.size() / 2.0d));
                                        priceCluster = new PriceCluster();
                                        priceCluster.low = bottom;
                                        priceCluster.high = top;
                                        priceCluster.median = median;
                                        priceCluster.count = memberCount;
                                        bestCount = memberCount;
                                    }
                                }

                                // Retest: a strong candle that dipped into the zone and closed above it
                                double retestClose = 0.0d;
                                double retestLow = 0.0d;
                                double rallyPct = 0.0d;
                                int retestIndex = 0;
                                boolean retestFound = false;
                                // Scans the last 80 candles from oldest to newest and stops at the
                                // first match, so the earliest qualifying retest in that window
                                // wins.
                                if (priceCluster != null) {
                                    for (int i = Math.max(0, candles.size() - 80); i < candles.size(); i++) {
                                        Kline kline = candles.get(i);
                                        double range = kline.high - kline.low;
                                        // Candles with zero range are skipped, which also avoids
                                        // dividing by zero in the body ratio.
                                        if (range != 0.0d) {
                                            double bodySize = Math.abs(kline.close - kline.open);
                                            // The low must fall between 0.99× the zone bottom and
                                            // 1.003× the zone top, and the close must be above
                                            // 0.997× the zone top. For a zone of 100 to 101.5, a
                                            // candle with low 100.8, open 101, close 102 and high
                                            // 102.4 has range 1.6 and body 1, a ratio of 0.625, so
                                            // it qualifies.
                                            boolean touchedZone = kline.low <= 1.003d * priceCluster.high && kline.low >= priceCluster.low * 0.99d;
                                            boolean closedAbove = kline.close > priceCluster.high * 0.997d;
                                            if (touchedZone && closedAbove && bodySize / range > 0.22d) {
                                                double peak = kline.close;
                                                // peak is the highest high after the retest candle.
                                                // It falls back to the retest close when nothing
                                                // follows.
                                                for (Kline after : candles.subList(i + 1, candles.size())) {
                                                    peak = Math.max(peak, after.high);
                                                }
                                                retestClose = kline.close;
                                                retestLow = kline.low;
                                                // Rally percent rounded to two decimals. A retest
                                                // close of 102 and a peak of 104 give 1.96.
                                                rallyPct = Math.round((peak - retestClose) / retestClose * 100.0d * 100.0d) / 100.0d;
                                                retestIndex = i;
                                                retestFound = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                double rallyHighPct;
                                boolean pullbackOk;
                                double pullbackRetrace;
                                // The pullback is judged only after a retest whose rally reached
                                // at least 0.3%. Otherwise all three pullback values stay zero or
                                // false.
                                if (retestFound && !(rallyPct < 0.3d)) {
                                    List<Kline> afterRetest = candles.subList(retestIndex + 1, candles.size());
                                    // At least two candles after the retest are needed, so that a
                                    // high and a later close can be compared.
                                    if (afterRetest.size() < 2) {
                                        pullbackRetrace = 0.0d;
                                        rallyHighPct = 0.0d;
                                        pullbackOk = false;
                                    } else {
                                        // rallyHigh covers only the candles after the retest,
                                        // while rallyPct started from the retest close. The two
                                        // percentages can therefore differ. rallyHighPct is also
                                        // kept when it falls below 0.3.
                                        double rallyHigh = afterRetest.get(0).high;
                                        for (Kline kline : afterRetest) {
                                            rallyHigh = Math.max(rallyHigh, kline.high);
                                        }
                                        double rise = rallyHigh - retestClose;
                                        double risePct = rise / retestClose * 100.0d;
                                        rallyHighPct = Math.round(risePct * 100.0d) / 100.0d;
                                        if (!(risePct < 0.3d)) {
                                            double currentClose = afterRetest.get(afterRetest.size() - 1).close;
                                            // Retrace is the share of the rise already given back.
                                            // With a rally high of 104, a retest close of 102 and
                                            // a current close of 103, it is (104-103)/2 = 0.5,
                                            // which is inside the accepted 0.23 to 0.8 range.
                                            double retrace = rallyHigh > retestClose ? (rallyHigh - currentClose) / rise : 0.0d;
                                            boolean retraceOk = retrace >= 0.23d && retrace <= 0.8d;
                                            // The current close must stay above 0.994× the zone
                                            // bottom. This condition is automatically true when
                                            // there is no zone.
                                            boolean aboveSupport = !(priceCluster != null && !(currentClose > priceCluster.low * 0.994d));
                                            double lowestLow = afterRetest.get(0).low;
                                            for (Kline kline : afterRetest) {
                                                lowestLow = Math.min(lowestLow, kline.low);
                                            }
                                            // The pullback also fails if any candle after the
                                            // retest dipped to 0.994× the retest low or below.
                                            pullbackOk = retraceOk && aboveSupport && lowestLow > retestLow * 0.994d;
                                            // Stored as a percentage with one decimal, so 0.5
                                            // becomes 50.0.
                                            pullbackRetrace = Math.round(retrace * 100.0d * 10.0d) / 10.0d;
                                        } else {
                                            pullbackRetrace = 0.0d;
                                            pullbackOk = false;
                                        }
                                    }
                                } else {
                                    pullbackRetrace = 0.0d;
                                    rallyHighPct = 0.0d;
                                    pullbackOk = false;
                                }

                                boolean volumeRising;
                                double volumeRatio;
                                if (retestFound) {
                                    List<Kline> afterRetest = candles.subList(retestIndex + 1, candles.size());
                                    // Volume is judged only when at least three candles follow the
                                    // retest. Otherwise the ratio is neutral at 1.0 and no volume
                                    // point is given.
                                    if (afterRetest.size() >= 3) {
                                        // Baseline is up to 30 candles before the retest candle,
                                        // not including it. An empty baseline averages to 1.0
                                        // instead of dividing by zero.
                                        List<Kline> beforeRetest = candles.subList(Math.max(0, retestIndex - 30), Math.min(retestIndex, candles.size()));
                                        double beforeSum = 0.0d;
                                        for (Kline kline : beforeRetest) {
                                            beforeSum += kline.volume;
                                        }
                                        double beforeAverage = beforeRetest.isEmpty() ? 1.0d : beforeSum / beforeRetest.size();
                                        // Uses the last five candles after the retest, or all of
                                        // them if there are fewer.
                                        List<Kline> recent = afterRetest.subList(Math.max(0, afterRetest.size() - 5), afterRetest.size());
                                        double recentSum = 0.0d;
                                        for (Kline kline : recent) {
                                            recentSum += kline.volume;
                                        }
                                        double recentAverage = recentSum / recent.size();
                                        if (beforeAverage > 0.0d) {
                                            // A recent average of 150 against a baseline of 100
                                            // gives a ratio of 1.5.
                                            volumeRatio = Math.round(recentAverage / beforeAverage * 100.0d) / 100.0d;
                                        } else {
                                            volumeRatio = 1.0d;
                                        }
                                        // Sign of the least-squares slope of the recent volumes
                                        int recentCount = recent.size();
                                        double volumeSum = 0.0d;
                                        for (Kline kline : recent) {
                                            volumeSum += kline.volume;
                                        }
                                        double countAsDouble = recentCount;
                                        double meanVolume = volumeSum / countAsDouble;
                                        double denominator = 0.0d;
                                        double numerator = 0.0d;
                                        for (int i = 0; i < recentCount; i++) {
                                            // Offsets are centred at n/2, for example -2.5 to 1.5
                                            // for five bars. Because the volume deviations sum to
                                            // zero, the numerator's sign matches the true slope's
                                            // sign wherever the centre is placed.
                                            double offset = i - countAsDouble / 2.0d;
                                            numerator = (recent.get(i).volume - meanVolume) * offset + numerator;
                                            denominator = Math.pow(offset, 2.0d) + denominator;
                                        }
                                        // Volume counts as rising only with a positive slope and a
                                        // recent-to-baseline ratio of at least 1.1.
                                        volumeRising = (denominator > 0.0d ? numerator / denominator : 0.0d) > 0.0d && volumeRatio >= 1.1d;
                                    } else {
                                        volumeRising = false;
                                        volumeRatio = 1.0d;
                                    }
                                } else {
                                    volumeRising = false;
                                    volumeRatio = 1.0d;
                                }

                                // Swing lows as {index, close, rsi}
                                int swingIndex = Math.max(2, size - 51);
                                ArrayList<double[]> swingLows = new ArrayList<>();
                                // Checks indices from max(2, size-51) up to size-3. Every index
                                // therefore has two closes on each side, and the newest two
                                // candles can never be a swing low.
                                for (; swingIndex < previous; swingIndex++) {
                                    int leftIndex = swingIndex - 2;
                                    double rightValue = Double.MAX_VALUE;
                                    double leftValue = leftIndex >= 0 ? closes[leftIndex] : Double.MAX_VALUE;
                                    int rightIndex = swingIndex + 2;
                                    if (rightIndex < size) {
                                        rightValue = closes[rightIndex];
                                    }
                                    double value = closes[swingIndex];
                                    // A swing low is a close no higher than the two closes on each
                                    // side. Ties are allowed, so a flat stretch can yield several
                                    // neighbouring lows.
                                    if (value <= closes[swingIndex - 1] && value <= closes[swingIndex + 1] && value <= leftValue && value <= rightValue) {
                                        Double rsiValue = rsi[swingIndex];
                                        // Lows with no RSI value are left out, so they can't take
                                        // part in the divergence test.
                                        if (rsiValue != null) {
                                            swingLows.add(new double[]{swingIndex, value, rsiValue.doubleValue()});
                                        }
                                    }
                                }
                                boolean rsiDivergence;
                                if (swingLows.size() < 2) {
                                    rsiDivergence = false;
                                } else {
                                    double[] earlierLow = swingLows.get(swingLows.size() - 2);
                                    double[] laterLow = swingLows.get(swingLows.size() - 1);
                                    // Bullish divergence compares the two newest swing lows. The
                                    // later close may be at most 0.8% higher while its RSI must be
                                    // at least two points higher. For example, closes of 100 and
                                    // 100.5 with RSI 30 and 33 count as divergence.
                                    rsiDivergence = laterLow[1] <= earlierLow[1] * 1.008d && laterLow[2] >= earlierLow[2] + 2.0d;
                                }

                                ReversalInfo reversal = SignalAnalyzer.detectReversalPattern("CALL", candles);
                                Double[] histogram = macd.histogram;
                                Double histogramNow = histogram[last];
                                int earlierIndex = size - 3;
                                // The histogram is compared with the value two bars back, not the
                                // one just before.
                                Double histogramBefore = earlierIndex >= 0 ? histogram[earlierIndex] : null;
                                // A turn means the histogram is rising while still below 0.0001.
                                // Either value being null gives false.
                                boolean macdTurn = histogramNow != null && histogramBefore != null && histogramNow > histogramBefore && histogramNow < 1.0E-4d;
                                boolean macdRising = histogramNow != null && histogramBefore != null && histogramNow.doubleValue() > histogramBefore.doubleValue();
                                boolean emaAbove = ema9Now > ema21Now;
                                int length = ema9.length;
                                int end = length - 1;
                                // Looks for ema9 crossing above ema21 within the last nine bars,
                                // starting no lower than index 1 so that crossIndex-1 is valid.
                                // The loop stops at the first cross it finds.
                                int crossIndex = Math.max(1, length - 9);
                                boolean emaCross;
                                while (true) {
                                    if (crossIndex > end) {
                                        emaCross = false;
                                        break;
                                    }
                                    Double fast = ema9[crossIndex];
                                    if (fast != null && ema21[crossIndex] != null) {
                                        int before = crossIndex - 1;
                                        // A cross needs ema9 strictly above ema21 on this bar and
                                        // at or below it on the bar before, with all four values
                                        // present.
                                        if (ema9[before] != null && ema21[before] != null && fast > ema21[crossIndex] && ema9[before] <= ema21[before]) {
                                            emaCross = true;
                                            break;
                                        }
                                    }
                                    crossIndex++;
                                }

                                // Points per factor: retest is worth 2 and each other factor 1, so
                                // the raw sum can reach 9. The map is also stored on the result as
                                // pts.
                                HashMap<String, Integer> hashMap = new HashMap<>();
                                hashMap.put("sup", priceCluster != null && priceCluster.count >= 2 ? 1 : 0);
                                hashMap.put("ret", retestFound ? 2 : 0);
                                hashMap.put("rally", retestFound && rallyPct >= 0.3d ? 1 : 0);
                                hashMap.put("pb", pullbackOk ? 1 : 0);
                                hashMap.put("vol", volumeRising ? 1 : 0);
                                hashMap.put("div", rsiDivergence ? 1 : 0);
                                // Gives the MACD point when the histogram is rising and still
                                // below 0.0001. This is the same test as macdTurn.
                                hashMap.put("macd", !macdTurn && (!macdRising || histogramNow == null || !(histogramNow.doubleValue() < 1.0E-4d)) ? 0 : 1);
                                // The EMA point needs either ema9 already above ema21 or a recent
                                // cross.
                                hashMap.put("ema", !emaAbove && !emaCross ? 0 : 1);
                                int score = 0;
                                for (Integer num : hashMap.values()) {
                                    score += num.intValue();
                                }
                                String detectStructure = SignalAnalyzer.detectStructure(closes);
                                // The penalties are skipped only in a strong trend: ADX of at
                                // least 28, a DI spread of at least 12, and a strong_bull,
                                // strong_bear or trend regime. Each penalty applies only when the
                                // pullback point was earned. The score can drop below zero here
                                // and is clamped when finalScore is computed.
                                if (!(adx >= 28.0d) || !(Math.abs(diPlus - diMinus) >= 12.0d)
                                        || !classifyRegime.equals("strong_bull") && !classifyRegime.equals("strong_bear") && !classifyRegime.equals("trend")) {
                                    if (btcTrend.equals("bear") && hashMap.get("pb").intValue() > 0) {
                                        score--;
                                    }
                                    if (detectStructure.equals("down") && hashMap.get("pb").intValue() > 0) {
                                        score--;
                                    }
                                    if (!volumeRising && !rsiDivergence && hashMap.get("pb").intValue() > 0) {
                                        score--;
                                    }
                                }
                                // A weak range (ADX below 15) with no reversal pattern loses one
                                // point, floored at zero.
                                if (adx < 15.0d && !reversal.found && classifyRegime.equals("range")) {
                                    score = Math.max(0, score - 1);
                                }
                                double diSpread = Math.abs(diPlus - diMinus);
                                // A strong trend with ADX of at least 35 and a DI spread of at
                                // least 15 earns one point, capped at 8.
                                if (adx >= 35.0d && diSpread >= 15.0d && (classifyRegime.equals("strong_bull") || classifyRegime.equals("strong_bear") || classifyRegime.equals("trend"))) {
                                    score = Math.min(8, score + 1);
                                }
                                // Gives one more point, capped at 8, when the bias is not bear,
                                // ADX is at least 28 and DI+ is more than 1.5× DI-. For example,
                                // DI+ 30 against DI- 18 passes because 30 > 27. The result is
                                // never below 0.
                                int finalScore = Math.max(0,
                                        !btcTrend.equals("bear") && adx >= 28.0d && diPlus > diMinus * 1.5d
                                        ? Math.min(8, score + 1) : score);

                                double entry = closes[last];
                                // The fallback stop is 0.4% below entry for prices under 0.1 and
                                // 0.3% below it otherwise.
                                double stopPct = entry < 0.1d ? 0.004d : 0.003d;
                                double stopLoss;
                                // With a support zone, the stop sits 0.3% under the zone bottom.
                                if (priceCluster != null) {
                                    stopLoss = priceCluster.low * 0.997d;
                                } else {
                                    stopLoss = (1.0d - stopPct) * entry;
                                }
                                double stopDistance = entry - stopLoss;
                                // The zone stop is replaced when it is not below entry or is more
                                // than 0.8% away. For example, with entry 100 and a zone bottom of
                                // 98, the zone stop is 97.706, which is 2.3% away, so the stop
                                // becomes 99.7.
                                if (stopDistance <= 0.0d || stopDistance / entry > 0.008d) {
                                    stopLoss = (1.0d - stopPct) * entry;
                                }
                                double risk = entry - stopLoss;
                                AnalyzeResult.RR rr;
                                if (!(risk <= 0.0d)) {
                                    // The expected move is the rally-high percent, or 5 when that
                                    // is zero, and never less than 0.8. For example, 0.5 becomes
                                    // 0.8.
                                    double move = Math.max(rallyHighPct != 0.0d ? rallyHighPct : 5.0d, 0.8d);
                                    // Resistance candidates are highs from the last 120 candles
                                    // that are more than 0.2% above entry.
                                    int highIndex = Math.max(0, candles.size() - 120);
                                    ArrayList<Double> highs = new ArrayList<>();
                                    for (; highIndex < candles.size(); highIndex++) {
                                        double high = candles.get(highIndex).high;
                                        if (high > 1.002d * entry) {
                                            highs.add(Double.valueOf(high));
                                        }
                                    }
                                    highs.sort(new PriceComparator(2));
                                    Iterator<Double> iterator = highs.iterator();
                                    // Candidates are tried in PriceComparator(2) order. Each one
                                    // starts a band up to 1.4% above it. The first band holding at
                                    // least two highs whose average exceeds 1.002× entry becomes
                                    // tp1, rounded to eight decimals. For entry 100 and highs of
                                    // 101, 101.5 and 105, the band from 101 holds 101 and 101.5,
                                    // so tp1 is 101.25.
                                    while (true) {
                                        Double target;
                                        if (iterator.hasNext()) {
                                            double base = iterator.next();
                                            double top = 1.014d * base;
                                            ArrayList<Double> members = new ArrayList<>();
                                            for (Double value : highs) {
                                                double price = value;
                                                if (price >= base && price <= top) {
                                                    members.add(value);
                                                }
                                            }
                                            if (members.size() < 2) {
                                                continue;
                                            }
                                            double sum = 0.0d;
                                            for (Double value : members) {
                                                sum = value + sum;
                                            }
                                            double average = sum / members.size();
                                            if (!(average > entry * 1.002d)) {
                                                continue;
                                            }
                                            target = Math.round(average * 1.0E8d) / 1.0E8d;
                                        } else {
                                            // Running out of candidates leaves target null, which
                                            // sends it to the move-based fallback just below.
                                            target = null;
                                        }
                                        if (target == null || target <= entry) {
                                            // Without a resistance band, tp1 is entry × (1 +
                                            // move/100). For example, entry 100 and move 2 give
                                            // 102.
                                            target = (move * 1.0d / 100.0d + 1.0d) * entry;
                                        }
                                        // tp2 is 1.5× the move above entry. If that is not above
                                        // tp1, it becomes 2× the move instead. With entry 100,
                                        // move 2 and tp1 101.25, tp2 stays at 103.
                                        double secondTarget = (1.5d * move / 100.0d + 1.0d) * entry;
                                        if (secondTarget <= target) {
                                            secondTarget = (move * 2.0d / 100.0d + 1.0d) * entry;
                                        }
                                        double reward = target - entry;
                                        if (reward <= 0.0d) {
                                            rr = null;
                                            break;
                                        }
                                        // The reward-to-risk ratio is capped at 3.
                                        double maxRr = Math.min(4.0d, 3.0d);
                                        rr = new AnalyzeResult.RR();
                                        rr.sl = stopLoss;
                                        rr.tp1 = target;
                                        rr.tp2 = secondTarget;
                                        // For entry 100, stop 99.7 and tp1 101.25, the ratio is
                                        // 1.25/0.3, about 4.2, which is capped to 3.0. riskPct is
                                        // 0.3.
                                        rr.rr = Math.min(Math.round(reward / risk * 10.0d) / 10.0d, maxRr);
                                        rr.riskPct = Math.round(risk / entry * 100.0d * 100.0d) / 100.0d;
                                        break;
                                    }
                                } else {
                                    rr = null;
                                }
                                // When no level set could be built, a wide fallback is used: a
                                // stop 3% below the close, tp1 at 0.625× the rally-high percent
                                // and tp2 at the full percent. With the default of 5, tp1 is
                                // +3.125% against a 3% risk, giving a ratio of 1.0. rallyHighPct
                                // itself is changed to 5 here.
                                if (rr == null) {
                                    double close = closes[last];
                                    double fallbackStop = 0.97d * close;
                                    double fallbackRisk = close - fallbackStop;
                                    if (rallyHighPct == 0.0d) {
                                        rallyHighPct = 5.0d;
                                    }
                                    double fallbackTarget = (0.625d * rallyHighPct / 100.0d + 1.0d) * close;
                                    double fallbackRr;
                                    if (fallbackRisk > 0.0d) {
                                        fallbackRr = Math.round((fallbackTarget - close) / fallbackRisk * 10.0d) / 10.0d;
                                    } else {
                                        fallbackRr = 0.0d;
                                    }
                                    if (fallbackRr > 0.0d) {
                                        rr = new AnalyzeResult.RR();
                                        rr.sl = fallbackStop;
                                        rr.tp1 = fallbackTarget;
                                        rr.tp2 = closes[last] * (rallyHighPct / 100.0d + 1.0d);
                                        rr.rr = fallbackRr;
                                        rr.riskPct = 3.0d;
                                    }
                                }
                                // The high-volatility discard is checked only after all scoring
                                // and levels have been computed. A normalised ATR above 0.0042
                                // throws them all away.
                                double atrNorm = SignalAnalyzer.computeAtrNorm(candles);
                                // atrRef is the 50-period ATR as a fraction of the last close. A
                                // zero close is treated as 1 to avoid dividing by zero.
                                double atrRef = SignalAnalyzer.computeAtr(50, candles) / (closes[last] != 0.0d ? closes[last] : 1.0d);
                                if (atrNorm > 0.0042d) {
                                    analyzeResult = AnalyzeResult.discardedResult("ATR alto demais (mercado acelerado)");
                                } else {
                                    analyzeResult = new AnalyzeResult();
                                    analyzeResult.sym = symbol;
                                    analyzeResult.price = closes[last];
                                    analyzeResult.score = finalScore;
                                    analyzeResult.pts = hashMap;
                                    analyzeResult.rr = rr;
                                    analyzeResult.tipo = "CALL";
                                    analyzeResult.pbRetrace = pullbackRetrace;
                                    analyzeResult.volRising = volumeRising;
                                    // The ratio is already rounded to two decimals, so rounding
                                    // again leaves it unchanged.
                                    analyzeResult.volRatio = Math.round(volumeRatio * 100.0d) / 100.0d;
                                    analyzeResult.rsiDiv = rsiDivergence;
                                    analyzeResult.macdTurn = macdTurn;
                                    analyzeResult.emaAligned = emaAbove || emaCross;
                                    analyzeResult.reversalType = (String) reversal.type;
                                    analyzeResult.reversalStrength = reversal.strength;
                                    analyzeResult.reversalFound = reversal.found;
                                    analyzeResult.atrNorm = atrNorm;
                                    analyzeResult.atrRef = atrRef;
                                    analyzeResult.btcTrend = btcTrend;
                                    analyzeResult.structure = detectStructure;
                                    Double rsiNow = rsi[last];
                                    // RSI is rounded to one decimal and stays null when the last
                                    // bar has no RSI value.
                                    analyzeResult.rsiNow = rsiNow != null
                                            ? Double.valueOf(Math.round(rsiNow.doubleValue() * 10.0d) / 10.0d)
                                            : null;
                                    analyzeResult.regime = classifyRegime;
                                    analyzeResult.atrRatio = atrRatio;
                                    analyzeResult.adx = adx;
                                    analyzeResult.diPlus = diPlus;
                                    analyzeResult.diMinus = diMinus;
                                    analyzeResult.ema50slope = emaSlope;
                                }
                            } else {
                                analyzeResult = AnalyzeResult.discardedResult("confirma\u00e7\u00e3o de entrada falhou");
                            }
                        }
                    }
                }
                // The PUT side is analysed on the same candles, symbol and bias for every response
                // that passes the 50-candle check, whatever happened to the CALL result.
                AnalyzeResult putResult = SignalAnalyzer.analyzeSignal(symbol, candles, btcTrend);
                // Both results go through scoreResult before their discarded, qualifies and
                // finalScore fields are read below.
                SignalAnalyzer.scoreResult(analyzeResult);
                SignalAnalyzer.scoreResult(putResult);
                boolean callQualifies = analyzeResult != null && !analyzeResult.discarded && analyzeResult.qualifies;
                boolean putQualifies = putResult != null && !putResult.discarded && putResult.qualifies;
                String setup;
                // When both sides qualify, CALL wins ties and PUT needs a strictly higher
                // finalScore. When neither qualifies, the setup is NO_TRADE.
                if (callQualifies && putQualifies) {
                    if (analyzeResult.finalScore < putResult.finalScore) {
                        setup = "PUT";
                    } else {
                        setup = "CALL";
                    }
                } else if (!callQualifies) {
                    if (putQualifies) {
                        setup = "PUT";
                    } else {
                        setup = "NO_TRADE";
                    }
                } else {
                    setup = "CALL";
                }
                ScanResult scan = new ScanResult();
                scan.sym = symbol;
                scan.btcTrend = btcTrend;
                scan.setup = setup;
                scan.call = analyzeResult;
                scan.put = putResult;
                // 0 is View.VISIBLE. The panel is shown for every setup, including NO_TRADE.
                dcaScanFragment.resultPanel.setVisibility(0);
                dcaScanFragment.scoreText.setText(scan.sym);
                AnalyzeResult chosen;
                if ("CALL".equals(scan.setup)) {
                    chosen = scan.call;
                } else if ("PUT".equals(scan.setup)) {
                    chosen = scan.put;
                } else {
                    // For NO_TRADE, the result to display is still the better non-discarded side,
                    // with CALL winning ties. It becomes null only when both sides were discarded
                    // or missing.
                    chosen = scan.call;
                    boolean callValid = chosen != null && !chosen.discarded;
                    AnalyzeResult put = scan.put;
                    boolean putValid = put != null && !put.discarded;
                    if (callValid && putValid) {
                        if (chosen.finalScore < put.finalScore) {
                            chosen = put;
                        }
                    } else if (!callValid) {
                        if (putValid) {
                            chosen = put;
                        } else {
                            chosen = null;
                        }
                    }
                }
                // Shows NO_TRADE as "NO TRADE". CALL and PUT are shown as they are.
                dcaScanFragment.trendText.setText(scan.setup.replace("_", " "));
                int background;
                int textColor;
                if ("CALL".equals(scan.setup)) {
                    // Each setup has its own pair of drawable and colour resources, given here as
                    // raw resource ids.
                    background = 2131165308;
                    textColor = 2131034900;
                } else if ("PUT".equals(scan.setup)) {
                    background = 2131165305;
                    textColor = 2131034216;
                } else {
                    background = 2131165306;
                    textColor = 2131034894;
                }
                dcaScanFragment.trendText.setBackgroundResource(background);
                dcaScanFragment.trendText.setTextColor(dcaScanFragment.getResources().getColor(textColor));
                // The chosen result is stored on the fragment even under NO_TRADE, and it can be
                // null.
                dcaScanFragment.analyzeResult = chosen;
                // Price, tp1 and stop are shown only when the chosen result has a level set.
                // Otherwise a no-levels message appears and the detail panel is hidden (visibility
                // 8).
                if (chosen != null && chosen.rr != null) {
                    dcaScanFragment.riskText.setText(dcaScanFragment.getString(R.string.scan_levels_format, PriceFormat.formatPrice(chosen.price), PriceFormat.formatPrice(chosen.rr.tp1), PriceFormat.formatPrice(chosen.rr.sl)));
                    dcaScanFragment.detailPanel.setVisibility(0);
                } else {
                    dcaScanFragment.riskText.setText(dcaScanFragment.getString(R.string.scan_no_levels));
                    dcaScanFragment.detailPanel.setVisibility(8);
                }
                return;
        }
    }
}
