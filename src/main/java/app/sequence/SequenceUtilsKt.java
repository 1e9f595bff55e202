/*
 * Collects a sequence into a list in one pass.
 */
package app.sequence;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtilsKt {

    public static List toList(Sequence sequence) {
        Iterator iterator = sequence.iterator();
        // An empty sequence gives Kotlin's empty list and a single element gives a one-element
        // list; only two or more allocate an ArrayList, e.g. for [a, b], a is added, then b on the
        // next turn of the loop.
        if (!iterator.hasNext()) {
            return CollectionsKt.emptyList();
        }
        Object element = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(element);
        }
        ArrayList list = new ArrayList<>();
        while (true) {
            list.add(element);
            if (!iterator.hasNext()) {
                return list;
            }
            element = iterator.next();
        }
    }

}
