/*
 * Field holding Float values. Its formats always start as SIMPLE, and raw SQL values are read
 * through SqlMoStream::getFloat.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.datatypes.FloatType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class FloatField extends AbstractDecimalField<Float> implements FloatType {

    public FloatField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            Float defaultValue, int pos) {
        // Both formats are fixed to SIMPLE. Afterwards the display format can be changed through
        // setDoubleDisplayFormat, but the export format cannot.
        super(parent, name, columnName, Float.class, isNullAllowed, auditable, DoubleFormat.SIMPLE, DoubleFormat.SIMPLE,
                defaultValue, pos);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitFloat(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        // Routes to visitFloat, so FieldTypeComparatorVisitor treats a FloatField and a
        // DoubleField as different types.
        visitor.visitFloat(this);
    }

    @Override
    public LowLevelSupplier<Float> getSqlLowLevelSupplier() {
        // Reader used for raw SQL float values.
        return SqlMoStream::getFloat;
    }

}
