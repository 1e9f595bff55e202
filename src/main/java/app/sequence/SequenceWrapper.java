package app.sequence;

import java.util.Iterator;

public final class SequenceWrapper<T> implements Iterable<T>, h1.a_2 {

    public final ItemSequence<T> sequence;

    /**
     * Lets a sequence be used in for-each. Each loop asks the wrapped sequence for a new iterator.
     */
    public SequenceWrapper(n1.c_2 sequence) {
        this.sequence = (ItemSequence<T>) sequence;
    }

    @Override
    public Iterator<T> iterator() {
        return (Iterator<T>) this.sequence.iterator();
    }
}
