/*
 * Holds references to one signal row's text views, progress bars and price row, which
 * SignalAdapter.onCreateViewHolder looks up once and onBindViewHolder fills on every bind.
 */
package app.scan;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SignalViewHolder extends RecyclerView.ViewHolder {
    public TextView ativoLabel;
    public TextView timeframeLabel;
    public TextView tipoLabel;
    public TextView resultadoLabel;
    public TextView entradaLabel;
    public TextView scoreLabel;

    public TextView percentLabel;

    public ProgressBar finalBar;

    public TextView priceLabel;

    public TextView dataLabel;

    public ProgressBar strengthBar;
    public TextView finalLabel;

    public View priceRow;


    /**
     * Fields start null and are assigned by the adapter right after construction.
     */
    public SignalViewHolder(View itemView) {
        super(itemView);
    }
}
