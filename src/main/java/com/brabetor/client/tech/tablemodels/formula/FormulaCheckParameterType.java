/*
 * Defines a type that exists only in memory (not in the database), describing one named parameter
 * used when checking a formula. Each parameter holds its name as key, a DATA_TYPE enum and a text
 * VALUE. It also has one nullable value field per kind of data. The nested Type enum links each
 * kind to the field used to edit it, so the editor shows only the field matching DATA_TYPE.
 */
package com.brabetor.client.tech.tablemodels.formula;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class FormulaCheckParameterType {

    /**
     * Each constant points at the field that stores values of its kind; BP and PERCENT are both
     * doubles, told apart only by display format.
     */
    public enum Type {
        STRING(STRING_VALUE),
        BOOLEAN(BOOL_VALUE),
        BP(BP_VALUE),
        PERCENT(PERCENT_VALUE),
        DOUBLE(DOUBLE_VALUE),
        INT(INT_VALUE),
        DATE(DATE_VALUE);

        private final Field field;

        Type(Field field) {
            this.field = field;
        }

        /**
         * Returns the field that edits values of this type, such as BOOL_VALUE for BOOLEAN.
         */
        public Field getEditionField() {
            return field;
        }

    }

    /**
     * setNotInDatabase keeps these parameter objects out of persistence.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FormulaCheckParameter").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * FIELD_NAME is both key and naming field, so two parameters in one set cannot share a name.
     */
    public static final StringField FIELD_NAME = init(builder, "fieldName").setNullAllowed(false).asString();

    /**
     * The enum is stored as a blob typed to Type.
     */
    public static final BlobField<Type> DATA_TYPE = init(builder, "DATA_TYPE").setNullAllowed(false).asBlob(Type.class);

    public static final StringField VALUE = init(builder, "value").setNullAllowed(false).asString();

    /**
     * The typed value fields allow null; only the one matching DATA_TYPE is expected to hold data.
     */
    public static final DoubleField DOUBLE_VALUE = init(builder, "double").asDouble(DoubleFormat.SIMPLE);

    public static final DateField DATE_VALUE = init(builder, "date").asDate();

    public static final IntegerField INT_VALUE = init(builder, "integer").asInteger();

    public static final StringField STRING_VALUE = init(builder, "string").asString();

    /**
     * Booleans default to false, so a new BOOLEAN parameter starts unchecked rather than null.
     */
    public static final BooleanField BOOL_VALUE = init(builder, "boolean").setDefaultValue(false).asBoolean();

    public static final DoubleField BP_VALUE = init(builder, "bp").asDouble(DoubleFormat.BP);


    public static final DoubleField PERCENT_VALUE = init(builder, "percent").asDouble(DoubleFormat.PERCENT);

    static {
        builder.addKey(FIELD_NAME);
        TypeStringifiers.setNamingField(builder, FIELD_NAME);
    }
}
