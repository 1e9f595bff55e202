/*
 * The symbols array must match the spinner's entries in order, because the selected position
 * indexes it directly. A changed symbol is stored on the fragment before the chart and price
 * loads, which read it.
 */
package app.scan;

import android.view.View;
import android.widget.AdapterView;

import com.zalbeto.app.ui.HomeFragment;

/** Troca do ativo no spinner da Home: recarrega o gráfico e o preço. */
public final class SymbolSelectionListener implements AdapterView.OnItemSelectedListener {
    public final HomeFragment fragment;
    public final String[] symbols;

    public SymbolSelectionListener(HomeFragment f, String[] symbols) {
        this.fragment = f;
        this.symbols = symbols;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String sym = symbols[pos];
        HomeFragment f = fragment;
        // Skips all reloads when the chosen symbol is already selected.
        if (sym.equals(f.selectedSymbol)) return;
        f.selectedSymbol = sym;
        // The placeholder stays until loadPrices returns; the favorite icon is updated for the new
        // symbol before loading starts.
        f.priceText.setText("--");
        f.updateFavoriteIcon();
        f.loadKlines(true);
        f.loadPrices();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
