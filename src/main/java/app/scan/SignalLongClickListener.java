/*
 * Builds the signal's text with SignalDetailActivity.shareText, places it on the system clipboard
 * and confirms with a short toast.
 */
package app.scan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.SignalDetailActivity;

/**
 * Long-click: copia os detalhes completos do sinal para a área de transferência.
 */
public final class SignalLongClickListener implements View.OnLongClickListener {
    /**
     * Not read by onLongClick; both adapters get the same behavior.
     */
    public final int kind; // 0=HistoryAdapter, 1=SignalAdapter
    public final Signal signal;

    public SignalLongClickListener(int kind, Signal signal) {
        this.kind = kind; this.signal = signal;
    }

    @Override
    public final boolean onLongClick(View view) {
        String summary = SignalDetailActivity.shareText(signal);
        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService("clipboard");
        // The clip label is sinal_ followed by the asset, for example sinal_BTC.
        cm.setPrimaryClip(ClipData.newPlainText("sinal_" + signal.ativo, summary));
        Toast.makeText(view.getContext(), view.getContext().getString(2131689727), 0).show();
        // Returning true consumes the long press, so the normal click does not also fire.
        return true;
    }
}
