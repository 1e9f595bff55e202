/*
 * A market dashboard: candlestick chart, price and range figures, a symbol spinner and a favorite
 * star. onViewCreated binds views and limits the spinner to BTC when logged out. It then styles
 * the chart and starts kline, price, stats and pending-signal requests, all answered by
 * HomeResponseCallback instances told apart by an integer. Both market loads build a pair name by
 * uppercasing selectedSymbol and adding USDT. onResume posts the two PeriodicRefresh runnables on
 * a main-looper handler, and onPause removes them, so refreshes run only while the screen is
 * resumed.
 */
package com.zalbeto.app.ui;

import app.actions.ActionCallback;

import app.fragments.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analysis.SupportedSymbols;

import app.network.ApiClient;
import app.network.BaseComponent;
import app.network.SecurePrefs;

import app.scan.ButtonClickListener;
import app.scan.HomeResponseCallback;
import app.scan.PeriodicRefresh;
import app.scan.SymbolSelectionListener;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.HashSet;
import java.util.Set;

public class HomeFragment extends BaseFragment {

    public static final int defaultLevelUnused;
    public SwipeRefreshLayout refreshLayout;
    public CandleStickChart candleChart;
    public ProgressBar loadingBar;

    public TextView priceText;
    public TextView changeText;
    public TextView volumeText;

    public TextView highText, lowText, openText, closeText;
    public TextView askText, bidText, spreadText;
    public Spinner symbolSpinner;

