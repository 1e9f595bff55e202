/*
 * Handles two Retrofit replies for PendingFragment, chosen by the id given at construction. Type 0
 * takes the pending-signals reply: it stops the refresh spinner, loads the signals into the
 * fragment's SignalAdapter and fills the status views. When there are signals, it also fires a
 * price request whose reply goes to a new instance of type 1. Any other type reads its reply as
 * ticker prices, replaces the adapter's price map and rebinds all rows.
 */
package app.scan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.view.View;
import android.widget.TextView;

import app.analysis.PriceFormat;
import app.network.BaseComponent;
import com.zalbeto.app.R;
import com.zalbeto.app.model.PendingSignalsResponse;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.model.TickerPrice;
import com.zalbeto.app.ui.MainActivity;
import com.zalbeto.app.ui.PendingFragment;



import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class PendingResponseCallback implements Callback {

    public final int id;
    public final PendingFragment fragment;

    public PendingResponseCallback(PendingFragment fragment, int callbackType) {
        this.id = callbackType;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (this.id) {
            case 0:
                // The spinner stops before the isAdded check, so it stops even when the fragment
                // is detached and everything else is skipped.
                this.fragment.swipeRefresh.setRefreshing(false);
                // isAdded guards the views and requireContext below; a reply arriving after the
                // fragment is detached is dropped.
                if (this.fragment.isAdded()) {
                    PendingSignalsResponse body = (PendingSignalsResponse) response.body();
                    // A null body, as with an HTTP error reply, or ok being false leaves the list
                    // and every view as they were.
                    if (body != null && body.ok) {
                        SignalAdapter adapter = this.fragment.adapter;
                        List<Signal> pendingSignals = body.pending;
                        List<Signal> signals = pendingSignals == null ? new ArrayList<>() : pendingSignals;
                        adapter.signals = signals;
                        adapter.notifyDataSetChanged();

                        View view = this.fragment.emptyText;
                        List<Signal> pendingList = body.pending;
                        // 0 and 8 are View.VISIBLE and View.GONE, so the empty-state text shows
                        // only when the pending list is null or empty.
                        view.setVisibility((pendingList == null || pendingList.isEmpty()) ? 0 : 8);

                        // The stat views show other fields than their names: statTotalView gets
                        // btcTrend, statOpenView gets areSubtype, and statClosedView gets fngValue
                        // with an optional label, e.g. 42 and Fear give 42 · Fear.
                        this.fragment.statTotalView.setText(body.btcTrend != null ? body.btcTrend : "neutral");
                        this.fragment.statTotalView.setTextColor(PriceFormat.trendColor(this.fragment.requireContext(), body.btcTrend));
                        this.fragment.statOpenView.setText(body.areSubtype != null ? body.areSubtype : "undefined");
                        if (body.fngValue != null) {
                            this.fragment.statClosedView.setText(body.fngValue + (body.fngLabel != null ? " · " + body.fngLabel : ""));
                        } else {
                            this.fragment.statClosedView.setText("--");
                        }

                        // The warning view is shown only when isExhausted, but its text changes
                        // only for a non-empty reason, so an earlier reason can remain on screen.
                        this.fragment.statWinView.setVisibility(body.isExhausted ? View.VISIBLE : View.GONE);
                        if (body.isExhausted && body.exhaustReason != null && !body.exhaustReason.isEmpty()) {
                            this.fragment.statWinView.setText("⚠ " + body.exhaustReason);
                        }

                        if (body.btcUpdated != null && !body.btcUpdated.isEmpty()) {
                            try {
                                // btcUpdated is parsed as local time in yyyy-MM-dd HH:mm:ss; a
                                // parse failure lands in the catch and shows the unknown-age text.
                                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                                long timestamp = sdf.parse(body.btcUpdated).getTime();
                                long now = System.currentTimeMillis();
                                // Integer division floors to whole minutes; a timestamp in the
                                // future gives a negative value, which the first branch treats as
                                // just updated.
                                long diffMinutes = (now - timestamp) / 60000;

                                String ageText;
                                // Example: 135 minutes becomes 135/60 = 2 hours and 135%60 = 15
                                // minutes, shown as 2h15min.
                                if (diffMinutes < 1) ageText = "atualizado agora";
                                else if (diffMinutes < 60) ageText = "atualizado há " + diffMinutes + "min";
                                else ageText = "atualizado há " + (diffMinutes / 60) + "h" + (diffMinutes % 60) + "min";

                                this.fragment.statLossView.setText(ageText);
                                // Data older than 15 minutes is tinted amber, otherwise green;
                                // exactly 15 still counts as fresh.
                                int ageColor = diffMinutes > 15
                                        ? fragment.getResources().getColor(R.color.accent_amber)
                                        : fragment.getResources().getColor(R.color.fresh_green);
                                this.fragment.statLossView.setTextColor(ageColor);
                            } catch (Exception e) {
                                this.fragment.statLossView.setText("atualizado há --");
                            }
                        } else {
                            this.fragment.statLossView.setText("atualizado há --");
                        }

                        List<Signal> list = body.pending;
                        if (list != null && !list.isEmpty()) {
                            // Unique USDT pairs, sent as a JSON array to the price request
                            ArrayList pairs = new ArrayList();
                            for (Signal signal : list) {
                                if (signal.ativo != null && !signal.ativo.isEmpty()) {
                                    // Each pair is the upper-cased asset plus USDT, e.g. btc
                                    // becomes BTCUSDT; contains keeps first-seen order and drops
                                    // repeats.
                                    String pair = signal.ativo.toUpperCase() + "USDT";
                                    if (!pairs.contains(pair)) {
                                        pairs.add(pair);
                                    }
                                }
                            }
                            if (!pairs.isEmpty()) {
                                StringBuilder jsonArray = new StringBuilder("[");
                                for (int i2 = 0; i2 < pairs.size(); i2++) {
                                    if (i2 > 0) jsonArray.append(",");
                                    jsonArray.append("\"").append((String) pairs.get(i2)).append("\"");
                                }
                                jsonArray.append("]");
                                BaseComponent.getMarketApi().getPrices(jsonArray.toString()).enqueue(new PendingResponseCallback(this.fragment, 1));
                            }
                        }

                        // The header is updated only when the hosting activity implements
                        // MainScreenListener, and it is then cast to MainActivity.
                        Object communicator = this.fragment.getActivity();
                        if (communicator instanceof MainScreenListener) {
                            MainScreenListener mainListener = (MainScreenListener) communicator;
                            String btcTrend = body.btcTrend;
                            MainActivity mainActivity = (MainActivity) mainListener;
                            TextView textView = mainActivity.headerView;
                            DecimalFormat decimalFormat = PriceFormat.decimalFormat;
                            // Matching uses lower case with Locale.ROOT: bull gives an up arrow,
                            // bear a down arrow, and any other or null trend keeps the dash.
                            String text = "BTC ‒";
                            if (btcTrend != null) {
                                switch (btcTrend.toLowerCase(Locale.ROOT)) {
                                    case "bull":
                                        text = "BTC ▲";
                                        break;
                                    case "bear":
                                        text = "BTC ▼";
                                        break;
                                }
                            }
                            textView.setText(text);
                            mainActivity.headerView.setTextColor(PriceFormat.trendColor(mainActivity, btcTrend));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.fragment.isAdded() && response.body() != null) {
                    HashMap priceMap = new HashMap();
                    for (TickerPrice ticker : (List<TickerPrice>) response.body()) {
                        try {
                            // Prices arrive as strings; an unparsable one is skipped so it does
                            // not drop the rest, and keys are the ticker symbols SignalAdapter
                            // looks up.
                            priceMap.put(ticker.symbol, Double.parseDouble(ticker.price));
                        } catch (NumberFormatException e) {
                        }
                    }
                    SignalAdapter adapter2 = this.fragment.adapter;
                    // The whole map is replaced, so a symbol missing from this reply loses its
                    // price and its row hides the price line on rebind.
                    adapter2.prices = priceMap;
                    adapter2.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFailure(Call call, Throwable th) {
        switch (this.id) {
            case 0:
                // Only type 0 stops the spinner on failure; a failed price request leaves the
                // previous prices in place.
                this.fragment.swipeRefresh.setRefreshing(false);
                return;
            default:
                return;
        }
    }
}
