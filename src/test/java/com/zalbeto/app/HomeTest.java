/*
 * Robolectric tests of the home screen in a real MainActivity held by an ActivityController.
 * openHome waits until the chart, price, stats and BTC bias have all loaded. The tests check the
 * guest view locked to BTC, a logged-in symbol switch and favourite toggle, and the pull and
 * failed-price refreshes. They also check that timed refreshers exist only while resumed, and
 * unit-test CandleUtils.parseKlines.
 */
package com.zalbeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.zalbeto.app.model.Kline;
import com.zalbeto.app.ui.HomeFragment;
import com.zalbeto.app.ui.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.analysis.PriceFormat;
import util.CandleUtils;

public class HomeTest extends StubbedAppTest {

    private ActivityController<MainActivity> controller;

    /** Starts MainActivity and waits until the Home fragment shows its chart, price and stats. */
    private HomeFragment openHome() {
        // setup() runs the activity through create, start and resume. The controller is kept so a
        // test can pause it later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // All four conditions are needed because chart, price, stats and bias each arrive from
        // separate requests.
        waitFor(() -> home.candleChart.getData() != null && home.lastUpdate != 0
                && !text(home, 2131231309).equals("--") && text(home, 2131231313).equals("bull"));
        return home;
    }

    private static String text(HomeFragment home, int id) {
        return ((TextView) home.requireView().findViewById(id)).getText().toString();
    }

    private String lastClose(String pair) {
        List<String[]> rows = market.candles.get(pair);
        // The expected price is the stub CSV's last close (column 4), formatted with the app's own
        // PriceFormat so both strings match.
        return PriceFormat.formatPrice(Double.parseDouble(rows.get(rows.size() - 1)[4]));
    }

    @Test
    public void guestHomeShowsBtcChartPriceStatsAndTrend() {
        HomeFragment home = openHome();
        CandleStickChart chart = home.requireView().findViewById(2131230854);
        assertEquals(100, chart.getData().getEntryCount());
        assertEquals(lastClose("BTCUSDT"), text(home, 2131231312));
        assertEquals("atualizado agora", text(home, 2131231316));
        assertEquals("C", text(home, 2131231309));
        // The stats are 30 wins and 15 losses: 30/45 = 66.7%, 45 in all.
        assertEquals("66.7%", text(home, 2131231306));
        assertTrue(text(home, 2131231308).startsWith("45 "));
        assertEquals("30", text(home, 2131231317));
        assertEquals("15", text(home, 2131231310));
        assertEquals("6", text(home, 2131231314));
        assertEquals("bull", text(home, 2131231313));

        Spinner spinner = home.requireView().findViewById(2131231186);
        // A guest's spinner is disabled with BTC as its only entry, and the login hint is shown.
        assertFalse(spinner.isEnabled());
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("BTC", spinner.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, home.requireView().findViewById(2131231311).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsChartAndPrice() throws Exception {
        HomeFragment home = openHome();
        // Chart and price are blanked first, so only the refresh can make the waits below pass.
        home.candleChart.setData(null);
        home.priceText.setText("--");
        pull(home.refreshLayout);
        waitFor(() -> home.candleChart.getData() != null && !home.refreshLayout.isRefreshing());
        waitFor(() -> lastClose("BTCUSDT").equals(text(home, 2131231312)));
    }

    @Test
    public void loggedInUserSwitchesToEthAndTogglesFavourite() {
        logIn("trader", "user");
        HomeFragment home = openHome();
        Spinner spinner = home.requireView().findViewById(2131231186);
        assertTrue(spinner.isEnabled());
        assertEquals(5, spinner.getAdapter().getCount());
        assertEquals(View.GONE, home.requireView().findViewById(2131231311).getVisibility());

        spinner.setSelection(1);
        String ethPrice = lastClose("ETHUSDT");
        waitFor(() -> text(home, 2131231312).equals(ethPrice)
                && home.candleChart.getData().getDataSetByIndex(0).label.equals("ETH/USDT"));
        assertEquals(100, home.candleChart.getData().getEntryCount());

        View star = home.requireView().findViewById(2131230833);
        star.performClick();
        assertEquals(Set.of("ETH"), favourites());
        star.performClick();
        // A second press removes the symbol, leaving an empty set under "symbols" rather than a
        // missing key.
        assertEquals(Set.of(), favourites());
    }

    private static Set<String> favourites() {
        return context().getSharedPreferences("favorites", Context.MODE_PRIVATE).getStringSet("symbols", null);
    }

    @Test
    public void failedPriceRefreshShowsTimeWithoutConnection() {
        HomeFragment home = openHome();
        market.stop();
        // The price load is called directly after the market server stops, so it must fail. The
        // status then reads as time without connection instead of "atualizado agora".
        home.loadPrices();
        waitFor(() -> text(home, 2131231316).startsWith("sem conexão há"));
    }

    @Test
    public void timedRefreshRunsOnlyWhileVisible() {
        HomeFragment home = openHome();
        assertTrue(home.refreshHandler.hasCallbacks(home.klineRefresher));
        assertTrue(home.refreshHandler.hasCallbacks(home.priceRefresher));
        // Pausing removes both refreshers from the handler, so no timed loads run while the screen
        // is hidden.
        controller.pause();
        assertFalse(home.refreshHandler.hasCallbacks(home.klineRefresher));
        assertFalse(home.refreshHandler.hasCallbacks(home.priceRefresher));
    }

    @Test
    public void parseKlinesReadsDoublesAndStringsAndSkipsMalformedRows() {
        // The rows are string numbers, Double numbers, a row of only three fields, a non-numeric
        // open ("x", whose NumberFormatException is caught) and a non-list entry. Only the first
        // two survive.
        List<Object> rows = Arrays.asList(
                Arrays.asList(1.7e12, "1.5", "2.5", "1.0", "2.0", "10"),
                Arrays.asList(1.7e12, 3.0, 4.0, 2.5, 3.5, 20.0),
                Arrays.asList(1.7e12, "1.5", "2.5"),
                Arrays.asList(1.7e12, "x", "2.5", "1.0", "2.0", "10"),
                "not a row");
        List<Kline> klines = CandleUtils.parseKlines(rows);
        assertEquals(2, klines.size());
        Kline a = klines.get(0), b = klines.get(1);
        assertEquals(1.5, a.open, 0);
        assertEquals(2.5, a.high, 0);
        assertEquals(1.0, a.low, 0);
        assertEquals(2.0, a.close, 0);
        assertEquals(10.0, a.volume, 0);
        // The second row's values were Doubles, read through Number.doubleValue rather than
        // parsed.
        assertEquals(3.5, b.close, 0);
        assertEquals(20.0, b.volume, 0);
    }
}
