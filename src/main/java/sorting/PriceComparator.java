package sorting;

import java.util.Comparator;

/**
 * Orders price levels before zone search. Kinds 1 and 2 sort ascending (lows for the support
 * zone, and highs above entry so the nearest resistance is tried first); kind 3 sorts descending
 * (lows below entry so the nearest support is tried first).
 */
public final class PriceComparator implements Comparator<Double> {

    public final int kind;

    public PriceComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Double a, Double b) {
        // Any kind other than 3 sorts ascending. Double.compare puts NaN last ascending and first
        // for kind 3.
        return kind == 3 ? Double.compare(b, a) : Double.compare(a, b);
    }
}
