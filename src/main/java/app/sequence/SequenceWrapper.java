/*
 * Adapts a Kotlin Sequence to Iterable for for-each loops; every iterator() call asks the wrapped
 * sequence for a new iterator without copying any elements.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class SequenceWrapper<T> implements Iterable<T>, KMappedMarker {

    public final Sequence<T> sequence;

    public SequenceWrapper(Sequence sequence) {
        this.sequence = (Sequence<T>) sequence;
    }

    @Override
    public Iterator<T> iterator() {
        return (Iterator<T>) this.sequence.iterator();
    }
}
