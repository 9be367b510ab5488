/*
 * Describes a long-valued attribute: it dispatches to the long branch of either visitor, reads its
 * value from SQL as a Long, and rejects values below an optional minimum set through setMin after
 * construction.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.LongType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class LongField extends AbstractField<Long> implements LongType {
    /**
     * Null means no lower bound; setMin can set it but nothing here clears it.
     */
    private Long min;

    /**
     * Static typed key created by TypeKeyInfoGenerator that holds a Boolean and is shared by all
     * LongField instances.
     */
    public static final KeyInfo<Boolean> LONG_ID = TypeKeyInfoGenerator.createKey();

    public LongField(ObjectType objectType, String fieldName, String columnName, boolean isNullAllowed, boolean auditable, Long defaultValue, int attrCount) {
        super(objectType, fieldName, columnName, Long.class, isNullAllowed, auditable, defaultValue, attrCount);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitLong(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitLong(this);
    }

    public void setMin(long min) {
        this.min = min;
    }

    public Long getMin() {
        return min;
    }

    @Override
    protected void checkNonNullValue(Object value) throws InvalidFieldValueException {
        final Long intValue = (Long) value;
        if (min != null) {
            // compareTo is negative only for values strictly below min, so with min 10 the value 9
            // fails and 10 passes; the message reuses the integer-minimum key with VAL and MIN
            // filled in.
            if (intValue.compareTo(min) < 0) {
                throw new InvalidFieldValueException(this, Message.error("msg.check.integerMinimum").set("VAL", intValue).set("MIN", min));
            }
        }

    }

    @Override
    public LowLevelSupplier<Long> getSqlLowLevelSupplier() {
        return SqlMoStream::getLong;
    }
}
