/*
 * Builds a table column whose values come from a caller-supplied ValueAccessor strategy rather
 * than from a fixed field read. getValue and getDynamicType delegate to that strategy.
 * distantField serves as the column's model field and, when it is numeric, as the source of its
 * operation. Visitors are routed to acceptDynamic.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

/**
 * Allows to make a column by composing accesses and filters to distant mo.
 * for ex. keeping the external code from a distant mo acceded by link.
 */
public class DynamicAccessor implements TableModels.Accessor {
    private final Field distantField;
    private final ValueAccessor valueAccessor;

    /**
     * Strategy that computes a cell value from the row mo and the surrounding set, and reports the
     * kind of column it produces.
     */
    public interface ValueAccessor {
        Object get(ManagedObject managedObject, ReadOnlyMoSet moSet);
        DynamicTypeEnum getDynamicType();
    }

    public DynamicAccessor(Field distantField, ValueAccessor valueAccessor) {
        this.distantField = distantField;
        this.valueAccessor = valueAccessor;
    }

    @Override
    public Field getModelField() {
        return distantField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptDynamic(this);
    }

    @Override
    public Field getSortingField() {
        // Dynamic columns offer no sorting field.
        return null;
    }

    @Override
    public Operation getOperation() {
        // Only a DoubleField yields a value operation; any other field type gives Ops.NULL.
        if (distantField instanceof DoubleField) {
            return Ops.value((DoubleField) distantField);
        } else {
            return Ops.NULL;
        }
    }

    @Override
    public boolean isEditable() {
        // Reported editable, unlike the joined accessors, which are read-only.
        return true;
    }

    public Object getValue(ManagedObject managedObject, ReadOnlyMoSet moSet) {
        return valueAccessor.get(managedObject, moSet);
    }
    public DynamicTypeEnum getDynamicType(){
        return valueAccessor.getDynamicType();
    }

    //kinds of dynamic column
    public enum DynamicTypeEnum{
        EXTERNAL_CODE,
        FREE_INDICATOR,
        TYPOGEN,
    }
}
