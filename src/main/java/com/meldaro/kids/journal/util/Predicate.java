/*
 * Single-method test that says whether a given element matches.
 */
package com.meldaro.kids.journal.util;

public interface Predicate<E> {

   boolean apply(E e);

}
