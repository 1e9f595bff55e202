/*
 * Passes a pull-to-refresh gesture to the history fragment it was built with.
 */
package app.scan;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.zalbeto.app.ui.HistoryFragment;

/**
 * Pull-to-refresh do histórico: chama {@code reloadHistory()}.
 */
public final class HistoryRefreshListener implements OnRefreshListener {
    /**
     * SignalClickListener also reads this field to start the detail screen from this fragment.
     */
    public final HistoryFragment fragment;

    public HistoryRefreshListener(HistoryFragment f) {
        fragment = f;
    }

    @Override
    public final void onRefresh() {
        int i = HistoryFragment.defaultLevelUnused;
        fragment.reloadHistory();
    }
}
