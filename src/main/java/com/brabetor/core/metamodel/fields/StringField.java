/*
 * Describes a string attribute bounded by a minimum and a maximum length and flagged as text or
 * not. The three constructors chain so that the later ones start from unbounded lengths and then
 * narrow them. Values are checked against both bounds, dispatched to the string branch of either
 * visitor, and read from SQL as strings.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.StringType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

public class StringField extends AbstractField<String> implements StringType {
    public static final int DEFAULT_MAX_LENGTH = 40;

    private final boolean isText;

    /**
     * These defaults accept any length until a constructor that takes bounds overrides them.
     */
    private int maxLength = Integer.MAX_VALUE;
    private int minLength = 0;

    public StringField(ObjectType objectType, String attrName, String columnName, boolean isNullAllowed, boolean auditable, String defaultValue, int position, boolean isText) {
        super(objectType, attrName, columnName, String.class, isNullAllowed, auditable, defaultValue, position);
        this.isText = isText;
    }

    public StringField(ObjectType objectType, String attrName, String columnName, boolean isNullAllowed, boolean auditable, int maxLength, String defaultValue, int attrCount) {
        // Delegates with isText false, so any field built with a maximum length is not text.
        this(objectType, attrName, columnName, isNullAllowed, auditable, defaultValue, attrCount, false);
        this.maxLength = maxLength;

    }

    public StringField(ObjectType objectType, String attrName, String columnName, boolean isNullAllowed, boolean auditable, int minLength, int maxLength, String defaultValue, int attrCount) {
        // Chains through the max-length constructor, so a field built here also has isText false.
        this(objectType, attrName, columnName, isNullAllowed, auditable, maxLength, defaultValue, attrCount);
        this.maxLength = maxLength;
        this.minLength = minLength;
    }


    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitString(this);

    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitString(this);
    }


    @Override
    protected void checkNonNullValue(Object value) throws InvalidFieldValueException {
        final String stringValue = (String) value;
        // The maximum is tested first, so when both bounds fail only the maximum error is raised;
        // with maxLength 10, "hello world" of length 11 fails here.
        if (stringValue.length() > maxLength) {
            throw new InvalidFieldValueException(this, Message.error("msg.check.stringMaxLength").set("VAL", stringValue).set("MAX", maxLength));
        }
        // An empty string has length 0 and fails here only when minLength is above 0.
        if (stringValue.length() < minLength) {
            throw new InvalidFieldValueException(this, Message.error("msg.check.stringMinLength").set("VAL", stringValue).set("MIN", minLength));
        }
    }

    @Override
    public LowLevelSupplier<String> getSqlLowLevelSupplier() {
        return SqlMoStream::getString;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public int getMinLength() {
        return minLength;
    }

    public boolean isText() {
        return isText;
    }

    public boolean isSoftLink() {

        // Que pourrait on faire de sensé de l'info soft link ?
        return false;
    }
}
