/*
 * Walks a change set and copies the begin and end date changes of updated composition objects into
 * its MoSet, under the same key. Created and deleted objects are ignored. visitUpdate records the
 * object being visited in currentMo and then feeds each changed field to processField. For that
 * reason, processField must only be reached through visitUpdate.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

/* package */ class CompositionBeginAndEndDateChangeVisitor implements ChangeSetVisitor, FieldValueFunctor
{
    /**
     * Set by visitUpdate before fields are applied; processField dereferences it, so it is null
     * until the first composition update is visited.
     */
    private ManagedObject currentMo = null;
    private final MoSet moSet;
    /* package */ CompositionBeginAndEndDateChangeVisitor(MoSet moSet) {
        this.moSet = moSet;
    }

    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // do nothing
    }

    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // Only composition objects are handled; updates to any other type pass through untouched.
        if (moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
            currentMo = moSet.getMo(moKey);
            fieldValues.safeApplyOnFields(this);
        }
    }

    public void visitDelete(Key moKey) throws Exception {
        // do nothing
    }

    @Override
    public void processField(Field field, Object value, Object oldValue) throws Exception {
        // Matching is done by field name, so only the two date fields are replayed and every other
        // changed field is skipped.
        if (field.getName().equals(PortfolioHierarchyCompositionType.END_DATE.getName()) ||
            field.getName().equals(PortfolioHierarchyCompositionType.BEGIN_DATE.getName())
            ) {
            moSet.update(currentMo.getKey(), field, value);
        }
    }

    public MoSet getMoSet() {
        return moSet;
    }
}
