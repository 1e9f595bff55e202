package app.actions;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalbeto.app.R;
import com.zalbeto.app.ui.HomeFragment;

import app.network.UpdateListener;

/**
 * One callback for several owners, chosen by kind: 2 is the DCA calculator's pending-signal
 * listener (owner is the fragment), 3 is the home screen's pull-to-refresh, 4 and 5 are the login
 * and main screens' update listener.
 */
public final class ActionCallback implements SwipeRefreshLayout.OnRefreshListener, UpdateListener {
    public final int kind;
    public final Object owner;

    public ActionCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        // Only valid when owner is a HomeFragment; any other owner throws ClassCastException.
        HomeFragment fragment = (HomeFragment) owner;
        fragment.loadKlines(false);
        fragment.loadPrices();
    }

    @Override
    public final void onUpdateRequired() {
        // Only valid when owner is an Activity, as for kinds 4 and 5.
        Activity activity = (Activity) owner;
        // A finishing activity gets no dialog, since it could not be shown on its window.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
