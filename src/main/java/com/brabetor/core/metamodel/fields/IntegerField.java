/*
 * Describes an integer-valued attribute of an object type: it hands itself to the integer branch
 * of either visitor, reads its value from SQL as an Integer, and rejects values below an optional
 * minimum. The minimum and the isDelay flag are set after construction through setters, so any
 * check run before setMin sees no lower bound.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.IntegerType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class IntegerField extends AbstractField<Integer> implements IntegerType {

    /**
     * Null means no lower bound; setMin can set it but nothing here clears it back to null.
     */
    private Integer min;
    private boolean isDelay;

    public IntegerField(ObjectType objectType, String attrName, String columnName, boolean isNullAllowed, boolean auditable, Integer defaultValue, int position) {
        super(objectType, attrName, columnName, Integer.class, isNullAllowed, auditable, defaultValue, position);
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitInteger(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitInteger(this);

    }

    public void setMin(int min) {
        this.min = min;
    }

    public Integer getMin() {
        return min;
    }

    public boolean isDelay() {
        return isDelay;
    }


    @Override
    protected void checkNonNullValue(Object value) throws InvalidFieldValueException {
        // The cast assumes an Integer; a value of another type raises ClassCastException before
        // any bound is tested.
        final Integer intValue = (Integer) value;
        if (min != null) {
            // With min 5, the value 3 gives compareTo -1 and throws with VAL 3 and MIN 5, while
            // the value 5 gives 0 and passes.
            if (intValue.compareTo(min) < 0) {
                throw new InvalidFieldValueException(this, Message.error("msg.check.integerMinimum").set("VAL", intValue).set("MIN", min));
            }
        }

    }

    @Override
    public LowLevelSupplier<Integer> getSqlLowLevelSupplier() {
        return SqlMoStream::getInteger;
    }

    public void setIsDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }
}
