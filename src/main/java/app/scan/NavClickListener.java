/*
 * Dispatches clicks by an integer target onto untyped host, item and selection objects. Targets 0
 * through 4 treat them as a MainActivity, a TextView array of tabs and the tapped tab, highlight
 * that tab and show a new Home, Pending, History, DcaCalculator or DcaScan fragment. Any other
 * target treats them as a PendingSignalAdapter, a RecyclerView holder and a Signal. It then moves
 * the adapter's single selected position to the clicked row, redraws the old and new rows, and
 * stores the signal on the DcaCalculatorFragment that owns the adapter's listener.
 */
package app.scan;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.DcaCalculatorFragment;
import com.zalbeto.app.ui.DcaScanFragment;
import com.zalbeto.app.ui.HistoryFragment;
import com.zalbeto.app.ui.HomeFragment;
import com.zalbeto.app.ui.MainActivity;
import com.zalbeto.app.ui.PendingFragment;

import app.actions.ActionCallback;

public final class NavClickListener implements View.OnClickListener {

    public final int target;
    public final Object host;
    public final Object item;
    public final Object selection;

    /**
     * The three Object fields hold different types per target; the casts in onClick throw
     * ClassCastException if the objects passed here do not match the target.
     */
    public NavClickListener(Object host, Object item, Object selection, int target) {
        this.target = target;
        this.host = host;
        this.item = item;
        this.selection = selection;
    }

    @Override
    public final void onClick(View v) {
        int target = this.target;
        Object selection = this.selection;
        Object item = this.item;
        Object host = this.host;
        switch (target) {
            case 0: {
                MainActivity activity = (MainActivity) host;
                TextView[] tabs = (TextView[]) item;
                TextView tab = (TextView) selection;
                int i = MainActivity.NO_FLAGS;
                activity.highlightSelected(tabs, tab);
                activity.showFragment(new HomeFragment());
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) host;
                TextView[] tabs = (TextView[]) item;
                TextView tab = (TextView) selection;
                int i = MainActivity.NO_FLAGS;
                activity.highlightSelected(tabs, tab);
                activity.showFragment(new PendingFragment());
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) host;
                TextView[] tabs = (TextView[]) item;
                TextView tab = (TextView) selection;
                int i = MainActivity.NO_FLAGS;
                activity.highlightSelected(tabs, tab);
                activity.showFragment(new HistoryFragment());
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) host;
                TextView[] tabs = (TextView[]) item;
                TextView tab = (TextView) selection;
                int i = MainActivity.NO_FLAGS;
                activity.highlightSelected(tabs, tab);
                activity.showFragment(new DcaCalculatorFragment());
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) host;
                TextView[] tabs = (TextView[]) item;
                TextView tab = (TextView) selection;
                int i = MainActivity.NO_FLAGS;
                activity.highlightSelected(tabs, tab);
                activity.showFragment(new DcaScanFragment());
                return;
            }
            default: {
                PendingSignalAdapter adapter = (PendingSignalAdapter) host;
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) item;
                Signal signal = (Signal) selection;
                // The old position is read before it is overwritten so the previously highlighted
                // row can be redrawn unselected; a negative value means nothing was selected, so
                // that redraw is skipped.
                int previousSelectedPosition = adapter.selectedPosition;
                // Position of the clicked holder in its bound adapter, or -1
                // Stays -1 unless the holder is still attached and bound to the adapter its
                // RecyclerView currently shows. This keeps a stale or recycled holder from taking
                // the selection.
                int position = holder.getBindingAdapterPosition();
                adapter.selectedPosition = position;
                if (previousSelectedPosition >= 0) {
                    adapter.notifyItemChanged(previousSelectedPosition);
                }
                // For example, moving the selection from row 2 to row 5 redraws row 2 and then row
                // 5, so both rows are rebound against the new selectedPosition.
                adapter.notifyItemChanged(adapter.selectedPosition);
                ActionCallback listener = adapter.listener;
                // With no listener the highlight still moves but no signal is handed on; with one,
                // the cast assumes the listener's owner is a DcaCalculatorFragment.
                if (listener != null) {
                    ((DcaCalculatorFragment) listener.owner).selectedSignal = signal;
                }
                return;
            }
        }
    }
}