    public ImageButton favoriteButton;
    /**
     * Holds the base asset only; the loaders add the quote suffix.
     */
    public String selectedSymbol = "BTC";
    public long lastUpdate = 0;
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());

    /**
     * Two instances of one runnable type, told apart by 0 and 1, posted in onResume with different
     * delays.
     */
    public final PeriodicRefresh klineRefresher = new PeriodicRefresh(this, 0);
    public final PeriodicRefresh priceRefresher = new PeriodicRefresh(this, 1);

    static {
        defaultLevelUnused = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131427378, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        refreshLayout = view.findViewById(2131231209);
        symbolSpinner = view.findViewById(2131231186);
        favoriteButton = view.findViewById(2131230833);
        priceText = view.findViewById(2131231312);
        changeText = view.findViewById(2131231316);
        volumeText = view.findViewById(2131231315);
        candleChart = view.findViewById(2131230854);
        loadingBar = view.findViewById(2131231123);

        View statsPanel = view.findViewById(2131230969);
        highText = statsPanel.findViewById(2131231309);
        lowText = statsPanel.findViewById(2131231306);
        openText = statsPanel.findViewById(2131231308);
        closeText = statsPanel.findViewById(2131231313);
        askText = statsPanel.findViewById(2131231317);
        bidText = statsPanel.findViewById(2131231310);
        spreadText = statsPanel.findViewById(2131231314);

        TextView freeContactsChip = view.findViewById(2131231307);
        freeContactsChip.setText("v5.7");
        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences prefs = SecurePrefs.createEncryptedPrefs(applicationContext, "callapp_session_enc");
        boolean isLoggedIn;
        try {
            isLoggedIn = prefs.getBoolean("logged_in", false);
        } catch (Throwable e) {
            applicationContext.deleteSharedPreferences("callapp_session_enc");
            isLoggedIn = false;
        }

        TextView loginHint = (TextView) requireView().findViewById(2131231311);
        String[] symbols;

        // Logged-out sessions get a one-entry list and a disabled spinner. selectedSymbol is
        // forced to BTC so the loads match the only choice.
        if (isLoggedIn) {
            symbols = SupportedSymbols.symbols;
            loginHint.setVisibility(View.GONE);
            symbolSpinner.setEnabled(true);
        } else {
            symbols = new String[]{"BTC"};
            selectedSymbol = "BTC";
            loginHint.setVisibility(View.VISIBLE);
            symbolSpinner.setEnabled(false);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), 2131427448, symbols);
        adapter.setDropDownViewResource(2131427447);
        symbolSpinner.setAdapter(adapter);
        // Matches case-insensitively; if selectedSymbol is not in the array, index 0 stays
        // selected.
        int defaultIdx = 0;
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i].equalsIgnoreCase(selectedSymbol)) { defaultIdx = i; break; }
        }
        symbolSpinner.setSelection(defaultIdx);
        // The listener gets the same array the adapter shows, so positions map to the right
        // symbol.
        symbolSpinner.setOnItemSelectedListener(new SymbolSelectionListener(this, symbols));
        favoriteButton.setOnClickListener(new ButtonClickListener(this, 1));
        updateFavoriteIcon();

        // Configurar cores e legenda do gráfico
        candleChart.getDescription().setEnabled(false);
        candleChart.getLegend().setEnabled(false);
        candleChart.setDrawGridBackground(false);
        candleChart.setDragEnabled(true);
        candleChart.setScaleEnabled(true);
        candleChart.setPinchZoom(true);
        candleChart.setNoDataText("");
        candleChart.setExtraBottomOffset(4f);
        XAxis xAxis = candleChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // ARGB values with full alpha; the chart background below uses alpha 0, which is fully
        // transparent.
        xAxis.setTextColor(0xFF8B98A9);
        // X labels are hidden, so candles are drawn without time labels.
        xAxis.setDrawLabels(false);
        YAxis leftAxis = candleChart.getAxisLeft();
        leftAxis.setTextColor(0xFF8B98A9);
        leftAxis.setGridColor(0xFF232B38);
        leftAxis.setDrawZeroLine(false);
        candleChart.getAxisRight().setEnabled(false);
        candleChart.setBackgroundColor(0x00000000);

        refreshLayout.setColorSchemeResources(2131034139);
        refreshLayout.setOnRefreshListener(new ActionCallback(this, 3));

        // true shows the loading bar for the first chart load.
        loadKlines(true);
        loadPrices();
        ApiClient.getInstance(requireContext()).api.getReliabilityStats("get_reliability_stats").enqueue(new HomeResponseCallback(this, 2));
        ApiClient.getInstance(requireContext()).api.getPendingSignals("get_pending_signals").enqueue(new HomeResponseCallback(this, 3));
    }

    public final void loadKlines(boolean showLoading) {
        if (showLoading) loadingBar.setVisibility(View.VISIBLE);

        // "btc" becomes "BTCUSDT"; the request asks for 100 candles at the "5m" interval.
        String klinesSymbol = selectedSymbol.toUpperCase() + "USDT";

        BaseComponent.getMarketApi().getKlines(klinesSymbol, "5m", 100).enqueue(new HomeResponseCallback(this, 0));
    }

    public final void loadPrices() {

        String priceSymbol = selectedSymbol.toUpperCase() + "USDT";

        // The symbol goes in as a one-element JSON array string, so BTC is sent as ["BTCUSDT"].
        BaseComponent.getMarketApi().getPrices("[\"" + priceSymbol + "\"]").enqueue(new HomeResponseCallback(this, 1));
    }

    public final void updateFavoriteIcon() {
        Context ctx = requireContext();
        String symbol = selectedSymbol;
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // The returned set is copied, because a set from getStringSet must not be modified.
        Set<String> favorites = new HashSet<>(prefs.getStringSet("symbols", new HashSet<String>()));
        // Compares the uppercased symbol, so a favorite matches only if it was stored in upper
        // case.
        boolean isFav = favorites.contains(symbol.toUpperCase());
        favoriteButton.setImageResource(isFav ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first kline refresh fires 8 s after resume and the first price refresh 30 s after;
        // any repeating is up to PeriodicRefresh.
        refreshHandler.postDelayed(klineRefresher, 8000);

        refreshHandler.postDelayed(priceRefresher, 30000);

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with onResume: without these removals, pausing and resuming would leave extra
        // queued refreshes.
        refreshHandler.removeCallbacks(klineRefresher);
        refreshHandler.removeCallbacks(priceRefresher);
    }
}
