/*
 * Adjusts one field of the object being built according to the accessor kind before the update.
 * Manual-change accessors first run check against the stored row and then restore the last user
 * change. The overwrite-if-old-is-null accessor keeps any non-null stored value, and the
 * do-not-overwrite-with-null kinds fall back to the stored value when the incoming one is null or
 * the field is listed as default-filled. Constant and mutable accessors change nothing.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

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

import java.util.Set;

class DoNotUpdateWithNullValuesOrManualChanges implements TypedMutableAccessorVisitor {
    private final Field field;
    private final ManagedObject moInBase;
    private final ManagedObjectBuilder managedObjectBuilder;
    private final Set<Field> defaultValueUsedFields;

    /**
     * defaultValueUsedFields lists fields whose incoming value came from a default; it is read
     * with contains, so it must not be null.
     */
    DoNotUpdateWithNullValuesOrManualChanges(Field field, ManagedObject moInBase, ManagedObjectBuilder managedObjectBuilder, Set<Field> defaultValueUsedFields) {
        this.field = field;
        this.moInBase = moInBase;
        this.managedObjectBuilder = managedObjectBuilder;
        this.defaultValueUsedFields = defaultValueUsedFields;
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
        // check is called first with the stored and incoming objects, and the last user change
        // value is read afterwards.
        accessor.check(moInBase, managedObjectBuilder.getMo(), field);
        useDatabaseValueIfManualChanges(accessor.getLastUserChangeValue());
    }

    @Override
      public void visitUpdateIfOldValueIsNullAccessor(UpdateIfOldValueIsNullAccessor accessor) {
        // A non-null stored value wins, and the incoming value survives only when the stored one
        // is null.
        useDatabaseValueIfNotNull();
    }

    @Override
    public void visitUpdateNonNullOnly(DoNotUpdateWithNullAccessor accessor) {
        useDatabaseValueAndForgetNullValue();
    }

    @Override
    public void visitUpdateNonNullAndNoManualChanges(DoNotUpdateWithNullOrManualChangesAccessor accessor) {
        accessor.check(moInBase, managedObjectBuilder.getMo(), field);
        // Order matters: the null/default fallback runs first, and a manual change then overrides
        // it. Example: incoming null, stored "A", last user change "B" sets "A", then "B", leaving
        // "B".
        useDatabaseValueAndForgetNullValue();
        useDatabaseValueIfManualChanges(accessor.getLastUserChangeValue());
    }

    private void useDatabaseValueIfManualChanges(Object lastUserChangeValue) {
        // A null last user change means there is nothing to restore, so the current value stays.
        if (lastUserChangeValue != null) {
            managedObjectBuilder.set(field, lastUserChangeValue);
        }
    }


    private void useDatabaseValueAndForgetNullValue() {
        Object newValue = managedObjectBuilder.getMo().get(field);
        //check if  new value is a default value

        if (defaultValueUsedFields.contains(field)) {
            newValue = null;
        }
        if (newValue == null) {
            newValue = moInBase.get(field);
            managedObjectBuilder.set(field, newValue);
        }
    }

    /**
     * Example: stored 5 and incoming 7 gives 5; stored null and incoming 7 keeps 7.
     */
    private void useDatabaseValueIfNotNull() {
        Object oldValue = moInBase.get(field);
        if (oldValue != null) {
            managedObjectBuilder.set(field, oldValue);
        }
    }
}
