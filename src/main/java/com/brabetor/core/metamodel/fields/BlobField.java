/*
 * Field whose value class is supplied by the caller. Both of its visit methods do nothing, and it
 * has no raw SQL supplier.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.BlobType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;

public class BlobField<T> extends AbstractField<T> implements BlobType {
    public BlobField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            T defaultValue, int pos, Class<T> clazz) {
        // The class argument, last in this signature, becomes valueClass, which checkValueClass
        // tests values against.
        super(parent, name, columnName, clazz, isNullAllowed, auditable, defaultValue, pos);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception { }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception { }

    @Override
    public LowLevelSupplier<T> getSqlLowLevelSupplier() {
        // Returns null instead of a supplier, so raw SQL reads get no reader for this field.
        return null;
    }
}
