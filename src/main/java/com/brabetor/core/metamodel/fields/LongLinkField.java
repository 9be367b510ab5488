/*
 * Describes an attribute that stores a long reference to an object of another type, with the
 * target type and soft-link flag fixed at construction. It dispatches to the long-link branch of
 * either visitor and reads its value from SQL as a Long; it overrides no value check, so it adds
 * no bound of its own.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.LongLinkType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class LongLinkField extends AbstractField<Long> implements LongLinkType {
    private final ObjectType targetType;
    /**
     * Fixed at construction; this class only reports the flag and does not act on it.
     */
    private final boolean    isSoftLink;

    public LongLinkField(ObjectType objectType, String attrName, String columnName, ObjectType targetType, boolean isNullAllowed, boolean auditable, Long defaultValue, boolean isSoftLink, int
            attrCount) {
        super(objectType, attrName, columnName, Long.class, isNullAllowed, auditable, defaultValue, attrCount);
        this.targetType = targetType;
        this.isSoftLink = isSoftLink;
    }


    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitLongLink(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitLongLink(this);
    }

    public ObjectType getTargetType() {
        return targetType;
    }

    public boolean isSoftLink() {
        return isSoftLink;
    }

    @Override
    public LowLevelSupplier<Long> getSqlLowLevelSupplier() {
        return SqlMoStream::getLong;
    }

}
