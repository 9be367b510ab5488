/*
 * Walks the elements of a series of lists as one flat sequence, skipping lists that are empty. It
 * holds the iterator of the current non-empty list. Once next exhausts that list, it moves on to
 * the next non-empty one, so hasNext only has to consult the current list.
 */
package com.brabetor.core.util.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class CollectionOfListIterator<T> implements Iterator<T> {

    private final Iterator<List<T>> collectionIterator;

    private Iterator<T> listIterator;


    CollectionOfListIterator(Iterator<List<T>> collectionIterator) {
        this.collectionIterator = collectionIterator;
        listIterator = getListIterator();
    }

    @Override
    public boolean hasNext() {
        return listIterator.hasNext();
    }

    @Override
    public T next() throws NoSuchElementException {
        T result = listIterator.next();
        // Advancing here, right after the last element is taken, keeps listIterator either
        // non-empty or at the end of everything. For example, lists [a], [], [b] yield a, then b.
        if (!listIterator.hasNext()) {
            listIterator = getListIterator();
        }
        return result;
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    private Iterator<T> getListIterator() {
        final Iterator<List<T>> iterator = collectionIterator;
        while (iterator.hasNext()) {
            final List<T> list = iterator.next();
            if (!list.isEmpty()) {
                return list.iterator();
            }
        }
        // An empty iterator marks the end: hasNext turns false and next throws
        // NoSuchElementException.
        return Collections.<T>emptyList().iterator();
    }
}
