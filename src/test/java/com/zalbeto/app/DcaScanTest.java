/*
 * Robolectric tests of the DCA scan tab. A private MarketServer serves copied stub files plus
 * synthetic ETH and XRP candles from a temp folder. The tests drive the symbol spinner and analyse
 * button to check the guest daily quota, logged-in unlimited use and BTC-bias outcomes. They also
 * call ScanQuota and SignalAnalyzer directly to check the daily reset, the dead-market ATR cut and
 * final-score thresholds.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalbeto.app.model.AnalyzeResult;
import com.zalbeto.app.model.Kline;
import com.zalbeto.app.ui.DcaScanFragment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.analysis.SignalAnalyzer;
import app.quota.ScanQuota;
import stubs.MarketServer;
import util.CandleUtils;

public class DcaScanTest extends StubbedAppTest {

    private DcaScanFragment scan;

    /**
     * 5m candles at about 100: a flat range whose highs form the resistance (volume 100), a 0.8%
     * drop on volume 300, a 60% rebound and a turn down. That is a qualifying PUT in a strong_bear
     * regime (so the CALL side is discarded) under a bear or neutral BTC bias, but not under bull.
     */
    private static List<String> putSetup(int count) {
        // Rows are "time,open,high,low,close,volume" strings, 300000 ms (5 min) apart. Each open
        // is the previous close, and high and low sit 0.05 beyond the body.
        List<String> rows = new ArrayList<>();
        double c = 100;
        for (int i = 0; i < count; i++) {
            double o = c;
            // Phases by index: 0–139 flat at volume 100, 140–169 the drop at 300, 170–193 the
            // rebound at 120, and 194 on the turn down at 200.
            int v = i < 140 ? 100 : i < 170 ? 300 : i < 194 ? 120 : 200;
            // The drop ends at 99.2, and the rebound adds 0.48, which is 60% of 0.8, to reach
            // 99.68. The last phase falls 0.05 per candle, so at count 200 the final close is
            // 99.68 − 0.3 = 99.38.
            c = i < 140 ? 100 + 0.15 * Math.sin(i * 0.7) : i < 170 ? 100 - 0.8 * (i - 139) / 30
                    : i < 194 ? 99.2 + 0.48 * (i - 169) / 24 : 99.68 - 0.3 * (i - 193) / 6;
            rows.add(String.format(Locale.US, "%d,%.4f,%.4f,%.4f,%.4f,%d", 1717200000000L + i * 300000L,
                    o, Math.max(o, c) + 0.05, Math.min(o, c) - 0.05, c, v));
        }
        return rows;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves the stub data with ETHUSDT replaced by putSetup and XRPUSDT cut to 40 candles. */
    @Before
    public void startOwnMarket() throws Exception {
        // Only these stub files are copied, and the ETH and XRP files are written from putSetup,
        // so the new server sees the stub data except for those two pairs.
        Path dir = tmp.newFolder("dcascan").toPath();
        Files.createDirectories(dir.resolve("klines"));
        for (String f : new String[]{"users.json", "signals.json", "market.json", "klines/BTCUSDT.csv"}) {
            Files.copy(DATA.resolve(f), dir.resolve(f));
        }
        Files.write(dir.resolve("klines/ETHUSDT.csv"), putSetup(200));
        Files.write(dir.resolve("klines/XRPUSDT.csv"), putSetup(40));
        market.stop();
        // Port 0 takes any free port. The property then points the market base URL at this server
        // instead of the one StubbedAppTest started.
        market = new MarketServer(dir).start(0);
        System.setProperty("market.base.url", market.baseUrl());
    }

    private void openTab(String bias) {
        scan = openTab(R.id.tabPending);
        // The wait covers the BTC bias load, so later analyses run under the expected bias.
        waitFor(() -> bias.equals(scan.marketBias));
    }

    private void analyze(int symbolIndex) {
        ((Spinner) main.findViewById(2131231185)).setSelection(symbolIndex);
        waitFor(() -> true);
        // Toasts are cleared so a toast from an earlier step cannot satisfy the checks after this
        // click.
        ShadowToast.reset();
        main.findViewById(2131230829).performClick();
        // The button is disabled while an analysis runs, so its re-enabling marks the end of the
        // run.
        waitFor(() -> main.findViewById(2131230829).isEnabled());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void guestAnalysesEthAsPutThenRunsOutOfCredits() {
        // Changing the stub api's market object sets the BTC trend the tab will load.
        api.market.addProperty("btc_trend", "bear");
        openTab("bear");
        main.findViewById(2131230830).performClick();
        assertEquals(View.VISIBLE, main.findViewById(2131230888).getVisibility());
        main.findViewById(2131230830).performClick();
        assertEquals(View.GONE, main.findViewById(2131230888).getVisibility());
        main.findViewById(2131230832).performClick();
        assertEquals("3 levels", text(2131231284));
        main.findViewById(2131230831).performClick();
        assertEquals("4 levels", text(2131231284));
        assertEquals("2 of 2 free analyses left today", text(2131231287));

        analyze(1);
        assertEquals("ETH", scan.selectedSymbol);
        assertEquals("PUT", text(2131231288));
        // The entry is putSetup's last close, 99.38.
        assertEquals("Entry 99.3800 · TP 98.7122 · SL 99.7775", text(2131231282));
        assertEquals("1 of 2 free analyses left today", text(2131231287));

        analyze(4);
        // The 40-candle series holds only the flat phase. Even this refused analysis consumes a
        // credit (1 → 0).
        assertEquals("Not enough candles for the analysis.", ShadowToast.getTextOfLatestToast());
        assertEquals("0 of 2 free analyses left today", text(2131231287));

        // The third one is refused before any request: with the market down, the toast is the
        // quota one, not the network one.
        market.stop();
        analyze(1);
        assertEquals("Daily analysis limit reached. Log in to continue.", ShadowToast.getTextOfLatestToast());
        // The result view stays GONE when the quota refuses.
        assertEquals(View.GONE, main.findViewById(2131231122).getVisibility());
    }

    @Test
    public void loggedInUserHasNoLimitAndBullBiasGivesNoTrade() {
        SharedPreferences limits = context().getSharedPreferences("daily_limits", 0);
        // Today's count is already at the guest limit. After logging in the analysis still runs,
        // and the count stays at 2, so logged-in use is not counted.
        limits.edit().putString("dca_scan_analyze_date", CandleUtils.today()).putInt("dca_scan_analyze_count", 2).commit();
        logIn("trader", "user");
        // Nothing sets btc_trend here, so the stub data's own trend, bull, applies, and putSetup's
        // PUT is turned down.
        openTab("bull");
        assertEquals("Unlimited analyses", text(2131231287));
        analyze(1);
        assertEquals("NO TRADE", text(2131231288));
        assertEquals(2, ScanQuota.getUsedCount(context()));

        market.stop();
        analyze(1);
        assertEquals("Could not load the candles. Check your connection.", ShadowToast.getTextOfLatestToast());
        // After a network failure the button is re-enabled, so the user can retry.
        assertTrue(main.findViewById(2131230829).isEnabled());
    }

    @Test
    public void quotaRestartsDailyAndAnalysisThresholds() {
        SharedPreferences limits = context().getSharedPreferences("daily_limits", 0);
        limits.edit().putString("dca_scan_analyze_date", "2000-01-01").putInt("dca_scan_analyze_count", 5).commit();
        // A stored date other than today reads as 0 used. The same count under today's date reads
        // back as stored.
        assertEquals(0, ScanQuota.getUsedCount(context()));
        limits.edit().putString("dca_scan_analyze_date", CandleUtils.today()).commit();
        assertEquals(5, ScanQuota.getUsedCount(context()));

        // ATR of 0.05 at price 100 (0.0005) is a dead market unless BTC is bull (minimum 0.0004).
        ArrayList<Kline> flat = new ArrayList<>();
        // Each candle spans 0.05 from low to high with open equal to close, so ATR is 0.05 over 60
        // candles.
        for (int i = 0; i < 60; i++) {
            Kline k = new Kline();
            k.open = k.close = 100;
            k.high = 100.025;
            k.low = 99.975;
            flat.add(k);
        }
        String dead = "mercado morto (ATR baixo demais)";
        assertEquals(dead, SignalAnalyzer.analyzeSignal("ETH", flat, "neutral").reason);
        assertFalse(dead.equals(SignalAnalyzer.analyzeSignal("ETH", flat, "bull").reason));

        // Raw score 7 with no extras gives a final score of 64: enough outside "range" (62),
        // short of the 65 that "range" asks for; a raw score under 6 never qualifies.
        AnalyzeResult r = bare(7, "range_bear");
        SignalAnalyzer.scoreResult(r);
        assertEquals(64, r.finalScore);
        assertTrue(r.qualifies);
        r = bare(7, "range");
        SignalAnalyzer.scoreResult(r);
        assertEquals(64, r.finalScore);
        assertFalse(r.qualifies);
        r = bare(5, "range_bear");
        r.macdTurn = r.emaAligned = r.volRising = true;
        r.volRatio = 3;
        r.adx = 40;
        r.ema50slope = 0.1;
        r.rr = new AnalyzeResult.RR();
        r.rr.rr = 2.5;
        SignalAnalyzer.scoreResult(r);
        // Every extra together lifts the final score to 66, above both thresholds, yet qualifies
        // stays false. This shows the raw-score floor is checked apart from the final score.
        assertEquals(66, r.finalScore);
        assertFalse(r.qualifies);

        // An EMA50 slope of 0.1% is within twice a 0.3% ATR and costs nothing; 1% is overextended.
        r = bare(7, "range_bear");
        r.ema50slope = 0.1;
        r.atrNorm = 0.003;
        SignalAnalyzer.scoreResult(r);
        assertEquals(64, r.finalScore);
        r.ema50slope = 1.0;
        SignalAnalyzer.scoreResult(r);
        // 1.0% exceeds 2 × 0.3% = 0.6%, and the penalty takes 4 points: 64 → 60.
        assertEquals(60, r.finalScore);
    }

    /**
     * Builds a PUT result under a neutral BTC trend with an empty pts map rather than null. Every
     * other field is left at its default, so only the fields a test sets change the score.
     */
    private static AnalyzeResult bare(int score, String regime) {
        AnalyzeResult r = new AnalyzeResult();
        r.tipo = "PUT";
        r.score = score;
        r.regime = regime;
        r.btcTrend = "neutral";
        r.pts = new HashMap<>();
        return r;
    }
}
