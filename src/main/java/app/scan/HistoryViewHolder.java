/*
 * Holds the child views of one history row; HistoryAdapter fills these fields right after
 * inflating and reads them on every bind.
 */
package app.scan;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView dateText;

    public TextView entryText;

    /**
     * This view and hiddenViewB are set to GONE on every bind.
     */
    public View hiddenViewA;

    public View hiddenViewB;

    public TextView percentText;

    public ProgressBar progressBar;

    public TextView resultText;

    public TextView scoreText;

    public TextView symbolText;

    public TextView timeframeText;

    public TextView typeText;

    public HistoryViewHolder(View itemView) {
        super(itemView);
    }
}
