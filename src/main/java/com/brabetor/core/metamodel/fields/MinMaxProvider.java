/*
 * Exposes a lower and an upper bound together with the class of the bounded values.
 */
package com.brabetor.core.metamodel.fields;

public interface MinMaxProvider<T extends Comparable> {

    T getMin();

    T getMax();

    Class<T> getValueClass();
}
