package app.analysis;

import android.content.Context;

import com.zalbeto.app.R;
import com.zalbeto.app.model.Signal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Price text and the colours and percentages shown for signals.
 */
public final class PriceFormat {

    /**
     * Two-decimal price format with a dot separator, used for prices of 1000 and above.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private PriceFormat() {
    }

    /**
     * Price text with decimals by magnitude: 2 from 1000, 4 from 1, 6 from 0.01, else 8.
     */
    public static String formatPrice(double price) {
        // Uses the magnitude, so a negative price gets as many decimals as its positive
        // counterpart.
        double abs = Math.abs(price);
        if (abs >= 1000) return decimalFormat.format(price);
        // For example, 25.1 gives "25.1000", 0.5 gives "0.500000" and 0.005 gives "0.00500000".
        String pattern = abs >= 1 ? "0.0000" : abs >= 0.01 ? "0.000000" : "0.00000000";
        // Locale.US keeps the dot separator whatever the device locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }

    /**
     * Badge background for a result: WIN green, LOSS red, anything else (pending, null) gray.
     */
    public static int resultBackground(String resultado) {
        // Calling equalsIgnoreCase on the constant handles null, which falls through to the
        // neutral badge.
        if ("WIN".equalsIgnoreCase(resultado)) return R.drawable.badge_call;
        if ("LOSS".equalsIgnoreCase(resultado)) return R.drawable.badge_put;
        return R.drawable.badge_neutral;
    }

    /**
     * Text colour matching resultBackground.
     */
    public static int resultColor(Context ctx, String resultado) {
        int color = "WIN".equalsIgnoreCase(resultado) ? R.color.call_green
                : "LOSS".equalsIgnoreCase(resultado) ? R.color.put_red : R.color.text_secondary;
        return ctx.getResources().getColor(color);
    }

    /**
     * BTC trend colour: bull green, bear red, anything else (neutral, null) gray.
     */
    public static int trendColor(Context ctx, String trend) {
        int color = "bull".equalsIgnoreCase(trend) ? R.color.call_green
                : "bear".equalsIgnoreCase(trend) ? R.color.put_red : R.color.text_secondary;
        return ctx.getResources().getColor(color);
    }

    /**
     * Signal strength as 0..100: a positive finalScore (already out of 100), else a positive
     * strength (also out of 100, as scoreResult computes it), else the raw score out of 8.
     */
    public static int scorePercent(int finalScore, int strength, int score) {
        // For example, finalScore 0, strength 0 and score 5 give round(500 / 8.0) = round(62.5) =
        // 63.
        int percent;
        if (finalScore > 0) percent = finalScore;
        else if (strength > 0) percent = strength;
        else percent = Math.round(score * 100 / 8.0f);
        // Clamped so negative or oversized inputs still fit 0..100. A negative score gives 0.
        return Math.max(0, Math.min(100, percent));
    }

    /**
     * Colour of a score percent: green from 65 (the qualifying level), amber from 50, else red.
     */
    public static int scoreColor(Context ctx, int percent) {
        // The limits are inclusive: 65 is green, 64 amber and 49 red.
        int color = percent >= 65 ? R.color.call_green : percent >= 50 ? R.color.accent_amber : R.color.put_red;
        return ctx.getResources().getColor(color);
    }

    /**
     * Progress of a pending signal from entrada toward saida (TP) at the live price, 0..100: CALL
     * counts upward moves, PUT downward ones, a move against the signal is 0. Returns -1 when the
     * price is missing or the signal has no target on the right side of its entry.
     */
    public static int progressPercent(Signal signal, Double price) {
        // A zero or negative entrada or saida counts as unset.
        if (price == null || signal == null || signal.entrada <= 0 || signal.saida <= 0) return -1;
        boolean isPut = "PUT".equalsIgnoreCase(signal.tipo);
        double distance = isPut ? signal.entrada - signal.saida : signal.saida - signal.entrada;
        // Rejects a target equal to the entry or on the wrong side, and prevents division by zero.
        if (distance <= 0) return -1;
        double moved = isPut ? signal.entrada - price : price - signal.entrada;
        // For example, a CALL with entrada 100, saida 110 and price 104 gives 40. A price of 115
        // gives 150, clamped to 100.
        long percent = Math.round(moved / distance * 100.0);
        return (int) Math.max(0, Math.min(100, percent));
    }

    /**
     * Colour of a progress percent: green from 70, amber from 30, else gray.
     */
    public static int progressColor(Context ctx, int percent) {
        // The limits are inclusive, as in scoreColor.
        int color = percent >= 70 ? R.color.call_green : percent >= 30 ? R.color.accent_amber : R.color.text_secondary;
        return ctx.getResources().getColor(color);
    }
}
