/*
 * Stores and reads naming and display metadata for object types and fields, using private KeyInfo
 * tokens attached as additional data to ObjectType and Field instances. Each setter registers a
 * value under its token, and the matching getter reads it back from the same owner. The
 * naming-field setters also install the type's main stringifier, and the tooltip getter falls back
 * to that main stringifier. isKeyField checks whether a field belongs to a type's key for distant
 * relationships and refuses composite keys.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.MoStringifier;

import java.util.List;

public class TypeStringifiers {
    /**
     * Private tokens, so the values stored under them are reachable only through this class's
     * methods.
     */
    private static final KeyInfo<MoStringifier> STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<MoStringifier> TOOLTIP_STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<StringField> NAMING_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<StringField> NAMING_FIELD_LG_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<StringField> CODE_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Field> LG_ID_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<StringField> LG_ISO_CODE_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Field> ADDITIONAL_LG_KEY_FIELD_KEY = TypeKeyInfoGenerator.createKey();

    public static void setNamingField(ObjectTypeBuilder builder, StringField field) {
        builder.getObjectType().registerAdditionalData(NAMING_FIELD_KEY, field);
        // Wraps the field in a MoFieldStringifier so the type is displayed by this field's value;
        // it writes under the same token as registerStringifier.
        registerStringifier(builder.getObjectType(), new MoFieldStringifier(field));
    }

    public static void setNamingField(ObjectTypeBuilder builder, StringField field, MoStringifier stringifier) {
        builder.getObjectType().registerAdditionalData(NAMING_FIELD_KEY, field);
        // Unlike the two-argument form, the caller supplies the stringifier, and it need not read
        // the naming field.
        registerStringifier(builder.getObjectType(), stringifier);
    }

    public static MoStringifier getStringifier(ObjectType type) {
        return STRINGIFIER_KEY.getAdditionalData(type);
    }

    public static void registerStringifier(ObjectType type, MoStringifier stringifier) {
        type.registerAdditionalData(STRINGIFIER_KEY, stringifier);
    }

    public static void registerTooltipStringifier(ObjectType type, MoStringifier stringifier) {
        type.registerAdditionalData(TOOLTIP_STRINGIFIER_KEY, stringifier);
    }

    public static MoStringifier getTooltipStringifier(ObjectType type) {
        MoStringifier stringifier = TOOLTIP_STRINGIFIER_KEY.getAdditionalData(type);
        if (stringifier == null) {
            // No tooltip-specific stringifier is registered, so the main one is used; it can
            // itself be null if none was set, since the lookup above shows absent data comes back
            // as null.
            return TypeStringifiers.getStringifier(type);
        } else {
            return stringifier;
        }
    }

    public static StringField getNamingField(ObjectType objectType) {
        return objectType.getAdditionalData(NAMING_FIELD_KEY);
    }

    public static void registerLgField(StringField name, StringField translatedName) {
        // The translated field is attached to the naming field itself, not to its type, so each
        // field can point to its own counterpart.
        name.registerAdditionalData(NAMING_FIELD_LG_KEY, translatedName);
    }

    public static StringField getLgField(Field field) {
        return NAMING_FIELD_LG_KEY.getAdditionalData(field);
    }

    public static ObjectType getLgType(ObjectType objectType){
        // Reads a token owned by TypologyType; nothing in this class stores it.
        return objectType.getAdditionalData(TypologyType.LG_KEY);
    }

    public static void setCodeField(ObjectTypeBuilder builder, StringField field) {
        builder.getObjectType().registerAdditionalData(CODE_FIELD_KEY, field);
    }

    public static StringField getCodeField(ObjectType objectType) {
        return objectType.getAdditionalData(CODE_FIELD_KEY);
    }

    public static void registerLgFields(Field idField, StringField isoCodeField) {
        // Each field is stored on its own object type, which is where getLgIdField and
        // getLgIsoCodeField look, so the language type must be the one passed to those getters.
        idField.getObjectType().registerAdditionalData(LG_ID_FIELD_KEY, idField);
        isoCodeField.getObjectType().registerAdditionalData(LG_ISO_CODE_FIELD_KEY, isoCodeField);
    }

    public static StringField getLgIsoCodeField(ObjectType lgObjectType){
        return lgObjectType.getAdditionalData(LG_ISO_CODE_FIELD_KEY);
    }

    public static Field getLgIdField(ObjectType lgObjectType){
        return LG_ID_FIELD_KEY.getAdditionalData(lgObjectType);
    }

    public static void registerAdditionalLgKeyField(Field field, Field translatedField) {
        field.registerAdditionalData(ADDITIONAL_LG_KEY_FIELD_KEY, translatedField);
    }

    public static Field getAdditionalLgKeyField(Field field) {
        return ADDITIONAL_LG_KEY_FIELD_KEY.getAdditionalData(field);
    }

    /**
     * If sourceKeyField is in source mo key, the field is a key field and we need to handle the
     * case (as a multiple key may contain several parts)
     */
    public static boolean isKeyField(Field sourceKeyField, ObjectType sourceObjectType) {
        List<Field> sourceKeyFields = sourceObjectType.getKeyFields();
        // A type with no key fields never counts the field as a key.
        if (sourceKeyFields.isEmpty()) {
            return false;
        }
        boolean isKey = sourceKeyFields.contains(sourceKeyField);
        // Membership in a composite key is refused. Key [id] with field id returns true, key
        // [site, code] with field code throws, and a field outside key [site, code] returns false.
        if (isKey && sourceKeyFields.size() != 1) {
            throw new InvalidCodeException("Source mo should only have one field in its key to allow distant relationship");
        }
        return isKey;
    }
}
