/*
 * Copies the elements of an ElementSequence into a collection. toCollection drains the sequence's
 * iterator into a destination the caller supplies, toMutableList targets a fresh ArrayList, and
 * toList hands that list on to ReadOnlyLists.optimize.
 */
package app.collections;

import app.internal.NullChecks;
import app.lists.ReadOnlyLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class IterablesKt extends IterableBase {

    public static final <T, C extends Collection<? super T>> C toCollection(ElementSequence<? extends T> sequence, C destination) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        NullChecks.checkNotNullParameter(destination, "destination");

        Iterator<? extends T> iterator = sequence.iterator();

        while (iterator.hasNext()) {
            T element = iterator.next();
            destination.add(element);
        }

        // Returns the same destination it was given, so any elements already in it stay ahead of
        // the appended ones.
        return destination;
    }

    public static <T> List<T> toList(ElementSequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        return ReadOnlyLists.optimize(toMutableList(sequence));
    }

    public static final <T> List<T> toMutableList(ElementSequence<? extends T> sequence) {
        NullChecks.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }
}
