/*
 * Retrofit callback for a ticker-price list. It looks for the signal's asset quoted in USDT and,
 * when it finds a readable price, reveals the card with the formatted price. Both the response and
 * the failure path hide the loading bar first, so the bar does not stay visible after the call
 * ends.
 */
package app.scan;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analysis.PriceFormat;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.model.TickerPrice;
import com.zalbeto.app.ui.SignalDetailActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live price of a pending signal on the detail screen: on a price the card shows and the loading
 * bar hides; without one only the bar hides.
 */
public final class PriceLoadCallback implements Callback<List<TickerPrice>> {
    public final SignalDetailActivity activity;
    public final Signal signal;
    public final View card;
    public final ProgressBar bar;
    public final TextView priceView;

    public PriceLoadCallback(SignalDetailActivity activity, Signal signal, View card, ProgressBar bar, TextView priceView) {
        this.activity = activity;
        this.signal = signal;
        this.card = card;
        this.bar = bar;
        this.priceView = priceView;
    }

    @Override
    public final void onResponse(Call<List<TickerPrice>> call, Response<List<TickerPrice>> response) {
        bar.setVisibility(View.GONE);
        List<TickerPrice> prices = response.body();
        if (prices == null) return;
        // The wanted symbol is the upper-cased asset plus USDT: an ativo of "btc" gives "BTCUSDT".
        // The match ignores case and skips null entries and null prices.
        String symbol = signal.ativo.toUpperCase() + "USDT";
        for (TickerPrice ticker : prices) {
            if (ticker != null && symbol.equalsIgnoreCase(ticker.symbol) && ticker.price != null) {
                double price;
                try {
                    price = Double.parseDouble(ticker.price);
                } catch (NumberFormatException e) {
                    // A price that does not parse ends the search at once, so the card stays
                    // hidden and later entries are not tried.
                    return;
                }
                card.setVisibility(View.VISIBLE);
                priceView.setText(PriceFormat.formatPrice(price));
                return;
            }
        }
    }

    @Override
    public final void onFailure(Call<List<TickerPrice>> call, Throwable error) {
        bar.setVisibility(View.GONE);
    }
}
