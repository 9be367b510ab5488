/*
 * Keeps a window of up to filterSize matches that slides forward until the selected object heads
 * it, so the selection stays in a capped list. The window lives in queue. previous copies the
 * window at the moment the selected object matches. getValues puts any copied items missing from
 * the window in front of it.
 */
package com.brabetor.gui.mo.combo.filterable.filtereditems;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class WithSelectionFilteredItems implements FixedSizeFilteredItems {

    private final int filterSize;
    private final Collection<ManagedObject> allItems;
    private final ManagedObject selectedMo;
    // keeps only the most recent filterSize matches
    private final LinkedHashMap<Key, ManagedObject> queue = new LinkedHashMap<Key, ManagedObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, ManagedObject> eldest) {
            return size() > filterSize;
        }
    };
    private final MoList previous = new MoList();
    private boolean addNextItem;

    WithSelectionFilteredItems(int filterSize, Collection<ManagedObject> allItems, ManagedObject selectedMo) {
        this.filterSize = filterSize;
        this.allItems = allItems;
        this.selectedMo = selectedMo;
    }

    @Override
    public void addAllMathingFilter(MoFilter itemsFilter) {
        queue.clear();
        previous.clear();
        addNextItem = false;
        boolean nextMatch = false;

        for (ManagedObject item : allItems) {
            if (item != null && itemsFilter.accept(item)) {
                if (nextMatch) {
                    addNextItem = true;
                    break;
                }
                queue.put(item.getKey(), item);
                if (item.getKey().equals(selectedMo.getKey())) {
                    previous.addAll(queue.values());
                }
                // Scanning stops only once the window is full and starts with the selected object.
                // If the selection never matches, the window ends on the last filterSize matches
                // and addNextItem stays false.
                if (queue.size() >= filterSize && selectedMoIsInFirstPosition()) {
                    nextMatch = true;
                }
            }
        }
    }

    @Override
    public MoList getValues() {
        // Take filterSize 3, matches A to E, and B selected. previous becomes A, B. D evicts A,
        // leaving B, C, D with B first, and E sets addNextItem. A is then prepended, giving A, B,
        // C, D.
        MoList out = new MoList(queue.values());
        MoList reversedPrevious = new MoList(previous);
        Collections.reverse(reversedPrevious);
        for (ManagedObject mo : reversedPrevious) {
            if (!out.contains(mo)) {
                out.add(0, mo);
            }
        }
        return out;
    }

    @Override
    public boolean needToAddNextItem() {
        return addNextItem;
    }

    private boolean selectedMoIsInFirstPosition() {
        return queue.keySet().iterator().next().equals(selectedMo.getKey());
    }

}
