/*
 * Tracks which entities are assigned to one workflow process, and backs the check column of the
 * assignment tree. The constructor indexes this process's existing process-entity association
 * objects from the external set by entity id. add and remove take a classification node from the
 * local set and walk its subtree there, creating or deleting association objects in the external
 * set and keeping the map in step, then ask the callback to redraw the panel. A node with no
 * entity id is a group, and its state is worked out from the leaves below it. When built
 * read-only, add and remove change nothing.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SelectedEntities implements MoContainer {
    /**
     * Entity id to association object for this process; the map is the selection that contains,
     * hasOneLeafSelected and getMos read, and it changes only together with the external set.
     */
    private final Map<Integer, ManagedObject> entityMoByEntityId = new HashMap<Integer, ManagedObject>();
    private final MoSet externalMoSet;
    private final MoSet localMoSet;
    private final Integer processId;
    private final boolean readOnly;
    private final StaticAssignmentPanel.CallBack callBack;

    SelectedEntities(MoSet externalMoSet, MoSet localMoSet, Integer processId, boolean readOnly, StaticAssignmentPanel.CallBack callBack) {
        this.externalMoSet = externalMoSet;
        this.localMoSet = localMoSet;
        this.processId = processId;
        this.readOnly = readOnly;
        this.callBack = callBack;

        // Seeds the selection from associations already stored for this process, so earlier
        // assignments show as checked; if two associations share an entity id, the later one in
        // the list wins.
        MoList assocMos = externalMoSet.find(WFProcessEntityAssocType.INSTANCE, WFProcessEntityAssocType.PROCESS_ID, processId);
        for (ManagedObject assocMo : assocMos) {
            entityMoByEntityId.put(assocMo.get(WFProcessEntityAssocType.ENTITY_ID), assocMo);
        }
    }

    public boolean isDisplayed(ManagedObject mo) {
        return true;
    }

    /**
     * A group counts as contained only when every child, recursively, is contained; a group with
     * no children returns true because the loop never runs.
     */
    public boolean contains(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(EntityClassificationType.ID);
            MoList childrenMos = localMoSet.find(EntityClassificationType.INSTANCE, EntityClassificationType.PARENT_ID, id);
            for (ManagedObject child : childrenMos) {
                if (!contains(child)) {
                    return false;
                }
            }
            return true;

        } else {
            return entityMoByEntityId.containsKey(mo.get(EntityClassificationType.ENTITY_ID));
        }
    }

    /**
     * Unlike contains, this stops at the first selected leaf found anywhere below; a group with no
     * children returns false, so the two methods disagree on empty groups.
     */
    public boolean hasOneLeafSelected(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(EntityClassificationType.ID);
            MoList childrenMos = localMoSet.find(EntityClassificationType.INSTANCE, EntityClassificationType.PARENT_ID, id);
            for (ManagedObject child : childrenMos) {
                if (hasOneLeafSelected(child)) {
                    return true;
                }
            }
            return false;
        } else {
            return entityMoByEntityId.containsKey(mo.get(EntityClassificationType.ENTITY_ID));
        }
    }

    /**
     * Classification nodes without an entity id are groups; nodes with one are leaves bound to an
     * entity.
     */
    private boolean isGroup(final ManagedObject mo) {
        return mo.get(EntityClassificationType.ENTITY_ID) == null;
    }


    public void add(ManagedObject mo) {
        if (readOnly) {
            return;
        }

        addMoAndChildren(mo);
        callBack.refreshParentPanel();
    }

    private void addMoAndChildren(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(EntityClassificationType.ID);
            MoList childrenMos = localMoSet.find(EntityClassificationType.INSTANCE, EntityClassificationType.PARENT_ID, id);
            for (ManagedObject childMo : childrenMos) {
                addMoAndChildren(childMo);
            }
        } else {
            Integer entityId = mo.get(EntityClassificationType.ENTITY_ID);
            Key key = KeyBuilder.init(WFProcessEntityAssocType.INSTANCE)
                    .set(WFProcessEntityAssocType.ENTITY_ID, entityId)
                    .set(WFProcessEntityAssocType.PROCESS_ID, processId)
                    .getKey();

            // An association already present under the key is kept rather than recreated; either
            // way the map then points at the object the external set holds for that key.
            if (!externalMoSet.contains(key)) {
                externalMoSet.create(key);
            }
            entityMoByEntityId.put(entityId, externalMoSet.findMo(key));
        }

    }

    public void remove(ManagedObject mo) {
        if (readOnly) {
            return;
        }
        removeMoAndChildren(mo);
        callBack.refreshParentPanel();
    }

    private void removeMoAndChildren(ManagedObject mo) {
        if (isGroup(mo)) {
            Integer id = mo.get(EntityClassificationType.ID);
            MoList childrenMos = localMoSet.find(EntityClassificationType.INSTANCE, EntityClassificationType.PARENT_ID, id);
            for (ManagedObject childMo : childrenMos) {
                removeMoAndChildren(childMo);
            }
        } else {
            Integer entityId = mo.get(EntityClassificationType.ENTITY_ID);
            // The map entry is dropped even when the external set holds no association under the
            // key.
            entityMoByEntityId.remove(entityId);
            Key key = KeyBuilder.init(WFProcessEntityAssocType.INSTANCE)
                    .set(WFProcessEntityAssocType.ENTITY_ID, entityId)
                    .set(WFProcessEntityAssocType.PROCESS_ID, processId)
                    .getKey();

            if (externalMoSet.contains(key)) {
                externalMoSet.delete(key);
            }
        }
    }

    public List<ManagedObject> getMos() {
        // Returns a copy, so callers cannot change the selection through the list; order follows
        // HashMap iteration, not tree order.
        return new ArrayList<ManagedObject>(entityMoByEntityId.values());
    }

    public boolean isEnabled(ManagedObject mo) {
        return true;
    }
}
