package app.scan;

import android.view.View;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.SignalDetailActivity;

/**
 * Admin status buttons of the signal detail screen: kind 0 marks the signal WIN, kind 1 LOSS,
 * each only after the confirmation dialog.
 */
public final class StatusChangeListener implements View.OnClickListener {
    public final SignalDetailActivity activity;
    public final Signal signal;
    public final int kind;

    public StatusChangeListener(SignalDetailActivity activity, Signal signal, int kind) {
        this.activity = activity;
        this.signal = signal;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Every kind other than 0 means LOSS. Nothing is sent here; sending waits for the
        // confirmation dialog.
        activity.confirmStatusChange(signal, kind == 0 ? "WIN" : "LOSS");
    }
}
