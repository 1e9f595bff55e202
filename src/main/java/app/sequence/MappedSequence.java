/*
 * Applies transform lazily to each element of the source sequence: nothing runs until iteration,
 * and each iterator() call walks a new source iterator.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class MappedSequence<T, R> implements Sequence<R> {

    public final Sequence<T> sequence;
    public final Function1<T, R> transform;

    public MappedSequence(Sequence sequence, Function1 transform) {
        this.sequence = (Sequence<T>) sequence;
        this.transform = (Function1<T, R>) transform;
    }

    @Override
    public Iterator<R> iterator() {
        return (Iterator<R>) (new SequenceIterator<>(this));
    }
}
