/*
 * Binds a list of Signal objects to RecyclerView rows, one row per signal. onCreateViewHolder
 * inflates the row layout and caches its views in a SignalViewHolder so binding does no lookups.
 * onBindViewHolder fills them from the signal and from a price map keyed by upper-cased asset plus
 * USDT. The signals and prices fields are public and are replaced from outside, so callers must
 * call a notify method afterwards for rows to change.
 */
package app.scan;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbeto.app.R;
import com.zalbeto.app.model.Signal;

import app.analysis.PriceFormat;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SignalAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so a lookup before any price reply returns null, which hides the price row and
     * lets PriceFormat.progressPercent decide the progress.
     */
    public Map<String, Double> prices = new HashMap<>();
    public List<Signal> signals;
    public final PendingRefreshListener listener;

    public SignalAdapter(ArrayList<Signal> signals, PendingRefreshListener listener) {
        this.signals = signals;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131427383, parent, false);
        SignalViewHolder holder = new SignalViewHolder(v);
        holder.ativoLabel = v.findViewById(R.id.tv_ativo);
        holder.tipoLabel = v.findViewById(R.id.tv_tipo);
        holder.resultadoLabel = v.findViewById(R.id.tv_resultado);
        holder.entradaLabel = v.findViewById(R.id.tv_entrada);
        holder.scoreLabel = v.findViewById(R.id.tv_score);
        holder.timeframeLabel = v.findViewById(R.id.tv_timeframe);
        holder.dataLabel = v.findViewById(R.id.tv_data);
        holder.percentLabel = v.findViewById(R.id.tv_percent);
        holder.strengthBar = v.findViewById(R.id.progress_strength);
        holder.finalLabel  = v.findViewById(R.id.tv_final);
        holder.finalBar    = v.findViewById(R.id.progress_final);
        holder.priceRow    = v.findViewById(R.id.row_price);
        holder.priceLabel  = v.findViewById(R.id.tv_price);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SignalViewHolder vh = (SignalViewHolder) holder;
        Signal s = signals.get(position);
        vh.ativoLabel.setText(s.ativo);
        vh.tipoLabel.setText(s.tipo);
        // PUT in any case gets one text colour and every other type, including null, gets the
        // other.
        vh.tipoLabel.setTextColor(vh.tipoLabel.getContext().getResources().getColor(
                "PUT".equalsIgnoreCase(s.tipo) ? 2131034216 : 2131034138));
        vh.resultadoLabel.setText(s.resultado);
        vh.resultadoLabel.setBackgroundResource(PriceFormat.resultBackground(s.resultado));
        vh.resultadoLabel.setTextColor(PriceFormat.resultColor(vh.itemView.getContext(), s.resultado));
        vh.entradaLabel.setText(PriceFormat.formatPrice(s.entrada));
        // A positive finalScore is shown out of 100, otherwise the score out of 8, e.g. finalScore
        // 0 and score 5 show 5/8.
        vh.scoreLabel.setText(s.finalScore > 0 ? s.finalScore + "/100" : s.score + "/8");
        vh.timeframeLabel.setText(s.timeframe);
        vh.dataLabel.setText(s.data);

        // One percent drives the strength bar, its tint and the percent label, so all three always
        // agree.
        int percent = PriceFormat.scorePercent(s.finalScore, s.strength, s.score);

        vh.strengthBar.setProgress(percent);
        vh.strengthBar.setProgressTintList(ColorStateList.valueOf(
                PriceFormat.scoreColor(vh.itemView.getContext(), percent)));

        vh.percentLabel.setText(percent + "%");
        vh.percentLabel.setTextColor(PriceFormat.scoreColor(vh.itemView.getContext(), percent));

        // ativo must be non-null here or toUpperCase throws; e.g. eth looks up ETHUSDT in prices.
        String key = s.ativo.toUpperCase() + "USDT";
        Double preco = prices.get(key);

        int finalPercent = PriceFormat.progressPercent(s, preco);

        // A negative result from progressPercent is treated as no value, giving an empty bar and a
        // dash.
        if (finalPercent < 0) {
            vh.finalBar.setProgress(0);
            vh.finalLabel.setText("--");
            vh.finalLabel.setTextColor(vh.itemView.getContext().getResources().getColor(2131034894));
        } else {
            vh.finalBar.setProgress(finalPercent);
            vh.finalBar.setProgressTintList(ColorStateList.valueOf(
                    PriceFormat.progressColor(vh.itemView.getContext(), finalPercent)));
            vh.finalLabel.setText(finalPercent + "%");
            vh.finalLabel.setTextColor(PriceFormat.progressColor(vh.itemView.getContext(), finalPercent));
        }

        if (preco != null) {
            vh.priceRow.setVisibility(View.VISIBLE);
            vh.priceLabel.setText(PriceFormat.formatPrice(preco));
        } else {
            vh.priceRow.setVisibility(View.GONE);
        }

        // Listeners are set on every bind because holders are recycled and must point at the
        // signal now shown in the row.
        vh.itemView.setOnClickListener(new SignalClickListener(2, this, s));
        vh.itemView.setOnLongClickListener(new SignalLongClickListener(1, s));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from signals, which the constructor stores as passed, so a null
        // list would throw here.
        return signals.size();
    }
}
