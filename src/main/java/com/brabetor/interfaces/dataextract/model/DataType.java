/*
 * Maps each kind of value used in data extraction to a resource key, a java.sql.Types code and a
 * JavaDataTypeType constant, and converts values of that kind between objects and strings.
 * Conversion goes through visit, which sends a DataType to the matching method of a Visitor.
 * converToString and converToObject each build a new private visitor that holds the input, run
 * visit once, then read the result back from it. Multi-valued STRING data is written as a
 * comma-joined list, and empty input becomes null for every non-string kind.
 */
package com.brabetor.interfaces.dataextract.model;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.misc.JavaDataTypeType;
import com.brabetor.resources.EnumWithResourceKey;

import java.sql.Types;
import java.util.Date;
import java.util.List;

public enum DataType implements EnumWithResourceKey {

    DATE("dataType.date",            Types.DATE,        JavaDataTypeType.DATE_TYPE),
    INTEGER("dataType.integer",            Types.INTEGER,     JavaDataTypeType.INTEGER_TYPE),
    DOUBLE("dataType.double",              Types.DOUBLE,      JavaDataTypeType.DOUBLE_TYPE),
    STRING("dataType.string",              Types.VARCHAR,     JavaDataTypeType.STRING_TYPE),
    BOOLEAN("dataType.boolean",             Types.BOOLEAN,     JavaDataTypeType.BOOLEAN_TYPE);


    /**
     * Resource key; both getName and getKey return it, and getFromName matches against it.
     */
    private final String name;
    /**
     * JDBC type code from java.sql.Types, for example VARCHAR for STRING.
     */
    private final int type;
    private final int boneType;

    /**
     * Linear search by resource key. A key that matches no constant, null included, falls back to
     * DOUBLE instead of failing, so getFromName("dataType.date") gives DATE but
     * getFromName("date") gives DOUBLE.
     */
    public static DataType getFromName(String name) {
        for (DataType dataType : values()) {
            if (dataType.getKey().equals(name)) {
                return dataType;
            }
        }
        return DataType.DOUBLE;
    }

    private DataType(String name, int type, int boneType) {
        this.name = name;
        this.type = type;
        this.boneType = boneType;
    }
    
    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return name;
    }

    public int getType() {
        return type;
    }
    
    public int getBoneType() {
        return boneType;
    }

    /**
     * Every constant has a case that returns, so the exception below is reached only if a constant
     * is added without a case here. A null dataType fails in the switch itself with a
     * NullPointerException.
     */
    public static void visit(DataType dataType, Visitor visitor) {
        switch (dataType) {
            case INTEGER:
                visitor.visitInteger();
                return;
            case DOUBLE:
                visitor.visitDouble();
                return;
            case BOOLEAN:
                visitor.visitBoolean();
                return;
            case DATE:
                visitor.visitDate();
                return;
            case STRING:
                visitor.visitString();
                return;
        }
        throw new InvalidDataException(Message.error("msg.metamodel.unknownFieldType").set("NAME", dataType));
    }

    /**
     * For example, STRING with isMultiValues and the array {"a","b"} gives "a,b"; a null value
     * gives null for every kind.
     */
    public static String converToString(DataType dataType, Object value, boolean isMultiValues) {
        ObjectToStringVisitor visitor = new ObjectToStringVisitor(value, isMultiValues);
        visit(dataType, visitor);
        return visitor.getStringValue();
    }

    /**
     * Reverses converToString. Parse errors, such as "1.5" for INTEGER, propagate as
     * NumberFormatException.
     */
    public static Object converToObject(DataType dataType, String value, boolean isMultiValues) {
        StringToObjectVisitor visitor = new StringToObjectVisitor(value, isMultiValues);
        visit(dataType, visitor);
        return visitor.getValue();
    }

    public interface Visitor {

        void visitInteger();

        void visitDouble();

        void visitBoolean();

        void visitDate();

        void visitString();
    }

    /**
     * Single-use visitor: the constructor captures the input, and the visit method that runs
     * stores the result for getStringValue.
     */
    private static class ObjectToStringVisitor implements Visitor {

        private final Object value;
        private final boolean isMultiValues;
        private String stringValue;

        private ObjectToStringVisitor(Object value, boolean isMultiValues) {
            this.value = value;
            this.isMultiValues = isMultiValues;
        }

        @Override
        public void visitInteger() {
            stringValue = value == null ? null : value.toString();
        }

        @Override
        public void visitDouble() {
            stringValue = value == null ? null : value.toString();
        }

        @Override
        public void visitBoolean() {
            stringValue = value == null ? null : value.toString();
        }

        @Override
        public void visitDate() {
            // The value must be a java.util.Date, or the cast throws ClassCastException.
            stringValue = value == null ? null : DateUtils.format((Date)value);
        }

        @Override
        public void visitString() {
            if (value == null) {
                this.stringValue = null;
            } else if (this.isMultiValues) {
                // Multi-valued strings must arrive as a String[]. They are joined with commas, the
                // same separator StringToObjectVisitor splits on.
                this.stringValue = StringUtils.merge((String[])value, ",");
            } else {
                this.stringValue = (String)value;
            }
        }


        String getStringValue() {
            return stringValue;
        }
    }

    private static class StringToObjectVisitor implements Visitor {

        private final String stringValue;
        private final boolean isMultiValues;
        private Object value;

        private StringToObjectVisitor(String stringValue, boolean isMultiValues) {
            this.stringValue = stringValue;
            this.isMultiValues = isMultiValues;
        }

        @Override
        public void visitInteger() {
            this.value = StringUtils.isEmptyString(stringValue) ? null : Integer.parseInt(stringValue);
        }

        @Override
        public void visitDouble() {
            this.value = StringUtils.isEmptyString(stringValue) ? null : Double.parseDouble(stringValue);
        }

        @Override
        public void visitBoolean() {
            // Boolean.parseBoolean gives true only for "true", ignoring case; any other non-empty
            // text gives false.
            this.value = StringUtils.isEmptyString(stringValue) ? null : Boolean.parseBoolean(stringValue);
        }

        @Override
        public void visitDate() {
            this.value = StringUtils.isEmptyString(stringValue) ? null : DateUtils.parse(stringValue);
        }

        @Override
        public void visitString() {
            // Unlike the other kinds, single-value mode returns an empty string as is instead of
            // turning it into null.
            if (this.isMultiValues) {
                List<String> values = StringUtils.splitAtCommasAsStrings(stringValue);
                this.value = values.toArray(new String[0]);
            } else {
                this.value = this.stringValue;
            }
        }

        Object getValue() {
            return value;
        }
    }

}
