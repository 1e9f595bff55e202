/*
 * Holds a source sequence and a non-negative element limit, checked in the constructor; iteration
 * is handed to LimitedSequenceIterator, which receives this object.
 */
package app.sequence;

import kotlin.sequences.Sequence;

import java.util.Iterator;

/**
 * Sequência sobre [sequence] com um limite [count] não negativo.
 */
public final class LimitedSequence<T> implements Sequence<T> {

    public final Sequence<T> sequence;

    public final int count;

    public LimitedSequence(Sequence<? extends T> sequence, int count) {
        this.sequence = (Sequence<T>) sequence;
        this.count = count;

        // The fields are set before the check, but a negative count still throws, so no instance
        // is returned; zero is allowed.
        if (count < 0) {
            String msg = "count must be non-negative, but was " + count + '.';

            throw new IllegalArgumentException(msg.toString());
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new LimitedSequenceIterator<>(this);
    }
}
