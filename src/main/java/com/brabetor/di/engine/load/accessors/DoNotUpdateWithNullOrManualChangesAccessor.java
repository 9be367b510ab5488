/*
 * Wraps a DoNotUpdateManualChangesAccessor and forwards every value, check and get call to it, so
 * its result follows the same manual-change rules; it differs only by sending visitors to
 * visitUpdateNonNullAndNoManualChanges.
 */
package com.brabetor.di.engine.load.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.plans.queries.builders.AuditCache;

public class DoNotUpdateWithNullOrManualChangesAccessor implements TypedMutableAccessor {

    private final DoNotUpdateManualChangesAccessor doNotUpdateManualChangesAccessor;


    public DoNotUpdateWithNullOrManualChangesAccessor(AuditCache auditCache) {
        doNotUpdateManualChangesAccessor = new DoNotUpdateManualChangesAccessor(auditCache);
    }

    @Override
    public void setValue(Object newValue) {
        doNotUpdateManualChangesAccessor.setValue(newValue);
    }

    @Override
    public void visit(TypedMutableAccessorVisitor visitor) {
        visitor.visitUpdateNonNullAndNoManualChanges(this);
    }

    @Override
    public Object get() {
        return doNotUpdateManualChangesAccessor.get();
    }

    /**
     * Must be called before get, since the wrapped accessor reads the objects and field stored
     * here.
     */
    public void check(ManagedObject existingMo, ManagedObject toBeUpdatedMo, Field field) {
        doNotUpdateManualChangesAccessor.check(existingMo, toBeUpdatedMo, field);
    }

    public Object getLastUserChangeValue(){
        return doNotUpdateManualChangesAccessor.getLastUserChangeValue();
    }
}
