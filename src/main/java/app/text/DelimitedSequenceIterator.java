/*
 * Splits input lazily into ranges. hasNext and next both call calcNext only when nextState is -1,
 * so one computed range is cached until next hands it out. The finder is called from
 * nextSearchIndex and returns the delimiter's (index, length) as a Pair, or null when no delimiter
 * remains. A nextSearchIndex of -1 marks that the last range was already produced.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Iterator of a DelimitedSequence: yields the ranges of input between the matches the finder
 * returns, at most limit ranges when limit is positive.
 */
public final class DelimitedSequenceIterator implements Iterator<IntRange>, KMappedMarker {
    public final DelimitedSequence owner;
    /** -1 unknown, 0 done, 1 nextItem ready. */
    public int nextState = -1;
    public int currentStartIndex;
    public int nextSearchIndex;
    public IntRange nextItem;
    public int counter;

    public DelimitedSequenceIterator(DelimitedSequence owner) {
        this.owner = owner;
        // A negative startIndex begins at 0. A start past the end begins at input.length(), which
        // yields one empty range.
        this.currentStartIndex = RangesKt.coerceIn(owner.startIndex, 0, owner.input.length());
        this.nextSearchIndex = this.currentStartIndex;
    }

    private void calcNext() {
        CharSequence input = this.owner.input;
        if (this.nextSearchIndex < 0) {
            this.nextState = 0;
            this.nextItem = null;
            return;
        }
        int limit = this.owner.limit;
        // counter counts ranges as they are produced. With limit 2, the first call splits normally
        // and the second call reaches 2 and takes the whole rest of input as the final range.
        // Index past the end only happens after a zero-length match at the end.
        if ((limit > 0 && ++this.counter >= limit) || this.nextSearchIndex > input.length()) {
            // getLastIndex is length-1, so the range runs to the end inclusive. For "a,b," with
            // ",", the ranges are 0..0, 2..2, then 4..3, an empty trailing range.
            this.nextItem = new IntRange(this.currentStartIndex, StringsKt.getLastIndex(input));
            this.nextSearchIndex = -1;
        } else {
            Pair match = (Pair) this.owner.searchFunction.invoke(input, Integer.valueOf(this.nextSearchIndex));
            if (match == null) {
                this.nextItem = new IntRange(this.currentStartIndex, StringsKt.getLastIndex(input));
                this.nextSearchIndex = -1;
            } else {
                int index = ((Number) match.getFirst()).intValue();
                int length = ((Number) match.getSecond()).intValue();
                this.nextItem = RangesKt.until(this.currentStartIndex, index);
                this.currentStartIndex = index + length;
                // After a zero-length match, the search moves one further. Otherwise the finder
                // would return the same empty match forever.
                this.nextSearchIndex = this.currentStartIndex + (length == 0 ? 1 : 0);
            }
        }
        this.nextState = 1;
    }

    @Override
    public IntRange next() {
        if (this.nextState == -1) {
            calcNext();
        }
        if (this.nextState == 0) {
            throw new NoSuchElementException();
        }
        IntRange result = this.nextItem;
        this.nextItem = null;
        // Resetting to -1 makes the following hasNext or next compute a fresh range.
        this.nextState = -1;
        return result;
    }

    @Override
    public boolean hasNext() {
        if (this.nextState == -1) {
            calcNext();
        }
        return this.nextState == 1;
    }
}
