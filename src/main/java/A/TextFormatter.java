package A;

/**
 * Small string builders used by list rows, toasts and chart labels.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Appends both parts to sb and returns the whole text, e.g. "BTC" + "/USDT".
     */
    public static String join(StringBuilder sb, String first, String second) {
        // sb is not cleared first, so any text it already holds is part of the result.
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * Appends the score and its scale to sb and returns the whole text, e.g. 72 + "/100".
     */
    public static String appendScore(StringBuilder sb, int score, String suffix) {
        // Same rule as join: pass an empty builder to get only score and suffix.
        sb.append(score);
        sb.append(suffix);
        return sb.toString();
    }
}
