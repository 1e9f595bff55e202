/*
 * Reacts to a swipe-to-refresh gesture by asking the held PendingFragment to reload its pending
 * signals, passing true to loadPendingSignals.
 */
package app.scan;

import com.zalbeto.app.ui.PendingFragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

public final class PendingRefreshListener implements OnRefreshListener {

    public final PendingFragment fragment;

    public PendingRefreshListener(PendingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        int i = PendingFragment.NO_FLAGS;
        this.fragment.loadPendingSignals(true);
    }
}
