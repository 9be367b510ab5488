/*
 * Column accessor that reads a field directly from the row mo. distantField drives the value, the
 * sort and a value operation, while modelField names the column. The column is editable.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class SimpleAccessor implements TableModels.Accessor {

    private final Field modelField;
    private final Field distantField;

    public SimpleAccessor(Field modelField, Field distantField) {
        this.modelField = modelField;
        this.distantField = distantField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    public Field getDistantField() {
        return distantField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptSimple(this);
    }

    @Override
    public Field getSortingField() {
        return distantField;
    }

    @Override
    public Operation getOperation() {
        return Ops.value(distantField);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Reads straight from the given mo with no set lookup, unlike the joined accessors; the mo
     * must be non-null because it is dereferenced directly.
     */
    public Object getValueOf(ManagedObject mo) {
        return mo.get(distantField);
    }
}
