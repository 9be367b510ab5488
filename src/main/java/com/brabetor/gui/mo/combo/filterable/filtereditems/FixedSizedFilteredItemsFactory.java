/*
 * Picks a filtering strategy. Collections no larger than threshold keep every match. Larger ones
 * are capped at filterSize, and the cap is anchored on selectedMo when it is non-null. With
 * threshold 100, 150 items and no selection, NoSelectionFilteredItems is used.
 */
package com.brabetor.gui.mo.combo.filterable.filtereditems;

import com.brabetor.core.mo.ManagedObject;

import java.util.Collection;

public class FixedSizedFilteredItemsFactory {

    private FixedSizedFilteredItemsFactory() {
        super();
    }

    public static FixedSizeFilteredItems create(int threshold, int filterSize, Collection<ManagedObject> items, ManagedObject selectedMo) {
        return (items.size() <= threshold)
                ? new NoLimitFilteredItems(items)
                : (selectedMo == null)
                ? new NoSelectionFilteredItems(filterSize, items)
                : new WithSelectionFilteredItems(filterSize, items, selectedMo);
    }

}
