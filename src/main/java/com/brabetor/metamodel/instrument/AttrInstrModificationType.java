package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import org.jetbrains.annotations.Nullable;

/**
 * Correspond aux différents champs d'un AttrInstrument modifié par une instruction de typogénisation et la valeur de ces champs avant la modification
 *
 */
public class AttrInstrModificationType {
    /**
     * Built with setNotInDatabase, so this type describes in-memory records only and has no table
     * of its own.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrInstrModification").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final LinkField ATINS_ID = FieldFactory.init(builder, "id", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);
    public static final IntegerField RELEASE_NUMBER = FieldFactory.init(builder, "release", "ATINS_RELEASE_NUMBER").setNullAllowed(false).asInteger();
    public static final StringField FIELD_CODE = FieldFactory.init(builder, "code", "FIELD_CODE").setNullAllowed(false).asString();
    public static final StringField OBJECT_TYPE_NAME = FieldFactory.init(builder, "objectType", "OBJECT_TYPE_NAME").setNullAllowed(false).asString();
    public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").asString();
    public static final IntegerField UNDER_INSTR_TYPE = FieldFactory.init(builder, "underInstrType", "UNDER_INSTR_TYPE").asInteger();

    /**
     * Sentinel ids used in place of a real typogen value id; both mean the value is null, see
     * isTypogenNullValue.
     */
    public static final Integer RESET_VALUE_ID = -1000;
    public static final Integer DEFAULT_VALUE_ID = -10001;

    static{
        // Key is (ATINS_ID, RELEASE_NUMBER, FIELD_CODE): at most one recorded modification per
        // field of a given instrument release.
        builder.addKey(ATINS_ID);
        builder.addKey(RELEASE_NUMBER);
        builder.addKey(FIELD_CODE);
    }

    /**
     * true when the id is one of the special ids (reset or default) standing for a null value
     */
    public static boolean isTypogenNullValue(Integer typogenValueId) {
        // Uses equals rather than ==, so boxed Integers compare by value and a null argument
        // simply yields false.
        return RESET_VALUE_ID.equals(typogenValueId) || DEFAULT_VALUE_ID.equals(typogenValueId);
    }

    /**
     * for isTypogenNullValue()=true null value will be retrieved
     */
    @Nullable
    public static Integer getTypogenValueId(Integer typogenValueId) {
        // A null argument is returned unchanged as null; any other id passes through unless it is
        // one of the two sentinels.
        if (isTypogenNullValue(typogenValueId)) {
            typogenValueId = null;
        }
        return typogenValueId;
    }
}
