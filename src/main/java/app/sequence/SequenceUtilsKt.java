package app.sequence;

import X0.m_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtilsKt extends X0.h_2 {

    /**
     * Walks the sequence once. An empty sequence returns m_2.a and a single element returns
     * A0.c_2.C(element). Only two or more elements build an ArrayList.
     */
    public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return m_2.a;
        }
        Object element = iterator.next();
        if (!iterator.hasNext()) {
            return A0.c_2.C(element);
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
