/*
 * Describes a short-valued attribute with no bounds of its own: it dispatches to the short branch
 * of either visitor and reads its value from SQL as a Short.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.ShortType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class ShortField extends AbstractField<Short> implements ShortType {
    public ShortField(ObjectType objectType, String attrName, String columnName, boolean isNullAllowed, boolean auditable, Short defaultValue, int position) {
        super(objectType, attrName, columnName, Short.class, isNullAllowed, auditable, defaultValue, position);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        // Double dispatch lets the visitor choose its short handling without testing the field's
        // class.
        typeVisitor.visitShort(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitShort(this);
    }

    @Override
    public LowLevelSupplier<Short> getSqlLowLevelSupplier() {
        return SqlMoStream::getShort;
    }

}
