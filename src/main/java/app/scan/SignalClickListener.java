/*
 * Handles taps by kind, casting owner and data to the types that kind expects. Kind 0, and any
 * kind other than 1, opens SignalDetailActivity with the tapped signal under the extra key
 * extra_signal, reaching the hosting fragment through the adapter's listener. Kind 1 switches the
 * app locale. If the kind and owner type don't match, the cast throws ClassCastException.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.HistoryFragment;
import com.zalbeto.app.ui.MainActivity;
import com.zalbeto.app.ui.PendingFragment;
import com.zalbeto.app.ui.SignalDetailActivity;

import java.util.Locale;
import java.util.Objects;

public final class SignalClickListener implements View.OnClickListener {
    public final int kind; // 0=HistoryAdapter, 1=MainActivity, 2=SignalAdapter
    public final Object owner;
    /**
     * The Signal used by the detail branches; the locale branch ignores it.
     */
    public final Object data;

    public SignalClickListener(int kind, Object owner, Object data) {
        this.kind = kind; this.owner = owner; this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                HistoryAdapter adapter = (HistoryAdapter) owner;
                Signal signal = (Signal) data;
                // Without a listener there is no fragment to start from, so the tap is ignored.
                if (adapter.listener != null) {
                    int i = HistoryFragment.defaultLevelUnused;
                    HistoryFragment frag = adapter.listener.fragment;
                    // requireContext throws IllegalStateException if the fragment is not attached.
                    Context ctx = frag.requireContext();
                    Intent intent = new Intent(ctx, SignalDetailActivity.class);
                    // putExtra accepts the Signal, so it is stored in the Intent as a Serializable
                    // or Parcelable extra.
                    intent.putExtra("extra_signal", signal);
                    ctx.startActivity(intent);
                }
                break;
            }
            case 1: {
                MainActivity act = (MainActivity) owner;
                int defaultFlags = MainActivity.NO_FLAGS;
                // alterna o idioma do app entre inglês e português
                Locale current = AppCompatDelegate.getApplicationLocales().isEmpty() ? Locale.getDefault() : AppCompatDelegate.getApplicationLocales().get(0);
                String lang = current.getLanguage();
                // Only English switches to Portuguese; any other language, for example fr,
                // switches to English.
                LocaleListCompat next = "en".equalsIgnoreCase(lang) ? LocaleListCompat.forLanguageTags("pt") : LocaleListCompat.forLanguageTags("en");
                Objects.requireNonNull(next);
                // AppCompat applies the new locale by recreating running activities.
                AppCompatDelegate.setApplicationLocales(next);
                break;
            }
            default: {
                SignalAdapter adapter = (SignalAdapter) owner;
                Signal signal = (Signal) data;
                // Same guard as the history branch, but through the SignalAdapter's listener and
                // PendingFragment.
                if (adapter.listener != null) {
                    int defaultFlags = PendingFragment.NO_FLAGS;
                    PendingFragment frag = adapter.listener.fragment;
                    Context ctx = frag.requireContext();
                    Intent intent = new Intent(ctx, SignalDetailActivity.class);
                    intent.putExtra("extra_signal", signal);
                    ctx.startActivity(intent);
                }
                break;
            }
        }
    }
}
