package app.widgets;

import android.view.View;
import android.widget.AdapterView;

import app.analysis.SupportedSymbols;

import com.zalbeto.app.ui.DcaScanFragment;

/**
 * Symbol spinner listener; kind 2 (the only one used) is the DCA scan screen, whose spinner lists
 * SupportedSymbols.symbols in order.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final Object owner;
    public final int kind;

    public SpinnerSelectListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes SupportedSymbols.symbols directly, so the spinner must list them in the
        // same order; other kinds do nothing.
        if (kind == 2) {
            ((DcaScanFragment) owner).selectedSymbol = SupportedSymbols.symbols[position];
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
