package app.sequence;

import W.j_2;

import f1.l_2;

import java.util.Iterator;

public final class MappedSequence<T, R> implements ItemSequence<R> {

    public final ItemSequence<T> sequence;
    public final l_2<T, R> transform;

    public MappedSequence(n1.c_2 sequence, j_2 transform) {
        this.sequence = (ItemSequence<T>) sequence;
        this.transform = (l_2<T, R>) transform;
    }

    @Override
    public Iterator<R> iterator() {
        // Nothing is cached: every iterator makes a new pass over the source and runs the
        // transform again.
        return (Iterator<R>) (new SequenceIterator<>(this));
    }
}
