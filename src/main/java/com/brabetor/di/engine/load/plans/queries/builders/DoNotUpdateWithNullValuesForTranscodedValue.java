/*
 * Adjusts the object being built only for the two do-not-overwrite-with-null accessor kinds; every
 * other accessor kind leaves it untouched. For those two kinds, a null incoming value is replaced
 * by the value already stored in the database. The incoming value is also dropped when the
 * followup default-value handler reports that a default was used for this entity type, field, key
 * and stored value, so a default never overwrites existing data.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.EntityTypeIdField;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.di.engine.load.accessors.ConstantAccessor;
import com.brabetor.di.engine.load.accessors.DoNotUpdateManualChangesAccessor;
import com.brabetor.di.engine.load.accessors.DoNotUpdateWithNullAccessor;
import com.brabetor.di.engine.load.accessors.DoNotUpdateWithNullOrManualChangesAccessor;
import com.brabetor.di.engine.load.accessors.MutableObjectAccessor;
import com.brabetor.di.engine.load.accessors.TypedMutableAccessorVisitor;
import com.brabetor.di.engine.load.accessors.UpdateIfOldValueIsNullAccessor;
import com.brabetor.di.followup.FollowupHandler;

class DoNotUpdateWithNullValuesForTranscodedValue implements TypedMutableAccessorVisitor {
    private final ManagedObject moInBase;
    private final ManagedObject toBeUpdatedMo;
    private final Field field;
    private final ManagedObjectBuilder managedObjectBuilder;
    private final FollowupHandler followupHandler;

    /**
     * The object under construction is read once from the builder; later reads use it and writes
     * go back through the builder.
     */
    DoNotUpdateWithNullValuesForTranscodedValue(ManagedObject moInBase, Field field, ManagedObjectBuilder managedObjectBuilder,
                                           FollowupHandler followupHandler) {
        this.moInBase = moInBase;
        this.toBeUpdatedMo = managedObjectBuilder.getMo();
        this.field = field;
        this.managedObjectBuilder = managedObjectBuilder;
        this.followupHandler = followupHandler;
    }

    public void visitConstantAccessor(ConstantAccessor constantAccessor) {
        //do nothing
    }

    @Override
    public void visitMutableObjectAccessor(MutableObjectAccessor mutableObjectAccessor) {
        // do nothing
    }

    @Override
    public void visitDoNotUpdateManualChangesAccessor(DoNotUpdateManualChangesAccessor accessor) {
        // do nothing
    }

    @Override
    public void visitUpdateNonNullOnly(DoNotUpdateWithNullAccessor accessor) {
        useDatabaseValueAndForgetNullValue();
    }

    @Override
    public void visitUpdateNonNullAndNoManualChanges(DoNotUpdateWithNullOrManualChangesAccessor accessor) {
        useDatabaseValueAndForgetNullValue();
    }

    @Override
    public void visitUpdateIfOldValueIsNullAccessor(UpdateIfOldValueIsNullAccessor accessor) {
        // do nothing
    }

    private void useDatabaseValueAndForgetNullValue() {
        Object newValue = toBeUpdatedMo.get(field);
        //check if  new value is a default value
        Integer entityTypeId = -1;
        EntityTypeIdField entityTypeIdField = toBeUpdatedMo.getObjectType().getAdditionalData(EntityTypeIdField.ID);
        if(entityTypeIdField!=null){
            entityTypeId = toBeUpdatedMo.get(entityTypeIdField.getEntityTypeIdField());
        }

        Object valueInBase = moInBase.get(field);
        // Example: the incoming value is "X", but the handler reports a default was used, so
        // newValue becomes null and the stored value is written back.
        if (followupHandler.getDefaultValueHandler().containsDefaultValueUsedField(entityTypeId, field, toBeUpdatedMo.getKey(), valueInBase)) {
            newValue = null;
        }
        // A non-null, non-default incoming value is left in place; if the stored value is also
        // null, null is written.
        if (newValue == null) {
            newValue = valueInBase;
            managedObjectBuilder.set(field, newValue);
        }
    }
}
