/*
 * Column accessor that wraps a caller-supplied Operation and returns it unchanged from
 * getOperation. It reports no sorting field and is read-only. It dispatches to acceptOperator,
 * where the distant-field visitor records nothing.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;

public class OperatorAccessor implements TableModels.Accessor {
    private final Field modelField;
    private final Operation operation;

    public OperatorAccessor(Field modelField, Operation operation) {
        this.modelField = modelField;
        this.operation = operation;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptOperator(this);
    }

    @Override
    public Field getSortingField() {
        //no sorting
        return null;
    }

    @Override
    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
