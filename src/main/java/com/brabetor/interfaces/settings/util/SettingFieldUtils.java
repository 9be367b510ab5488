/*
 * Converts link values in settings between integer database ids and readable strings.
 * getFunctionalKeyString writes a referenced object as its type name followed by either its
 * code-field value or its functional-key values, joined by TECH_SEPARATOR and recursing into link
 * fields. getIdForFieldValue splits such a string into a deque and consumes the parts left to
 * right, recursing for nested links in the same order, then looks the object up through the
 * SettingFinder. The other helpers build equality constraints from a functional key, strip or add
 * the "Id" suffix on field names, and choose a table or type name.
 */
package com.brabetor.interfaces.settings.util;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.setting.SettingFinder;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers that convert link values between database ids and readable functional-key strings used
 * in setting XML.
 */
public class SettingFieldUtils {

    /**
     * Separates the type name and key parts in functional-key strings; values containing it cannot
     * be split back correctly.
     */
    public static final String TECH_SEPARATOR = "@%#@";
    public static final String XML_END_OF_LINE_CHARACTER = "&#xA;";
    public static final String KEY_END_OF_LINE_CHARACTER = "##_END_OF_LINE_##";

    private static final String ID_POSTFIX = "Id";

    public static StringField getCodeField(ObjectType objectType) {
        return TypeStringifiers.getCodeField(objectType);
    }

    /**
     * True only when the type has exactly one key field; hasCompositeKey is its exact negation, so
     * a type with zero key fields counts as composite.
     */
    static boolean hasIdKey(ObjectType objectType) {
        return objectType.getKeyFields().size() == 1;
    }

    public static boolean hasCompositeKey(ObjectType objectType) {
        return objectType.getKeyFields().size() != 1;
    }

    public static Field<Integer> getIdField(ObjectType objectType) {
        return objectType.getSingleKey();
    }

    /**
     * Each value is read from settingMo itself, so the constraint selects rows sharing that
     * object's functional key; a key of (name, parent) gives NULL_CONSTRAINT AND name = x AND
     * parent = y.
     */
    public static Constraint getConstraintFromFunctionalKey(ManagedObject settingMo) {
        Field[] functionalKey = FunctionalKeyUtils.getFunctionalKey(settingMo.getObjectType());

        // Callers must only pass types that define a functional key.
        if (functionalKey == null) {
            throw new InvalidCodeException("ObjectType " + settingMo.getObjectType()
                + " has no functionnal key defined");
        }

        // Builds an AND of equality on every functional-key field, taking the values from
        // settingMo.
        Constraint constraint = Constraint.NULL_CONSTRAINT;
        for (Field field: functionalKey) {
            constraint = Constraints.and(constraint, Constraints.equal(field, settingMo.get(field)));
        }
        return constraint;
    }

    public static String getFunctionalKeyString(SettingFinder settingFinder, ObjectType targetType, Integer id) {

        ManagedObject mo = settingFinder.findFirst(targetType.getIdField(), id);
        if (mo != null) {

            StringField targetCodeField = getCodeField(targetType);

            if (targetCodeField == null) {

                Field[] functionalKey = FunctionalKeyUtils.getFunctionalKey(targetType);
                if (functionalKey == null) {
                    return StringUtils.toString(mo.get(targetType.getIdField()));
                }

                StringBuilder joiner = new StringBuilder();
                joiner.append(targetType.getName());
                for (Field field: functionalKey) {
                    // Link values recurse, so the linked object's own type name and key parts are
                    // inserted inline in depth-first order. When the linked type has no code field
                    // and no functional key, only its id is inserted, with no type name.
                    if (field instanceof LinkField linkField) {
                        joiner.append(TECH_SEPARATOR).append(getFunctionalKeyString(settingFinder, linkField.getTargetType(), mo.get(linkField)));
                    } else {
                        joiner.append(TECH_SEPARATOR).append(StringUtils.toString(mo.get(field)));
                    }
                }
                return joiner.toString();
            } else {

                StringBuilder joiner = new StringBuilder();
                joiner.append(targetType.getName()).append(TECH_SEPARATOR).append(mo.get(targetCodeField));
                return joiner.toString();
            }
        }

        return Integer.toString(id);
    }

