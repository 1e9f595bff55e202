package app.sequence;

import J.b0_2;

import java.util.Iterator;

/**
 * Sequência sobre [sequence] com um limite [count] não negativo.
 */
public final class LimitedSequence<T> implements ItemSequence<T> {

    public final ItemSequence<T> sequence;

    public final int count;

    /**
     * A count of zero is allowed.
     */
    public LimitedSequence(ItemSequence<? extends T> sequence, int count) {
        this.sequence = (ItemSequence<T>) sequence;
        this.count = count;

        // The fields are assigned before this check, but a negative count still throws, so no
        // instance escapes.
        if (count < 0) {
            String msg = "count must be non-negative, but was " + count + '.';

            throw new IllegalArgumentException(msg.toString());
        }
    }

    @Override
    public Iterator<T> iterator() {
        return (Iterator<T>) (new b0_2(this));
    }
}
