/*
 * Compares two sequences element by element in order with Objects.equals, so a null matches only a
 * null. The Iterable overload rejects different sizes early when both are collections, then hands
 * off to the iterator overload.
 */
package com.tormeren.base.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public class EqualUtils {

    public static boolean elementsEqual(Iterable<?> iterable, Iterable<?> iterable2) {
        if ((iterable instanceof Collection) && (iterable2 instanceof Collection)) {
            Collection<?> collection = (Collection<?>) iterable;
            Collection<?> collection2 = (Collection<?>) iterable2;
            if (collection.size() != collection2.size()) {
                return false;
            }
        }
        return elementsEqual(iterable.iterator(), iterable2.iterator());
    }

    public static boolean elementsEqual(Iterator<?> iterator, Iterator<?> iterator2) {
        while (iterator.hasNext()) {
            // Stops at the first position where the second iterator runs out or the elements
            // differ.
            if (!iterator2.hasNext() || !Objects.equals(iterator.next(), iterator2.next())) {
                return false;
            }
        }
        return !iterator2.hasNext();
    }
}