    /**
     * Inverse of getFunctionalKeyString; an empty value maps to null.
     */
    public static Integer getIdForFieldValue(SettingFinder settingFinder, String xmlValue) {
        if (StringUtils.isEmptyString(xmlValue)) {
            return null;
        }

        // The parts go into a deque so that nested calls consume them in the same order
        // getFunctionalKeyString wrote them.
        return getIdForFieldValue(settingFinder, new ArrayDeque<>(Arrays.asList(xmlValue.split(TECH_SEPARATOR)))) ;
    }

    @NotNull
    private static Integer getIdForFieldValue(SettingFinder settingFinder, ArrayDeque<String> params) {
        // A single part is a bare id. Otherwise the first part names the type and each
        // functional-key field takes the following parts. "Currency@%#@EUR" splits into [Currency,
        // EUR], and the key field is matched against "EUR".
        if (params.size() > 1) {
            ObjectType targetObjectType = BrabetorTypesRepository.get().getObjectType(params.pollFirst());

            Field[] functionalKey = FunctionalKeyUtils.getFunctionalKey(targetObjectType);
            if (functionalKey == null) {
                // For a type without a functional key, the part after the type name is parsed as
                // its id.
                return Integer.valueOf(params.pollFirst());
            }

            MoFilter[] andFilter = new MoFilter[functionalKey.length];
            int idx = 0;
            for (Field field : functionalKey) {
                if (field instanceof LinkField linkField) {
                    ObjectType linkTargetType = linkField.getTargetType();
                    if (getCodeField(linkTargetType) == null
                        && FunctionalKeyUtils.getFunctionalKey(linkTargetType) == null) {
                        // Such links are written as a bare id, without a type name.
                        andFilter[idx] = new MoFieldFilter(field, Integer.valueOf(params.pollFirst()));
                    } else {
                        // The nested call removes the linked type name and all of its key parts
                        // from the shared deque, which leaves the remaining parts for the next
                        // fields of this key.
                        andFilter[idx] = new MoFieldFilter(field, getIdForFieldValue(settingFinder, params));
                    }
                } else {
                    // Non-link fields are matched against the raw string part.
                    andFilter[idx] = new MoFieldFilter(field, params.pollFirst());
                }
                idx++;
            }

            // Only the first object that matches every key field is used.
            ManagedObject mo = settingFinder.getAll(targetObjectType)
                .filter(new AndFilter(andFilter))
                .getFirstOrNull();

            // Throws an IllegalArgumentException when no object matches the functional key.
            if (mo == null) {
                throw new IllegalArgumentException("No " + targetObjectType.getName()
                    + " matches the functional key given in the setting");
            }
            return (Integer) mo.get(targetObjectType.getIdField());

        } else {
            // Integer.valueOf throws NumberFormatException if this part is not numeric.
            return Integer.valueOf(params.pollFirst());
        }
    }

    @NotNull
    static String getFieldName(Field field) {
        String fieldNameWithoutId = field.getName();
        // The match is case-sensitive, so "currencyId" becomes "currency" while "paid" is
        // unchanged.
        if (fieldNameWithoutId.endsWith(ID_POSTFIX)) {
            fieldNameWithoutId = fieldNameWithoutId.substring(0, fieldNameWithoutId.length() - ID_POSTFIX.length());
        }
        return fieldNameWithoutId;
    }

    static Field getField(ObjectType objectType, String fieldName) {
        Field field;
        // prefer the field carrying the id postfix, fall back to the plain name
        if (objectType.hasField(fieldName + ID_POSTFIX)) {
            field = objectType.getField(fieldName + ID_POSTFIX);
        } else {
            field = objectType.getField(fieldName);
        }
        return field;
    }

    /**
     * Prefers the table name and falls back to the type name when there is none.
     */
    static String toString(ObjectType targetObjectType) {
        String tableName = targetObjectType.getTableName();
        if (tableName == null) {
            return targetObjectType.getName();
        }
        return tableName;
    }

}
