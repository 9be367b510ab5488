/*
 * Pairs an item with the string key it is indexed under.
 */
package com.brabetor.core.util.spotlight;

public interface IndexEntry<T> {
    String getIndexKey();
    T getItem();
}
