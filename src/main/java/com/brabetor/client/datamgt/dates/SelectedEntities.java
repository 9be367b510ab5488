/*
 * Tracks the selected table lines both as line objects and as the entity ids they carry. Group
 * lines, as datedLinesBuilder classifies them, are expanded recursively through their children in
 * localMoSet, found by the parent field, so selecting a group selects every leaf below it. A group
 * counts as contained only when it has children and all of them are contained. After each add,
 * remove or clear, the consumer receives the live entityIds set. A read-only panel context blocks
 * add, remove and addAll.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class SelectedEntities implements MoContainer {

    /**
     * Holds the entity field values of selected leaf lines; two leaves with the same entity id
     * share one entry, so removing either one drops the id for both.
     */
    private final Set<Integer> entityIds = new HashSet<>();
    private final Set<ManagedObject> lineMos = new HashSet<>();
    private final MoSet localMoSet;
    private final AbstractLinesBuilder datedLinesBuilder;
    private final MoPanelContext moPanelContext;
    /**
     * Receives the same mutable entityIds set on every call, not a copy.
     */
    private final Consumer<Set<Integer>> consumer;

    public SelectedEntities(MoSet localMoSet, AbstractLinesBuilder datedLinesBuilder, MoPanelContext moPanelContext, Consumer<Set<Integer>> consumer) {
        this.localMoSet = localMoSet;
        this.datedLinesBuilder = datedLinesBuilder;
        this.moPanelContext = moPanelContext;
        this.consumer = consumer;
    }

    public boolean isDisplayed(ManagedObject mo) {
        return datedLinesBuilder.isSelectable(mo);
    }

    /**
     * An empty group is reported as not contained, so a group with no children never shows as
     * selected.
     */
    public boolean contains(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(datedLinesBuilder.getIdField());
            MoList childrenMos = localMoSet.find(datedLinesBuilder.getLineObjectType(), datedLinesBuilder.getParentField(), id);
            if (childrenMos.isEmpty()) {
                return false;
            }
            for (ManagedObject child : childrenMos) {
                if (!contains(child)) {
                    return false;
                }
            }
            return true;
        } else {
            return entityIds.contains(mo.get(datedLinesBuilder.getEntityField()));
        }
    }

    private boolean isGroup(ManagedObject mo) {
        return datedLinesBuilder.isAggregation(mo);
    }

    /**
     * An unselectable line is ignored along with its whole subtree, but children reached through a
     * selectable group are added without their own selectable check.
     */
    public void add(ManagedObject mo) {
        if (moPanelContext.isReadOnly() || !datedLinesBuilder.isSelectable(mo)) {
            return;
        }
        addMoAndChildren(mo);
        consumer.accept(entityIds);
    }

    private void addMoAndChildren(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(datedLinesBuilder.getIdField());
            MoList childrenMos = localMoSet.find(datedLinesBuilder.getLineObjectType(), datedLinesBuilder.getParentField(), id);
            for (ManagedObject childMo : childrenMos) {
                addMoAndChildren(childMo);
            }
        } else {
            Integer entityId = mo.get(datedLinesBuilder.getEntityField());
            entityIds.add(entityId);
            lineMos.add(mo);
        }
    }

    /**
     * Unlike add, this does not check isSelectable, so any line or group can be removed.
     */
    @Override
    public void remove(ManagedObject mo) {
        if (moPanelContext.isReadOnly()) {
            return;
        }
        removeMoAndChildren(mo);
        consumer.accept(entityIds);
    }

    private void removeMoAndChildren(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(datedLinesBuilder.getIdField());
            MoList childrenMos = localMoSet.find(datedLinesBuilder.getLineObjectType(), datedLinesBuilder.getParentField(), id);
            for (ManagedObject childMo : childrenMos) {
                removeMoAndChildren(childMo);
            }
        } else {
            Integer entityId = mo.get(datedLinesBuilder.getEntityField());
            entityIds.remove(entityId);
            lineMos.remove(mo);
        }

    }

    public void clearSelection() {
        lineMos.clear();
        entityIds.clear();
        consumer.accept(entityIds);
    }

    /**
     * Returns a copy in HashSet iteration order, so the order is unspecified.
     */
    @Override
    public List<ManagedObject> getMos() {
        return new ArrayList<>(lineMos);
    }

    /**
     * The argument is ignored; every line is enabled unless the panel is read-only.
     */
    public boolean isEnabled(ManagedObject mo) {
        return !moPanelContext.isReadOnly();
    }

	/**
	 * Calls add for every line, groups included, so the consumer is notified once per line and
	 * leaves under a group are simply added again with no effect.
	 */
	public void addAll() {
		if(moPanelContext.isReadOnly()) {
			return;
		}
		localMoSet.getAll(datedLinesBuilder.getLineObjectType()).forEachMoRun(childMo -> add(childMo));
	}
}
