/*
 * Keeps the first filterSize matches in iteration order and records whether at least one more
 * match exists. The scan stops at that extra match.
 */
package com.brabetor.gui.mo.combo.filterable.filtereditems;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Collection;

public class NoSelectionFilteredItems implements FixedSizeFilteredItems {

    private final MoList filteredItems = new MoList();
    private boolean addNextItem;
    private final int filterSize;
    private final Collection<ManagedObject> allItems;

    public NoSelectionFilteredItems(int filterSize, Collection<ManagedObject> allItems) {
        this.filterSize = filterSize;
        this.allItems = allItems;
    }

    /**
     * With filterSize 2 and matches A, B, C, A and B are kept. Adding B fills the list and arms
     * nextMatch. C then only sets addNextItem before the loop breaks, so the values are A, B and
     * needToAddNextItem is true.
     */
    @Override
    public void addAllMathingFilter(MoFilter filter) {
        addNextItem = false;
        filteredItems.clear();
        boolean nextMatch = false;
        for (ManagedObject item : allItems) {
            if (item != null && filter.accept(item)) {
                if (nextMatch) {
                    addNextItem = true;
                    break;
                }
                filteredItems.add(item);
                if (filteredItems.size() >= filterSize) {
                    nextMatch = true;
                }
            }
        }
    }

    @Override
    public MoList getValues() {
        return filteredItems;
    }

    @Override
    public boolean needToAddNextItem() {
        return addNextItem;
    }

}
