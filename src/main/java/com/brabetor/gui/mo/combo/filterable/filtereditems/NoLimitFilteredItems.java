/*
 * Filters the whole collection with no cap, skipping null items and keeping matches in iteration
 * order.
 */
package com.brabetor.gui.mo.combo.filterable.filtereditems;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Collection;

class NoLimitFilteredItems implements FixedSizeFilteredItems {

    private final MoList filteredItems = new MoList();
    private final Collection<ManagedObject> allItems;

    NoLimitFilteredItems(Collection<ManagedObject> allItems) {
        super();
        this.allItems = allItems;
    }

    @Override
    public void addAllMathingFilter(MoFilter filter) {
        // The same list is cleared and refilled on each call, so a list obtained earlier from
        // getValues changes along with it.
        filteredItems.clear();
        for (ManagedObject item : allItems) {
            if (item != null && filter.accept(item)) {
                filteredItems.add(item);
            }
        }
    }

    @Override
    public MoList getValues() {
        return filteredItems;
    }

    @Override
    public boolean needToAddNextItem() {
        return false;
    }

}
