package com.brabetor.core.metamodel.fields;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.AbstractComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Static helpers that store and read field metadata held in the fields' additional data.
 */
public class FieldUtils {

    /**
     * Keys are private, so the sub link and fallback markers are set only through this class.
     */
    private static final KeyInfo<Boolean> IS_SUB_LINK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<LinkField> FALLBACK_LINK = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<FieldFactory.Unicity> UNIQUE_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Boolean> XML_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Integer> ORDER_KEY = TypeKeyInfoGenerator.createKey();

    /**
     * Marks the field as a sub link
     * 
     * @param field field to mark
     */
    public static void registerAsSubLink(Field field) {
        field.registerAdditionalData(IS_SUB_LINK, true);
    }

    /**
     * @param field field to test
     * @return true if the field was registered as a sub link
     */
    public static boolean isSubLink(Field field) {
        // Presence test: any non-null registered value counts, even false.
        return IS_SUB_LINK.getAdditionalData(field) != null;
    }

    /**
     * Tell if a field is unique
     * 
     * @param field field to test
     * @return true if the field is unique
     */
    public static boolean isUnique(Field field) {
        return UNIQUE_KEY.getAdditionalData(field) != null;
    }

    /**
     * Indicates unicity with respect to case sensitive and trailing spaces.
     * 
     * @param field field to test
     * @return true if unique is strict
     */
    public static boolean isStrictUnique(Field field) {
        FieldFactory.Unicity unicity = UNIQUE_KEY.getAdditionalData(field);
        // Fields with no unicity registered are never strict.
        return unicity != null && FieldFactory.Unicity.STRICT_UNICITY == unicity;
    }

    /**
     * Registers the link field to use as fallback for the original field
     */
    public static void registerFallbackLink(Field orginalField, LinkField fallbackField) {
        // Registering again replaces any earlier fallback.
        orginalField.registerAdditionalData(FALLBACK_LINK, fallbackField);
    }

    /**
     * @param field field to look up
     * @return the registered fallback link, or null if none
     */
    public static LinkField getFallbackLink(Field field) {
        return FALLBACK_LINK.getAdditionalData(field);
    }

    /**
     * @param objectType to get code field from
     * @return code field or null if not exists
     */
    public static Field getCodeField(ObjectType objectType) {
        return TypeStringifiers.getCodeField(objectType);
    }

    /**
     * @param field to test
     * @return true if the field is an xml field
     */
    public static boolean isXmlField(Field field) {
        return XML_KEY.getAdditionalData(field) != null;
    }

    /**
     * Sort List of fields by position.
     * 
     * @param fields to sort
     * @return list sorted
     */
    public static List<Field> sortByPosition(Collection<Field> fields) {
        // Works on a copy, so the given collection keeps its order.
        List<Field> sortedFields = new ArrayList<>(fields);
        sortedFields.sort(new AbstractComparator<Field>() {
            @Override
            protected int safeCompare(Field o1, Field o2) {
                // Subtraction can overflow when the orders are far apart, for example MAX_VALUE
                // against a negative order.
                return getFieldOrder(o1) - getFieldOrder(o2);
            }
        });
        return sortedFields;
    }

    /**
     * Returns the double field mapped to the given column, failing if it is not a double field
     */
    public static DoubleField getFieldFromColumnName(String fieldName, ObjectType ownerObjectType) {
        // The argument is a column name despite its parameter name, and so it appears as COLUMN in
        // the message.
        Field field = ownerObjectType.getFieldForColumn(fieldName);
        // Also throws when no field maps to the column, since instanceof is false for null.
        if (!(field instanceof DoubleField)) {
            throw new InvalidDataException(Message.error("msg.database.wrongColumnType").set("COLUMN", fieldName)
                    .set("TABLE", ownerObjectType.getTableName()).set("TYPE", "double"));
        }
        return (DoubleField) field;
    }

    /**
     * Registered order of the field, or its position when none was registered
     */
    public static int getFieldOrder(Field field) {
        // A registered ORDER_KEY value overrides the position: a field at pos 3 with order 10
        // sorts as 10.
        Optional<Integer> order = Optional.ofNullable(ORDER_KEY.getAdditionalData(field));
        return order.orElse(field.getPos());
    }
}
