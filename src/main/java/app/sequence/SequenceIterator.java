/*
 * Iterator for MappedSequence: it opens the source sequence's iterator once, at construction, and
 * calls the owner's transform as next() is called, so the transform runs once per element
 * consumed.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class SequenceIterator<T, R> implements Iterator<R>, KMappedMarker {

    public final Iterator<T> iterator;
    public final MappedSequence<T, R> owner;

    public SequenceIterator(MappedSequence<T, R> owner) {
        this.owner = owner;
        this.iterator = owner.sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public R next() {
        T t = this.iterator.next();

        return this.owner.transform.invoke(t);
    }

    @Override
    public void remove() {
        // Read-only: removal always throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
