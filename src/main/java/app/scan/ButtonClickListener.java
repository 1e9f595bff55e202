/*
 * Runs one of three button actions, picked by the kind given at construction, after casting the
 * stored owner to the fragment that kind expects. Kinds 0 and 2 open LoginActivity from the
 * history or pending fragment. Kind 1 toggles the home fragment's selected symbol in a stored
 * favorites set, saves it, refreshes the favorite icon and shows a short message. If the kind and
 * owner type don't match, the cast throws ClassCastException; any other kind does nothing.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeto.app.ui.HistoryFragment;
import com.zalbeto.app.ui.HomeFragment;
import com.zalbeto.app.ui.LoginActivity;
import com.zalbeto.app.ui.PendingFragment;

import A.TextFormatter;

import java.util.HashSet;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 0, 1 and 2 are handled.
     */
    public final int kind;
    public final Object owner;

    public ButtonClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                HistoryFragment frag = (HistoryFragment) owner;
                int i = HistoryFragment.defaultLevelUnused;
                frag.startActivity(new Intent(frag.requireContext(), LoginActivity.class));
                break;
            }
            case 1: {
                HomeFragment hf = (HomeFragment) owner;
                int i = HomeFragment.defaultLevelUnused;
                Context ctx = hf.requireContext();
                // Favorites are kept upper-cased, so "btc" and "BTC" toggle the same entry.
                String symbol = hf.selectedSymbol.toUpperCase();
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("favorites", 0);
                // Copies the stored set, because the set returned by getStringSet must not be
                // changed in place; this copy is the one written back.
                HashSet<String> favs = new HashSet<>(prefs.getStringSet("symbols", new HashSet<>()));
                boolean isFav;
                if (favs.contains(symbol)) {
                    favs.remove(symbol);
                    isFav = false;
                } else {
                    favs.add(symbol);
                    isFav = true;
                }
                prefs.edit().putStringSet("symbols", favs).apply();
                hf.updateFavoriteIcon();
                // The message shows the symbol as selected, not its upper-cased key, and is shown
                // for the short duration (0).
                Toast.makeText(hf.requireContext(), TextFormatter.join(new StringBuilder(), hf.selectedSymbol,
                        isFav ? " favoritado — vai priorizar notificações" : " removido dos favoritos"), 0).show();
                break;
            }
            case 2: {
                PendingFragment f = (PendingFragment) owner;
                int defaultFlags = PendingFragment.NO_FLAGS;
                f.startActivity(new Intent(f.requireContext(), LoginActivity.class));
                break;
            }
        }
    }
}
