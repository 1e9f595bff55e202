package app.analysis;

/**
 * A price zone where several highs or lows gather (support or resistance).
 */
public class PriceCluster {

    /** Lower and upper limits of the zone. */
    public double low, high;
    /** Mean of the prices inside the zone (resistance side). */
    public double mean;
    /** Middle price of the sorted prices inside the zone (support side). */
    public double median;
    /** How many prices fell inside the zone. */
    public int count;
}
