package app.scan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of PendingSignalAdapter; the adapter binds the views right after inflating the row.
 */
public final class BoundItemHolder extends RecyclerView.ViewHolder {
    /**
     * These fields start null. Read them only after the adapter has assigned them.
     */
    public View rowBackground;
    public TextView symbolText;
    public TextView typeText;
    public TextView entryText;
    public ImageView selectedMarker;

    public BoundItemHolder(View itemView) {
        super(itemView);
    }
}
