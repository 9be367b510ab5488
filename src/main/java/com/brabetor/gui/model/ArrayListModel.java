/*
 * Keeps list elements in an ArrayList and fires the matching Swing list-data event after each
 * change, so attached views such as a JList update only the affected index range.
 */
package com.brabetor.gui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

public class ArrayListModel extends AbstractListModel {

    private final List data;

    public ArrayListModel() {
        data = new ArrayList();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public int getSize() {
        return data.size();
    }

    public void add(Object element) {
        data.add(element);
        int index = getSize() - 1;
        fireIntervalAdded(this, index, index);
    }

    public void addAll(Object[] elements) {
        int first = getSize();
        Collections.addAll(data, elements);
        // An empty array adds nothing, and no event is fired, because an interval event needs at
        // least one index.
        if (getSize() > first) {
            fireIntervalAdded(this, first, getSize() - 1);
        }
    }

    public void sort() {
        // Elements must be mutually Comparable, or the sort throws ClassCastException.
        Collections.sort(data);
        fireContentsChanged(this, 0, getSize() - 1);
    }

    public void removeAllElements() {
        // The old size is read before clearing so that the removal event can report the range 0 to
        // size-1.
        int size = getSize();
        data.clear();
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
    }
}
