/*
 * Turns a prompt's stored value into display text, reading its type, value and multi-value flag
 * from the three blob and boolean fields given at construction. Array values are joined with " ;
 * ". A single value is copied into a throwaway one-object set whose field is typed from the
 * prompt's DataType, so that the shared field stringifier formats it with the set's current
 * locale.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.DataType;

import java.util.Locale;
import java.util.Objects;

/**
 * This {@link MoStringifier} formats a prompt value: multiple values are joined, a single value is formatted
 * according to its data type and the currently selected locale.
 */
class PromptValueMoStringifier implements MoStringifier {

    private final BlobField<DataType> typeField;
    private final BlobField<Object> valueField;
    private final BooleanField isMultiValues;

    PromptValueMoStringifier(BlobField<DataType> typeField, BlobField<Object> valueField, BooleanField isMultiValues) {
        this.typeField = typeField;
        this.valueField = valueField;
        this.isMultiValues = isMultiValues;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return "";
        }
        // A null object or a null value both give an empty string, so no formatting is tried.
        Object value = mo.get(valueField);
        if (value == null) {
            return "";
        }
        // Boolean.TRUE.equals treats an unset flag as false. The value must then be a String[],
        // e.g. {"A","B"} gives "A ; B".
        if (Boolean.TRUE.equals(mo.get(isMultiValues))) {
            return StringUtils.merge((String[]) value, " ; ");
        }
        // A prompt backed by a list of values may hold an array even when the flag is not set, so
        // it is joined the same way.
        if (Objects.equals(mo.getObjectType(), DEGfxPromptType.INSTANCE) && mo.get(DEGfxPromptType.LIST_OF_VALUE_ID) != null && value instanceof String[]) {
            return StringUtils.merge((String[]) value, " ; ");
        }

        DataType dataType = mo.get(typeField);
        // The visitor fills in one field whose kind matches the data type, so the value gets
        // number, date or boolean formatting rather than plain toString.
        TemporaryTypedFieldBuilder temporaryTypedFieldBuilder = new TemporaryTypedFieldBuilder();
        DataType.visit(dataType, temporaryTypedFieldBuilder);
        Field tempField = temporaryTypedFieldBuilder.getField();

        MoSet tempMoSet = createTempMoSet(tempField, moSet.getCurrentLocale(), value);
        MoStringifier stringifier = new MoFieldStringifier(tempField);

        // The set holds exactly one object, so the first object of the temporary type is the one
        // just added.
        return stringifier.toString(tempMoSet.getAll(tempField.getObjectType()).getFirstOrNull(), tempMoSet);
    }

    /**
     * Builds a one-object set with key 0 that carries the caller's locale.
     */
    private MoSet createTempMoSet(Field tempField, Locale locale, Object value) {
        Key key = KeyBuilder.createSingle(tempField.getObjectType(), 0);
        ManagedObject tmpMo = ManagedObjectBuilder.init(key).set(tempField, value).getMo();
        return MoSetBuilder.init(locale).add(tmpMo).getMoSet();
    }

    /**
     * Each instance makes its own object type with an integer key "id". Each visit method replaces
     * the field with a non-null "variable" field of matching kind; integers map to a long field.
     */
    private static class TemporaryTypedFieldBuilder implements DataType.Visitor {

        private final ObjectTypeBuilder builder;
        private final String name = "variable";
        private Field field;

        private TemporaryTypedFieldBuilder() {
            this.builder = ObjectTypeBuilder.init("TEMP_OBJECT_TYPE");
            this.builder.addKey(FieldFactory.init(this.builder, "id", "ID").asInteger());
        }

        public Field getField() {
            return field;
        }

        @Override
        public void visitInteger() {
            field = FieldFactory.init(builder, name, name).setNullAllowed(false).asLong();
        }

        @Override
        public void visitDouble() {
            field = FieldFactory.init(builder, name, name).setNullAllowed(false).asDouble();

        }

        @Override
        public void visitBoolean() {
            field = FieldFactory.init(builder, name, name).setNullAllowed(false).asBoolean();
        }

        @Override
        public void visitDate() {
            field = FieldFactory.init(builder, name, name).setNullAllowed(false).asDate();
        }

        @Override
        public void visitString() {
            field =FieldFactory.init(builder, name, name).setNullAllowed(false).asString();
        }
    }
}
