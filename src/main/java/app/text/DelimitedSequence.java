package app.text;

import f1.p_2;

import java.util.Iterator;

import util.CandleUtils;

/**
 * Holds the input, start index, limit and finder. Each iterator() call builds a new
 * DelimitedSequenceIterator, so the sequence can be walked more than once.
 */
public final class DelimitedSequence implements m1.c_2 {
    public final int limit;
    public final CharSequence input;
    public final p_2 searchFunction;
    public final int startIndex;

    public DelimitedSequence(CharSequence input, int startIndex, int limit, DelimiterFinder searchFunction) {
        CandleUtils.checkNotNullParameter(input, "input");
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.searchFunction = searchFunction;
    }

    @Override
    public Iterator iterator() {
        return new DelimitedSequenceIterator(this);
    }
}
