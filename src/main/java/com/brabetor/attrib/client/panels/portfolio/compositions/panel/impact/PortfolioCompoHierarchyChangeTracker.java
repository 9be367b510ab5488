/*
 * Callback that records a selected composition object, its share ids at selection time and the new
 * key it now carries; NULL ignores every call.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.Set;

public interface PortfolioCompoHierarchyChangeTracker {
    PortfolioCompoHierarchyChangeTracker NULL = new PortfolioCompoHierarchyChangeTracker() {
        @Override
        public void addChange(ManagedObject selectedPtfCompoMo, Set<Integer> initialShareIds, Key newPtfCompoKey) {
        }
    };
    
    void addChange(ManagedObject selectedPtfCompoMo, Set<Integer> initialShareIds, Key newPtfCompoKey);
}
