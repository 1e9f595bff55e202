/*
 * A Kotlin Sequence holding an input text, start index, limit and delimiter search function; each
 * iterator() call builds a new DelimitedSequenceIterator over these fields.
 */
package app.text;

import kotlin.jvm.functions.Function2;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class DelimitedSequence implements Sequence {
    public final int limit;
    public final CharSequence input;
    public final Function2 searchFunction;
    public final int startIndex;

    public DelimitedSequence(CharSequence input, int startIndex, int limit, DelimiterFinder searchFunction) {
        Intrinsics.checkNotNullParameter(input, "input");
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
