/*
 * Binds pending Signal objects to rows inflated from one layout, each held in a BoundItemHolder.
 * The row whose position equals selectedPosition shows the marker and a different background. Each
 * bind installs a NavClickListener of kind 5 that carries this adapter, the holder and the signal.
 * selectedPosition is public and is never changed in this class, so any code that changes it must
 * notify the adapter before rows redraw.
 */
package app.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analysis.PriceFormat;

import com.zalbeto.app.R;
import com.zalbeto.app.model.Signal;

import android.view.ViewGroup;

import app.actions.ActionCallback;

import java.util.ArrayList;
import java.util.List;

public final class PendingSignalAdapter extends RecyclerView.Adapter<BoundItemHolder> {

    public final List signals;
    public final ActionCallback listener;
    /**
     * -1 matches no position, so at first no row is selected.
     */
    public int selectedPosition = -1;

    public PendingSignalAdapter(ArrayList signals, ActionCallback listener) {
        this.signals = signals;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.signals.size();
    }

    @Override
    public final void onBindViewHolder(BoundItemHolder holder, int position) {
        BoundItemHolder vh = (BoundItemHolder) holder;
        Signal signal = (Signal) this.signals.get(position);
        vh.symbolText.setText(signal.ativo);
        vh.typeText.setText(signal.tipo);
        // "PUT" in any letter case uses the put color; everything else, including null, uses the
        // call color.
        vh.typeText.setTextColor(vh.itemView.getContext().getResources().getColor("PUT".equalsIgnoreCase(signal.tipo) ? R.color.put_red : R.color.call_green));
        // The formatted entry price is inserted into a string-resource template.
        vh.entryText.setText(vh.itemView.getContext().getString(R.string.entry_price_format, PriceFormat.formatPrice(signal.entrada)));
        boolean selected = position == this.selectedPosition;
        // An unselected marker is INVISIBLE (4) rather than GONE, so the row keeps its layout
        // space.
        vh.selectedMarker.setVisibility(selected ? 0 : 4);
        vh.rowBackground.setBackgroundResource(selected ? 2131165310 : 2131165311);
        // Replaced on each bind, so a recycled row carries its current signal and holder.
        vh.itemView.setOnClickListener(new NavClickListener(this, vh, signal, 5));
    }

    @Override
    public final BoundItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427381, parent, false);
        BoundItemHolder holder = new BoundItemHolder(view);
        holder.rowBackground = view.findViewById(2131231137);
        holder.symbolText = (TextView) view.findViewById(2131231276);
        holder.typeText = (TextView) view.findViewById(2131231278);
        holder.entryText = (TextView) view.findViewById(2131231277);
        holder.selectedMarker = (ImageView) view.findViewById(2131230978);
        return holder;
    }
}
