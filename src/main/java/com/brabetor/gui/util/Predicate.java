/*
 * Single-method test that decides whether a given object satisfies a condition.
 */
package com.brabetor.gui.util;

public interface Predicate {

    boolean evaluate(Object object);
}
