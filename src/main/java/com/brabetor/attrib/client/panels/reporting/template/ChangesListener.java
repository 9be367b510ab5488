/*
 * Keeps a MoSet in step with server changes for the reporting template types, limited by the
 * filter to eight object types. Each change batch first rebases the set. Then any template
 * variable that pointed to a deleted list of values has that link cleared.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TDateFormatType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

    /**
     * Filled once in the constructor. Changes for any other object type are not propagated to this
     * listener.
     */
    private final Set<ObjectType> requestedObjectTypes;
    private final MoSet moSet; 

    ChangesListener(MoSet moSet) {
        this.moSet = moSet;
        requestedObjectTypes = new HashSet<>();
        requestedObjectTypes.add(RepTemplateType.INSTANCE);
        requestedObjectTypes.add(TTemplateCategoryType.INSTANCE);
        requestedObjectTypes.add(RepTemplateVariableType.INSTANCE);
        requestedObjectTypes.add(RepTemplateVariableLgType.INSTANCE);
        requestedObjectTypes.add(TTemplateCategoryLgType.INSTANCE);
        requestedObjectTypes.add(TFieldTypeType.INSTANCE);
        requestedObjectTypes.add(TDateFormatType.INSTANCE);
        requestedObjectTypes.add(RepListOfValueType.INSTANCE);    
    }

    @Override public void changesOccured(Changes changes) {
        // Rebase runs first, so the variable lookup below works on the set as it is after the
        // incoming changes.
        moSet.rebase(changes);
        invalidateDeletedLOV(changes.getDeleteKeys(RepListOfValueType.INSTANCE));
    }

    private void invalidateDeletedLOV(Collection<Key> deleteKeys) {
        // Nothing to clear when the batch removed no list of values.
        if (deleteKeys.isEmpty()) {
            return;
        }
        for (Key deletedKey : deleteKeys) {
            // Finds every template variable whose LIST_OF_VALUE_ID equals the deleted key's id.
            // Each one is set to null, so no variable keeps a link to a list that no longer
            // exists.
            MoList variableMos = moSet.find(
                RepTemplateVariableType.INSTANCE,
                RepTemplateVariableType.LIST_OF_VALUE_ID,
                deletedKey.getValue(RepListOfValueType.ID));
            for (ManagedObject variableMo : variableMos) {
                moSet.update(variableMo.getKey(), RepTemplateVariableType.LIST_OF_VALUE_ID, null);
            }
        }
    }

    @Override public ChangesFilter getFilter() {
        // The listener is its own filter, and shouldPropagate decides by the key's object type
        // alone.
        return this;
    }

    @Override public boolean shouldPropagate(Key key, ManagedObject initialMo) {
        return requestedObjectTypes.contains(key.getObjectType());
    }
}
