/*
 * Handles Retrofit responses for the history fragment. Kind 0 fills the accuracy, win/loss, grade
 * and streak labels; any other kind appends a page of signals to the adapter and updates the
 * paging state. Before anything else, the signals branch clears the fragment's loading flag and
 * refresh spinner, which lets the scroll listener ask for the next page again.
 */
package app.scan;

import com.zalbeto.app.model.HistorySignalsResponse;
import com.zalbeto.app.model.ReliabilityStats;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.HistoryFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Respostas das chamadas do HistoryFragment (0 = estatísticas, outros = sinais). */
public final class HistoryResponseCallback implements Callback {
    public final int kind;
    public final HistoryFragment fragment;

    public HistoryResponseCallback(HistoryFragment f, int kind) {
        this.kind = kind;
        fragment = f;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (kind) {
            case 0: {
                HistoryFragment f = fragment;
                if (!f.isAdded()) break;
                ReliabilityStats s = (ReliabilityStats) response.body();
                // A null body or ok set to false leaves the previous labels in place.
                if (s != null && s.ok) {
                    f.accuracyText.setText(String.format("%.1f%%", s.accuracy));
                    f.totalText.setText(s.wins + "W / " + s.losses + "L");
                    f.winText.setText(s.grade);
                    f.lossText.setText(String.valueOf(s.streak));
                    break;
                }
                break;
            }
            default: {
                HistoryFragment f = fragment;
                // Cleared before the isAdded check, so the flag is reset even when the fragment is
                // detached.
                f.loading = false;
                f.refreshLayout.setRefreshing(false);
                if (!f.isAdded()) break;
                HistorySignalsResponse resp = (HistorySignalsResponse) response.body();
                if (resp == null || !resp.ok) break;
                // A null list counts as an empty page.
                List<Signal> page = resp.signals != null ? resp.signals : new ArrayList<>();
                HistoryAdapter adapter = f.historyAdapter;
                if (!page.isEmpty()) {
                    // The inserted range starts at the old size. For example, 20 rows plus a page
                    // of 10 notifies positions 20 to 29.
                    int start = adapter.signals.size();
                    adapter.signals.addAll(page);
                    adapter.notifyItemRangeInserted(start, page.size());
                }
                f.pageOffset += page.size();
                // Paging stops when the offset reaches the server total or a page comes back
                // empty. For example, offset 30 with a total of 45 keeps hasMore true.
                f.hasMore = f.pageOffset < resp.total && !page.isEmpty();
                // Shows the empty message (0, VISIBLE) only when no rows are loaded; otherwise it
                // is GONE (8).
                f.emptyText.setVisibility(f.historyAdapter.signals.size() == 0 ? 0 : 8);
                break;
            }
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        switch (kind) {
            // A failed stats call leaves the labels unchanged.
            case 0: break;
            default: {
                HistoryFragment f = fragment;
                // Clears loading so a later scroll can ask for the page again.
                f.loading = false;
                f.refreshLayout.setRefreshing(false);
                break;
            }
        }
    }
}
