/*
 * Supplies a value of type T on demand via get.
 */
package com.brabetor.core.mo.accessors;

@FunctionalInterface
public interface Accessor<T> {
    T get();
}
