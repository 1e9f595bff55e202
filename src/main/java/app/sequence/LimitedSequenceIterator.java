/*
 * Counts down from the owner's count over the source iterator, so iteration stops after that many
 * elements even when the source has more.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Iterator of a LimitedSequence: yields at most count elements of the source sequence.
 */
public final class LimitedSequenceIterator<T> implements Iterator<T>, KMappedMarker {

    public int left;
    public final Iterator<T> iterator;

    public LimitedSequenceIterator(LimitedSequence<T> owner) {
        this.left = owner.count;
        this.iterator = owner.sequence.iterator();
    }

    @Override
    public T next() {
        // Only the countdown is checked here; when the source has fewer elements, its own next
        // handles the end.
        if (this.left == 0) {
            throw new NoSuchElementException();
        }
        this.left--;
        return this.iterator.next();
    }

    @Override
    public boolean hasNext() {
        return this.left > 0 && this.iterator.hasNext();
    }
}
