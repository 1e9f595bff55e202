package app.analysis;

/**
 * Output of SignalAnalyzer.computeAdx; all values stay 0 when there are too few candles.
 */
public class AdxResult {

    /** ADX rounded to one decimal. */
    public double adx;
    /** +DI of the last bar, rounded to one decimal. */
    public double diPlus;
    /** -DI of the last bar, rounded to one decimal. */
    public double diMinus;
}
