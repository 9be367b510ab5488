package com.brabetor.gui.filter;

import java.util.ArrayList;
import java.util.List;

public class Row {
    private final List<Object> items = new ArrayList<Object>();

    /**
     * Inserts at index, shifting later items; index must lie in zero to size.
     */
    public void addItem(int index, Object element) {
        items.add(index, element);
    }

    /**
     * The item at the index (read by the query predicates as the property "item").
     */
    public Object getItem(int index) {
        return items.get(index);
    }
}
