/*
 * Shows one Signal passed in the launching Intent under extra_signal: header, prices, a score bar
 * and a table of metadata rows built by addRow. For a pending signal it also asks the market API
 * for the live price of its symbol plus USDT. When the stored role is admin, it shows buttons
 * whose StatusChangeListener can reach confirmStatusChange. shareText builds a plain-text summary
 * of the same three prices.
 */
package com.zalbeto.app.ui;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalbeto.app.R;
import com.zalbeto.app.model.Signal;

import androidx.appcompat.app.AppCompatActivity;

import app.network.BaseComponent;
import app.network.SecurePrefs;

import app.scan.ActionClickListener;
import app.scan.PriceLoadCallback;
import app.scan.StatusChangeListener;
import app.scan.StatusConfirmListener;

import app.analysis.PriceFormat;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

public class SignalDetailActivity extends AppCompatActivity {

    public static final int INIT_MARKER;

    /**
     * The result label and admin panel are kept as fields, unlike the other views, so they stay
     * reachable after onCreate returns.
     */
    public TextView resultView;
    public View adminPanel;
    /**
     * Null until onCreate reads the extra; the activity finishes at once if the extra is missing.
     */
    public Signal signal;

    static {
        INIT_MARKER = 0;
    }

    /**
     * Builds four lines: ativo, then Entrada, TP and SL, each price passed through
     * PriceFormat.formatPrice; a null ativo appears as the text null.
     */
    public static String shareText(Signal signal) {
        return signal.ativo + "\nEntrada: " + PriceFormat.formatPrice(signal.entrada) + "\nTP: "
                + PriceFormat.formatPrice(signal.saida) + "\nSL: " + PriceFormat.formatPrice(signal.stop);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detail);

        signal = (Signal) getIntent().getSerializableExtra("extra_signal");
        // Without a signal nothing below can be filled, so the screen closes before any view or
        // listener is set up.
        if (signal == null) {
            finish();
            return;
        }

