/*
 * Returns a new list holding the elements the predicate accepts, in the collection's iteration
 * order, without changing the input.
 */
package com.meldaro.kids.journal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Маленький static utility library
 */

public final class CollectionUtils {

    public static <T> List<T> filter(Collection<T> target, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

}
