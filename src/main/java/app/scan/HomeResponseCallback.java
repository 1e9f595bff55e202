/*
 * Every success branch checks isAdded before writing to the home fragment's views. The one
 * exception is the candle branch, which first hides the loading bar and stops the refresh spinner,
 * so they clear even after the fragment detaches. The price branch stores lastUpdate on success,
 * and the price failure branch reads it to report how many seconds the shown price is stale.
 * Failures of the stats and trend calls change nothing on screen.
 */
package app.scan;

import android.graphics.Paint;

import com.zalbeto.app.R;
import com.zalbeto.app.model.Kline;
import com.zalbeto.app.model.PendingSignalsResponse;
import com.zalbeto.app.model.ReliabilityStats;
import com.zalbeto.app.model.TickerPrice;
import com.zalbeto.app.ui.HomeFragment;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;

import app.analysis.PriceFormat;

import A.TextFormatter;

import util.CandleUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Respostas das chamadas do HomeFragment (0 = candles, 1 = preço,
 * 2 = estatísticas, outros = tendência do BTC).
 */
public final class HomeResponseCallback implements Callback {
    public final int kind;
    public final HomeFragment fragment;

    public HomeResponseCallback(HomeFragment f, int kind) {
        this.kind = kind;
        fragment = f;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (kind) {
            case 0: {
                HomeFragment f = fragment;
                // Visibility 8 is GONE.
                f.loadingBar.setVisibility(8);
                f.refreshLayout.setRefreshing(false);
                if (!f.isAdded()) break;
                Object body = response.body();
                if (body == null) break;
                // CandleUtils converts the raw list; an empty result keeps the chart that is
                // already shown.
                ArrayList<Kline> klines = CandleUtils.parseKlines((java.util.List) body);
                if (klines.isEmpty()) break;
                ArrayList<CandleEntry> entries = new ArrayList<>();
                for (int i = 0; i < klines.size(); i++) {
                    Kline k = (Kline) klines.get(i);
                    // The list index is the x value, so candles are spaced by position; the
                    // arguments follow CandleEntry's order of x, high, low, open, close.
                    entries.add(new CandleEntry(i, (float) k.high, (float) k.low, (float) k.open, (float) k.close));
                }
                // The dataset label is the selected symbol followed by /USDT.
                CandleDataSet set = new CandleDataSet(entries, TextFormatter.join(new StringBuilder(), f.selectedSymbol, "/USDT"));
                set.setDrawIcons(false);
                // Wicks use each candle's own rising or falling color.
                set.setShadowColorSameAsCandle(true);
                // Rising and falling candles get separate fixed colors and are both drawn filled;
                // candles with equal open and close use the neutral color.
                set.setIncreasingColor(-16718218);
                Paint.Style fill = Paint.Style.FILL;
                set.setIncreasingPaintStyle(fill);
                set.setDecreasingColor(-44462);
                set.setDecreasingPaintStyle(fill);
                set.setNeutralColor(-7628631);
                set.setShadowWidth(1.0f);
                // Value labels and tap highlighting are turned off.
                set.setDrawValues(false);
                set.setHighlightEnabled(false);
                f.candleChart.setData(new CandleData(set));
                // invalidate redraws the chart with the new data.
                f.candleChart.invalidate();
                break;
            }
            case 1: {
                HomeFragment f = fragment;
                if (!f.isAdded()) break;
                Object body = response.body();
                // With no tickers there is no price, so nothing changes.
                if (body == null || ((java.util.List)body).isEmpty()) break;
                try {
                    // Parses the first ticker's price string; a non-numeric price is swallowed by
                    // the catch below, which leaves the old text and lastUpdate unchanged.
                    double price = Double.parseDouble(((TickerPrice) ((java.util.List)response.body()).get(0)).price);
                    f.priceText.setText(PriceFormat.formatPrice(price));
                    // onFailure reads this stamp to report how stale the price is.
                    f.lastUpdate = System.currentTimeMillis();
                    f.changeText.setText("atualizado agora");
                    f.volumeText.setText("5m".toUpperCase() + " · " + f.selectedSymbol + "/USDT");
                } catch (NumberFormatException ignored) {}
                break;
            }
            case 2: {
                HomeFragment f = fragment;
                if (!f.isAdded()) break;
                ReliabilityStats s = (ReliabilityStats) response.body();
                // A null body or ok set to false leaves the previous values.
                if (s != null && s.ok) {
                    f.highText.setText(s.grade);
                    f.lowText.setText(String.format("%.1f%%", s.accuracy));
                    // The total is followed by a word from the string resources.
                    f.openText.setText(s.total + " " + f.getString(R.string.stats_signals_word));
                    f.askText.setText(String.valueOf(s.wins));
                    f.bidText.setText(String.valueOf(s.losses));
                    f.spreadText.setText(String.valueOf(s.streak));
                    break;
                }
                break;
            }
            default: {
                HomeFragment f = fragment;
                if (!f.isAdded()) break;
                Object body = response.body();
                if (body == null) break;
                String trend = ((PendingSignalsResponse) body).btcTrend;
                // A null trend keeps the previous text and color.
                if (trend != null) {
                    f.closeText.setText(trend);
                    f.closeText.setTextColor(PriceFormat.trendColor(f.requireContext(), trend));
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        switch (kind) {
            case 0: {
                HomeFragment f = fragment;
                // Clears both indicators so a failed load doesn't leave the spinner running.
                f.loadingBar.setVisibility(8);
                f.refreshLayout.setRefreshing(false);
                break;
            }
            case 1: {
                HomeFragment f = fragment;
                // só indica falha se já houve um preço válido antes
                if (f.isAdded() && f.lastUpdate != 0L) {
                    // Whole seconds since the last good price; for example, 17,500 ms ago gives
                    // 17.
                    long secs = (System.currentTimeMillis() - f.lastUpdate) / 1000;
                    f.changeText.setText("sem conexão há " + secs + "s");
                }
                break;
            }
        }
    }
}
