package app.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.analysis.PriceFormat;

import com.zalbeto.app.R;
import com.zalbeto.app.model.DcaLevel;
import com.zalbeto.app.model.DcaResult;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.DcaCalculatorFragment;
import com.zalbeto.app.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Buttons of the DCA calculator: kind 0 opens the login screen, 1 raises the level, 2 lowers it
 * (1 to 4, 4 = auto) and 3 calculates the DCA plan of the chosen signal.
 */
public final class ClickAction implements View.OnClickListener {
    /**
     * Stop distance, in percent of the entry, used when the signal's stop is missing or on the
     * wrong side of the entry.
     */
    public static final double DEFAULT_STOP_PCT = 2.0;
    /** Tag of the level rows added to resultContainer, so a new plan replaces only them. */
    public static final String LEVEL_ROW_TAG = "dca_level_row";

    public final DcaCalculatorFragment fragment;
    public final int kind;

    public ClickAction(DcaCalculatorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        DcaCalculatorFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.startActivity(new Intent(fragment.requireContext(), LoginActivity.class));
                return;
            case 1:
                // Capped at 4 (auto). The views are refreshed even when the level is already at
                // the cap.
                if (fragment.dcaLevel < 4) fragment.dcaLevel++;
                fragment.updateLevelViews();
                return;
            case 2:
                // Floored at 1.
                if (fragment.dcaLevel > 1) fragment.dcaLevel--;
                fragment.updateLevelViews();
                return;
            // Covers kind 3 and any other unknown kind.
            default:
                calculate();
        }
    }

    /**
     * Checks the chosen signal and the typed amount, then builds and shows the plan; with either
     * missing a toast says so and nothing is computed.
     */
    public final void calculate() {
        Context ctx = fragment.requireContext();
        Signal signal = fragment.selectedSignal;
        // Written as !(x > 0) so that NaN is rejected too.
        if (signal == null || !(signal.entrada > 0)) {
            Toast.makeText(ctx, R.string.dca_pick_signal, Toast.LENGTH_SHORT).show();
            return;
        }
        double amount = parseAmount(fragment.searchInput.getText().toString());
        // Rejects the NaN from parseAmount, zero and negative amounts.
        if (!(amount > 0)) {
            Toast.makeText(ctx, R.string.dca_enter_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        showPlan(signal, buildPlan(signal, amount, fragment.dcaLevel));
    }

    /**
     * The typed amount, accepting a comma as the decimal separator; NaN when it is not a finite
     * number.
     */
    public static double parseAmount(String text) {
        try {
            // "1,5" gives 1.5, but "1,000.5" becomes "1.000.5", fails to parse and gives NaN.
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            // An overflow such as "1e400" parses to Infinity and is turned into NaN, so the caller
            // rejects it.
            return Double.isInfinite(value) ? Double.NaN : value;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Auto level count: one level per whole percent between entry and stop, from 1 to 4, so the
     * levels are never closer than 1% of the entry (a stop under 2% away gets a single level).
     */
    public static int autoLevelCount(double stopPct) {
        // The small epsilon keeps a distance like 2.9999999 (rounding of the division) at 3.
        return Math.max(1, Math.min(4, (int) Math.floor(stopPct + 1e-9)));
    }

    /**
     * DCA plan of a signal. Level 1 to 3 is the number of entries, 4 picks it with autoLevelCount.
     * The entries start at the signal's entry and step toward its stop (down for CALL, up for
     * PUT) by stopPct / count each, so the last one stays short of the stop. The amount is split
     * equally, each level's average is total spent / total quantity bought so far, and its TP and
     * SL are the signal's own target and stop distances (in percent of entry) applied to that
     * average.
     */
    public static DcaResult buildPlan(Signal signal, double amount, int level) {
        boolean put = "PUT".equalsIgnoreCase(signal.tipo);
        double entry = signal.entrada;
        // The stop counts only on the loss side: below entry for a CALL, above it for a PUT.
        boolean stopValid = put ? signal.stop > entry : signal.stop > 0 && signal.stop < entry;
        double stopPct = stopValid ? Math.abs(signal.stop - entry) / entry * 100 : DEFAULT_STOP_PCT;
        boolean targetValid = put ? signal.saida > 0 && signal.saida < entry : signal.saida > entry;
        // A target on the wrong side gives 0%, making each TP equal to its average.
        double targetPct = targetValid ? Math.abs(signal.saida - entry) / entry * 100 : 0;
        // Any level below 1 is treated as 1.
        int count = level >= 4 ? autoLevelCount(stopPct) : Math.max(1, level);
        // For example, a CALL at 100 with its stop at 97 gives stopPct 3; at level 4 count is 3
        // and spacing is 1%.
        double spacingPct = stopPct / count;
        // Toward the stop: prices fall for a CALL and rise for a PUT.
        double direction = put ? 1 : -1;

        DcaResult result = new DcaResult();
        result.tipo = put ? "PUT" : "CALL";
        result.levels = new ArrayList<>();
        double perLevel = amount / count;
        double spent = 0;
        double quantity = 0;
        for (int i = 0; i < count; i++) {
            DcaLevel step = new DcaLevel();
            step.level = i + 1;
            // Level 1 sits at the entry. In the example above the prices are 100, 99 and 98, so
            // the last stays 1% short of the stop.
            step.price = entry * (1 + direction * spacingPct * i / 100);
            step.usdt = perLevel;
            spent += perLevel;
            quantity += perLevel / step.price;
            // The average is weighted by quantity. With 300 split 100 per level in the example,
            // quantity is about 3.0305 and the average about 98.99.
            step.avgPriceAfter = spent / quantity;
            // direction -1 puts a CALL's TP above its average and its SL below; a PUT is mirrored.
            step.tp = step.avgPriceAfter * (1 - direction * targetPct / 100);
            step.sl = step.avgPriceAfter * (1 + direction * stopPct / 100);
            result.levels.add(step);
        }
        result.totalUsdt = spent;
        result.finalAvgPrice = spent / quantity;
        result.finalTp = result.finalAvgPrice * (1 - direction * targetPct / 100);
        result.finalSl = result.finalAvgPrice * (1 + direction * stopPct / 100);
        // A single-level plan reports a spacing of 0.
        result.dcaDistancePct = count > 1 ? spacingPct : 0;
        result.targetPct = targetPct;
        result.stopPct = stopPct;
        return result;
    }

    /** Fills the result views and lists one row per level in resultContainer. */
    public final void showPlan(Signal signal, DcaResult plan) {
        DcaCalculatorFragment f = fragment;
        Context ctx = f.requireContext();
        int count = plan.levels.size();
        f.summaryText.setText(signal.ativo + " " + plan.tipo + " · "
                + f.getFormattedString(count == 1 ? R.string.dca_level_one : R.string.dca_levels_many, count));
        f.investedText.setText(usdt(plan.totalUsdt));
        f.averageText.setText(PriceFormat.formatPrice(plan.finalAvgPrice));
        f.profitText.setText("TP " + PriceFormat.formatPrice(plan.finalTp)
                + " (+" + usdt(plan.totalUsdt * plan.targetPct / 100) + ")");
        f.valueText.setText("SL " + PriceFormat.formatPrice(plan.finalSl)
                + " (-" + usdt(plan.totalUsdt * plan.stopPct / 100) + ")");

        ViewGroup container = f.resultContainer;
        // Walks backwards so removeViewAt does not shift children not yet checked. Untagged
        // children stay.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (LEVEL_ROW_TAG.equals(container.getChildAt(i).getTag())) container.removeViewAt(i);
        }
        String averageLabel = f.getString(R.string.label_average);
        for (DcaLevel step : plan.levels) {
            TextView row = new TextView(ctx);
            row.setTag(LEVEL_ROW_TAG);
            row.setText("#" + step.level + "  " + PriceFormat.formatPrice(step.price) + " · " + usdt(step.usdt)
                    + " · " + averageLabel + " " + PriceFormat.formatPrice(step.avgPriceAfter));
            row.setTextColor(f.getResources().getColor(R.color.text_primary));
            row.setTextSize(12);
            // A monospace font keeps the level columns aligned.
            row.setTypeface(Typeface.MONOSPACE);
            // setPadding takes pixels, not dp.
            row.setPadding(0, 4, 0, 4);
            container.addView(row);
        }
        f.emptyPanel.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    private static String usdt(double value) {
        // Locale.US always uses a dot as the decimal separator.
        return String.format(Locale.US, "%.2f USDT", value);
    }
}
