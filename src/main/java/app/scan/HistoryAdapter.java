/*
 * Binds a list of Signal objects to history rows in a RecyclerView. Each inflated row gets a
 * HistoryViewHolder whose views are looked up once, then filled with text, colors and a score bar
 * on every bind. The list is held by reference and grown elsewhere, so each change must be
 * followed by a notify call before it appears. Every bound row opens the signal's details on
 * click, through the fragment reached from the refresh listener, and copies its text on long
 * click.
 */
package app.scan;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analysis.PriceFormat;

import com.zalbeto.app.model.Signal;



import A.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public final class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * SignalClickListener also reads this to reach the fragment; when it is null, tapping a row
     * does nothing.
     */
    public final HistoryRefreshListener listener;

    /**
     * Public and mutable: HistoryResponseCallback appends pages here directly and then notifies
     * the inserted range.
     */
    public List signals;

    public HistoryAdapter(ArrayList signals, HistoryRefreshListener listener) {
        this.signals = signals;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return signals.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder vh = (HistoryViewHolder) holder;
        Signal signal = (Signal) signals.get(position);
        vh.symbolText.setText(signal.ativo);
        vh.typeText.setText(signal.tipo);
        // "PUT" in any letter case picks the first color resource; every other type, including
        // null, picks the second.
        vh.typeText.setTextColor(vh.typeText.getContext().getResources().getColor("PUT".equalsIgnoreCase(signal.tipo) ? 2131034216 : 2131034138));
        vh.resultText.setText(signal.resultado);
        vh.resultText.setBackgroundResource(PriceFormat.resultBackground(signal.resultado));
        vh.resultText.setTextColor(PriceFormat.resultColor(vh.itemView.getContext(), signal.resultado));
        vh.entryText.setText(PriceFormat.formatPrice(signal.entrada));
        StringBuilder scoreSb = new StringBuilder();
        int finalScore = signal.finalScore;
        // A positive final score is formatted with the suffix /100; zero or less falls back to the
        // raw score with /8. For example, finalScore 72 gives a /100 text, while finalScore 0 with
        // score 5 gives a /8 text.
        String scoreText = finalScore > 0 ? TextFormatter.appendScore(scoreSb, finalScore, "/100") : TextFormatter.appendScore(scoreSb, signal.score, "/8");
        vh.scoreText.setText(scoreText);
        vh.timeframeText.setText(signal.timeframe);
        // Prefers the close time; a null or empty closedAt shows the data field instead.
        String dateText = signal.closedAt != null && !signal.closedAt.isEmpty() ? signal.closedAt : signal.data;
        vh.dateText.setText(dateText);
        // One percentage drives the bar, its tint and the label, so all three always agree.
        int progress = PriceFormat.scorePercent(signal.finalScore, signal.strength, signal.score);
        vh.progressBar.setProgress(progress);
        vh.progressBar.setProgressTintList(ColorStateList.valueOf(PriceFormat.scoreColor(vh.itemView.getContext(), progress)));
        vh.percentText.setText(progress + "%");
        vh.percentText.setTextColor(PriceFormat.scoreColor(vh.itemView.getContext(), progress));
        // Visibility 8 is GONE; both extra views are hidden on every bind in this adapter.
        vh.hiddenViewA.setVisibility(8);
        vh.hiddenViewB.setVisibility(8);
        // Listeners are replaced on each bind, so a recycled row acts on the signal it now shows.
        vh.itemView.setOnClickListener(new SignalClickListener(0, this, signal));
        vh.itemView.setOnLongClickListener(new SignalLongClickListener(0, signal));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427383, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        // Each child is found once here, so binding never repeats findViewById.
        holder.symbolText = (TextView) view.findViewById(2131231258);
        holder.typeText = (TextView) view.findViewById(2131231327);
        holder.resultText = (TextView) view.findViewById(2131231321);
        holder.entryText = (TextView) view.findViewById(2131231304);
        holder.scoreText = (TextView) view.findViewById(2131231322);
        holder.timeframeText = (TextView) view.findViewById(2131231326);
        holder.dateText = (TextView) view.findViewById(2131231265);
        holder.percentText = (TextView) view.findViewById(2131231325);
        holder.progressBar = (ProgressBar) view.findViewById(2131230810);
        holder.hiddenViewA = view.findViewById(2131231140);
        holder.hiddenViewB = view.findViewById(2131231139);
        return holder;
    }
}
