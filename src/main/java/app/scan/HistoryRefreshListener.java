package app.scan;

import com.zalbeto.app.ui.HistoryFragment;

/**
 * Pull-to-refresh do histórico: chama {@code reloadHistory()}.
 */
public final class HistoryRefreshListener implements h0.j_2 {
    public final HistoryFragment fragment;

    public HistoryRefreshListener(HistoryFragment f) {
        fragment = f;
    }

    /**
     * Each pull-to-refresh reloads the history from scratch through the fragment.
     */
    @Override
    public final void a() {
        int i = HistoryFragment.defaultLevelUnused;
        fragment.reloadHistory();
    }
}