        findViewById(R.id.btnDetailBack).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.btnDetailTelegram).setOnClickListener(new ActionClickListener(this, 1));

        TextView ativoView = findViewById(R.id.detailAtivo);
        resultView = findViewById(R.id.detailResult);
        TextView typeView = findViewById(R.id.detailType);
        TextView entryView = findViewById(R.id.detailEntry);
        TextView tpView = findViewById(R.id.detailTp);
        TextView slView = findViewById(R.id.detailSl);
        ProgressBar scoreBar = findViewById(R.id.detailScoreBar);
        TextView scoreText = findViewById(R.id.detailScoreText);
        TableLayout metaTable = findViewById(R.id.detailMetaTable);

        ativoView.setText(signal.ativo);
        typeView.setText(signal.tipo + " · " + signal.timeframe);
        resultView.setText(signal.resultado);
        resultView.setBackgroundResource(PriceFormat.resultBackground(signal.resultado));
        resultView.setTextColor(PriceFormat.resultColor(this, signal.resultado));
        entryView.setText(PriceFormat.formatPrice(signal.entrada));
        tpView.setText(PriceFormat.formatPrice(signal.saida));
        slView.setText(PriceFormat.formatPrice(signal.stop));

        // One percentage drives the bar's progress, its tint, the label text and the label color,
        // so all of them agree; a value of 75 fills the bar to 75 and shows 75%.
        int score = PriceFormat.scorePercent(signal.finalScore, signal.strength, signal.score);
        scoreBar.setProgress(score);
        scoreBar.setProgressTintList(ColorStateList.valueOf(PriceFormat.scoreColor(this, score)));
        scoreText.setText(score + "%");
        scoreText.setTextColor(PriceFormat.scoreColor(this, score));

        addRow(metaTable, "R:R", String.valueOf(signal.rr));
        // score is shown out of 8, so 6 becomes 6/8.
        addRow(metaTable, "Score", signal.score + "/8");
        addRow(metaTable, "Strength", String.valueOf(signal.strength));
        addRow(metaTable, "Final score", String.valueOf(signal.finalScore));
        addRow(metaTable, "BTC trend", signal.btcTrend);
        addRow(metaTable, "Regime", signal.regime);
        addRow(metaTable, "Market mode", signal.marketMode);
        addRow(metaTable, "Reversal", signal.reversalType);
        addRow(metaTable, "Estrutura", signal.structure);
        // An rsiNow of zero or below is treated as absent and shown as --.
        addRow(metaTable, "RSI", signal.rsiNow > 0 ? String.valueOf(signal.rsiNow) : "--");
        addRow(metaTable, "Entry reason", signal.entryReason);
        addRow(metaTable, "Engine", signal.signalEngine);
        addRow(metaTable, "Confirm mode", signal.confirmMode);
        addRow(metaTable, "Criado em", signal.data);
        // The closing rows appear only when their data is present: closedAt must be non-empty and
        // closePrice must be above zero.
        if (signal.closedAt != null && !signal.closedAt.isEmpty()) {
            addRow(metaTable, "Fechado em", signal.closedAt);
        }
        if (signal.closePrice > 0) {
            addRow(metaTable, "Preço de fechamento", PriceFormat.formatPrice(signal.closePrice));
        }
        addRow(metaTable, "Usuário", signal.user);
        adminPanel = findViewById(R.id.adminPanel);
        Button btnProfit = findViewById(R.id.btnAdminProfit);
        Button btnLoss = findViewById(R.id.btnAdminLoss);

        SharedPreferences prefs = SecurePrefs.createEncryptedPrefs(getApplicationContext(), "callapp_session_enc");
        String role = "user";
        // Unlike the session checks elsewhere, a failed read here keeps role as user and does not
        // delete the store, so the admin panel stays hidden.
        try {
            role = prefs.getString("role", "user");
        } catch (Throwable ignored) {
        }
        boolean isAdmin = "admin".equalsIgnoreCase(role);
        boolean isPending = signal.isPending();
        // Both conditions are needed: admins get no buttons on closed signals, and other users
        // never get them. Listener mode 0 is bound to the profit button and mode 1 to the loss
        // button.
        if (isAdmin && isPending) {
            adminPanel.setVisibility(View.VISIBLE);
            btnProfit.setOnClickListener(new StatusChangeListener(this, signal, 0));
            btnLoss.setOnClickListener(new StatusChangeListener(this, signal, 1));
        } else {
            adminPanel.setVisibility(View.GONE);
        }

        // Carrega preço em tempo real só para sinais pendentes
        if (signal.isPending() && signal.ativo != null && !signal.ativo.isEmpty()) {
            View currentPriceCard = findViewById(R.id.currentPriceCard);
            ProgressBar priceBar = findViewById(R.id.detailCurrentPriceBar);
            TextView currentPriceView = findViewById(R.id.detailCurrentPrice);
            // Locale.ROOT keeps uppercasing independent of the device language; btc becomes
            // BTCUSDT, sent as the JSON array text ["BTCUSDT"].
            String symbol = signal.ativo.toUpperCase(Locale.ROOT) + "USDT";
            BaseComponent.getMarketApi().getPrices("[\"" + symbol + "\"]")
                    .enqueue(new PriceLoadCallback(this, signal, currentPriceCard, priceBar, currentPriceView));
        }
    }

    /**
     * Only asks for confirmation: the positive button hands signal and novoStatus to
     * StatusConfirmListener, while the null negative listener just dismisses the dialog.
     */
    public final void confirmStatusChange(Signal signal, String novoStatus) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        String message = "Marcar " + signal.ativo + " como " + novoStatus + "? Essa ação atualiza o servidor imediatamente.";
        dialog.setMessage(message);
        StatusConfirmListener confirmListener = new StatusConfirmListener(this, signal, novoStatus);
        dialog.setPositiveButton("Confirmar", confirmListener);
        dialog.setNegativeButton("Cancelar", null);
        dialog.show();
    }

    public final void addRow(TableLayout table, String label, String value) {
        // Null or empty values become --, so every row shows something in its value column.
        String safeValue = (value == null || value.isEmpty()) ? "--" : value;
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        // setPadding takes raw pixels, so this vertical spacing does not scale with screen
        // density.
        row.setPadding(0, 8, 0, 8);

        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor("#8B98A9"));
        labelView.setTextSize(12);
        labelView.setTypeface(Typeface.MONOSPACE);

        TextView valueView = new TextView(this);
        valueView.setText(safeValue);
        valueView.setTextColor(Color.parseColor("#E6EDF3"));
        valueView.setTextSize(12);
        valueView.setTypeface(Typeface.MONOSPACE);
        // The value text is aligned to the end of its cell, while the label keeps the default
        // start alignment.
        valueView.setGravity(Gravity.END);

        row.addView(labelView);
        row.addView(valueView);
        table.addView(row);
    }
}
