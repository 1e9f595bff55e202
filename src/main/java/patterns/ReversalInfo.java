package patterns;

/**
 * Candle reversal pattern found on the last candle by SignalAnalyzer.detectReversalPattern.
 */
public class ReversalInfo {

    /** True when a pattern was recognised. */
    public boolean found;
    /**
     * Pattern name such as "HAMMER" or "ENGULF_B"; "none" rather than null when nothing was found,
     * because the scoring upper-cases it.
     */
    public String type = "none";
    /** Pattern weight, 2 or 3; 0 when nothing was found. */
    public int strength;
}
