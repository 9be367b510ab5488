/*
 * Field holding Boolean values. It routes both kinds of visitor to their boolean methods and reads
 * raw SQL values through SqlMoStream::getBoolean.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.BooleanType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class BooleanField extends AbstractField<Boolean> implements BooleanType {

    public BooleanField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            Boolean defaultValue, int pos) {
        super(parent, name, columnName, Boolean.class, isNullAllowed, auditable, defaultValue, pos);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        // DataTypeVisitor dispatch; visitField below does the same for FieldVisitor.
        typeVisitor.visitBoolean(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitBoolean(this);
    }

    @Override
    public LowLevelSupplier<Boolean> getSqlLowLevelSupplier() {
        // A method reference that matches the functional method of LowLevelSupplier<Boolean>.
        return SqlMoStream::getBoolean;
    }

}
