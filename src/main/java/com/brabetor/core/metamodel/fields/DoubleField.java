/*
 * Field holding Double values, with display and export formats taken from AbstractDecimalField.
 * Raw SQL values are read through SqlMoStream::getDouble.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.datatypes.DoubleType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class DoubleField extends AbstractDecimalField<Double> implements DoubleType {
    public DoubleField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            DoubleFormat doubleDisplayFormat, DoubleFormat doubleExportFormat, Double defaultValue, int pos) {
        // The value class is fixed to Double, so checkValueClass rejects other number types, such
        // as Float.
        super(parent, name, columnName, Double.class, isNullAllowed, auditable, doubleDisplayFormat, doubleExportFormat,
                defaultValue, pos);
    }

    public DoubleField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            Double defaultValue, int pos) {
        // Shorter form that uses SIMPLE for both the display and export formats.
        this(parent, name, columnName, isNullAllowed, auditable, DoubleFormat.SIMPLE, DoubleFormat.SIMPLE,
                defaultValue, pos);

    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        // DataTypeVisitor dispatch; visitField below does the same for FieldVisitor.
        typeVisitor.visitDouble(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitDouble(this);
    }

    @Override
    public LowLevelSupplier<Double> getSqlLowLevelSupplier() {
        // Reader used for raw SQL double values.
        return SqlMoStream::getDouble;
    }
}
