/*
 * Defines the fixed set of value kinds that a generic typology characteristic can take and
 * registers each kind as a row of an internal enum typology. The kinds are integer, boolean,
 * double, string, date, links to countries, currencies, frequencies or typology values, percent
 * and basis points. Each enum constant pairs a stored id and code with a FieldBuilder that creates
 * its plain column, a FieldValueProvider that picks the matching accessor of a FieldValue, and an
 * optional link target or double format. Callers attach a FieldValue to an ObjectType under
 * FieldValue.ID. getField and getStringifiedValue then read the right field of a managed object of
 * that type and render it, resolving linked ids through a ReadOnlyMoSet.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.EnumInternalTypologyTypeBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TTypogenCharacteristicType
{
    /**
     * Supplies the object type and the id and ext-code fields read just below; being declared
     * first, it is assigned before they read from it.
     */
    private static final EnumInternalTypologyTypeBuilder builder = new EnumInternalTypologyTypeBuilder("TTypogenCharacteristic");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final KeyInfo<TypogenCharacteristic> CHARACTERISTIC_TYPE = TypeKeyInfoGenerator.createKey();

    /**
     * Runs after INSTANCE, ID and EXT_CODE are assigned, because static initialisers run in
     * textual order, so initMo sees them set if it is called while the constants are handed over.
     */
    static
    {
        builder.initialiseMos(TypogenCharacteristic.values());
    }

    /**
     * Each constant's id and extCode become the ID and EXT_CODE of its typology row (see initMo),
     * and the id is what fromId searches. Link kinds and MO_BOOLEAN use the integer FieldBuilder,
     * so their simplified column is a plain integer.
     */
    public enum TypogenCharacteristic implements EnumInternalTypologyTypeBuilder.EnumMoType
    {
        /**
         * MO_DEFAULT's values are TTypogenValueType rows. createField therefore narrows its links
         * by typogen type, and getStringifiedValue looks them up together with the type id.
         */
        MO_DEFAULT (-1, "default", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.LINK_FIELD_VALUE, TTypogenValueType.INSTANCE),
        MO_INTEGER (1, "integer", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.INTEGER_FIELD_VALUE),
        MO_BOOLEAN (2, "boolean", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.BOOLEAN_FIELD_VALUE),
        /**
         * MO_DOUBLE, MO_T_PERCENT and MO_T_BP are the only constants given a DoubleFormat. They
         * are also exactly the branches of getStringifiedValue that format with it, so the format
         * passed there is never null.
         */
        MO_DOUBLE (3, "double", FieldBuilder.DOUBLE_FIELD_BUILDER, FieldValue.DOUBLE_FIELD_VALUE, DoubleFormat.SIMPLE),
        MO_STRING (4, "string", FieldBuilder.STRING_FIELD_BUILDER, FieldValue.STRING_FIELD_VALUE),
        MO_DATE (5, "date", FieldBuilder.DATE_FIELD_BUILDER, FieldValue.DATE_FIELD_VALUE),
        MO_T_COUNTRY (6, "country", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.LINK_COUNTRY_VALUE, TCountryType.INSTANCE),
        MO_T_CURRENCY (7, "currency", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.LINK_CURRENCY_VALUE, TCurrencyType.INSTANCE),
        MO_T_FREQUENCY (8, "frequency", FieldBuilder.INTEGER_FIELD_BUILDER, FieldValue.LINK_FREQUENCY_VALUE, TFrequencyType.INSTANCE),
        MO_T_PERCENT (9, "percent", FieldBuilder.DOUBLE_FIELD_BUILDER, FieldValue.PERCENT_FIELD_VALUE, DoubleFormat.PERCENT),
        MO_T_BP (10, "bp", FieldBuilder.DOUBLE_FIELD_BUILDER, FieldValue.BP_FIELD_VALUE, DoubleFormat.BP);

        private final Integer id;
        private final String extCode;
        private final FieldBuilder fieldBuilder;
        private final FieldValue.FieldValueProvider provider;
        /**
         * Set only by the constructor taking an ObjectType, so it is null for constants without a
         * link target. Throughout this enum, a non-null value is what makes a kind a link kind.
         */
        private ObjectType valueObjectType;
        /**
         * Set only by the constructor taking a DoubleFormat, so it is null for all but the three
         * double kinds.
         */
        private DoubleFormat doubleFormat;

        TypogenCharacteristic(Integer id, String extCode, FieldBuilder fieldBuilder, FieldValue.FieldValueProvider provider)
        {
            this.id = id;
            this.extCode = extCode;
            this.fieldBuilder = fieldBuilder;
            this.provider = provider;
        }

        TypogenCharacteristic(Integer id, String extCode, FieldBuilder fieldBuilder, FieldValue.FieldValueProvider provider, ObjectType valueObjectType)
        {
            this(id, extCode, fieldBuilder, provider);
            this.valueObjectType = valueObjectType;
        }
        
        TypogenCharacteristic(Integer id, String extCode, FieldBuilder fieldBuilder, FieldValue.FieldValueProvider provider, DoubleFormat doubleFormat)
        {
            this(id, extCode, fieldBuilder, provider);
            this.doubleFormat = doubleFormat;
        }

        /**
         * Retourne, à partir d'une valeur de champ contenue dans un ManagedObject extérieur au module de typologie, la valeur de typogenValue :
         * l'id de l'objet lié pour les types liés et booléens, la valeur elle-même sinon.
         *
         * @param value valeur du champ, éventuellement un ManagedObject lié
         */
        public Object getTypogenValueFromDistantObjectType(Object value)
        {
            // For link kinds and MO_BOOLEAN the value must be a ManagedObject, otherwise the cast
            // throws ClassCastException. Example: a linked currency object whose id field holds 12
            // gives 12, a string under MO_STRING comes back unchanged, and null always gives null.
            Object convertedValue = value;

            if (value != null)
            {
                if (valueObjectType != null || this == MO_BOOLEAN)
                {
                    Field idField = ((ManagedObject) value).getObjectType().getIdField();
                    convertedValue = ((ManagedObject) value).get(idField);
                }
            }

            return convertedValue;
        }

        @Override
        public Integer getId()
        {
            return id;
        }

        public Field createSimplifiedField(ObjectTypeBuilder builder, String fieldName, String columnName)
        {
            // Applies only the constant's FieldBuilder, with no link, boolean or format:
            // MO_T_COUNTRY gives a plain integer column and MO_T_BP a plain double column.
            return fieldBuilder.create(FieldFactory.init(builder, fieldName, columnName));
        }

        public Field createField(ObjectTypeBuilder builder, String columnName, Integer typogenTypeId)
        {
            // Uses the column name as the field name too.
            return createField(builder, columnName, columnName, typogenTypeId);
        }

        public Field createField(ObjectTypeBuilder builder, String fieldName, String columnName, Integer typogenTypeId)
        {
            FieldFactory init = FieldFactory.init(builder, fieldName, columnName);

            if (valueObjectType != null)
            {
                // Link kinds become a LinkField to their target type. typogenTypeId is used only
                // when that target is TTypogenValueType, the MO_DEFAULT case.
                LinkField linkField = init.asLink(valueObjectType);

                if (Objects.equals(TTypogenValueType.INSTANCE, valueObjectType))
                {
                    // Registers a filter on the new link field that matches TTypogenValue rows
                    // whose TYPOGEN_TYPE_ID equals typogenTypeId.
                    LinkFieldFilters.register(linkField, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId));
                }

                return linkField;
            }
            else if (this == MO_BOOLEAN)
            {
                // MO_BOOLEAN's FieldBuilder would give an integer column, but here it is exposed
                // as a boolean field.
                return init.asBoolean();
            }
            else if (this == MO_T_BP)
            {
                // Percent and basis-point fields get their format here. MO_DOUBLE instead falls
                // through to createSimplifiedField, which calls asDouble with no explicit format.
                return init.asDouble(DoubleFormat.BP);
            }
            else if (this == MO_T_PERCENT)
            {
                return init.asDouble(DoubleFormat.PERCENT);
            }
            else
            {
                // Reached by MO_INTEGER, MO_DOUBLE, MO_STRING and MO_DATE.
                return createSimplifiedField(builder, fieldName, columnName);
            }
        }

        public Field getField(FieldValue fieldValue)
        {
            // The provider selects one accessor of fieldValue. Through the interface defaults, an
            // implementation overriding only getIntegerField serves both MO_INTEGER and
            // MO_BOOLEAN, and one overriding only getLinkField serves MO_DEFAULT and all three
            // external link kinds.
            return provider.getFieldValue(fieldValue);
        }

        public Field getField(ObjectType objectType)
        {
            // Reads the FieldValue attached to objectType under FieldValue.ID, so the type must
            // carry one for the provider to have a receiver.
            return provider.getFieldValue(objectType.getAdditionalData(FieldValue.ID));
        }

        /**
         * Retrouve un TypogenCharacteristic selon son id
         * @param characteristicTypeId id
         * @return TypogenCharacteristic, null si aucun ne correspond
         */
        public static TypogenCharacteristic fromId(Integer characteristicTypeId)
        {
            // Scans in declaration order: fromId(9) returns MO_T_PERCENT, fromId(-1) returns
            // MO_DEFAULT, and fromId(0) matches nothing.
            TypogenCharacteristic typogenCharacteristic = null;
            for (TypogenCharacteristic characteristic : TypogenCharacteristic.values())
            {
                if (IntegerUtils.equals(characteristic.getId(), characteristicTypeId))
                {
                    typogenCharacteristic = characteristic;
                    break;
                }
            }
            return typogenCharacteristic;
        }

        /**
         * Retrouve le TypogenCharacteristic dont le type d'objet de valeur est valueObjectType
         *
         * @param valueObjectType ObjectType de la valeur, null retourne null
         */
        public static TypogenCharacteristic fromValueObjectType(ObjectType valueObjectType)
        {
            if (valueObjectType == null)
            {
                return null;
            }

            // The first match in declaration order wins. Constants without a link target hold null
            // there and cannot match, so only the four link kinds are found; for example,
            // TCurrencyType.INSTANCE gives MO_T_CURRENCY.
            TypogenCharacteristic typogenCharacteristic = null;
            for (TypogenCharacteristic characteristic : TypogenCharacteristic.values())
            {
                if (valueObjectType.equals(characteristic.getValueObjectType()))
                {
                    typogenCharacteristic = characteristic;
                    break;
                }
            }
            return typogenCharacteristic;
        }

        /**
         * Vérifie que l'objectType correspond à une typo externe (fréquence, devise ou pays).
         *
         * @param objectType objectType devant être vérifié
         * @return boolean
         */
        public static boolean isExternalTypogenValueObjectType(ObjectType objectType)
        {
            // Membership uses equals. TTypogenValueType, MO_DEFAULT's target, is not in the list,
            // so it gives false.
            return Arrays.asList(MO_T_FREQUENCY.getValueObjectType(), MO_T_CURRENCY.getValueObjectType(), MO_T_COUNTRY.getValueObjectType()).contains(objectType);
        }

        public String getStringifiedValue(@NotNull ManagedObject managedObject, @Nullable Integer typogenTypeId, @NotNull ReadOnlyMoSet moset, OpStringifierProperties opStringifierProperties)
        {
            // The field comes from the FieldValue attached to the object's own type, so
            // managedObject must be of a type prepared that way.
            Field field = this.getField(managedObject.getObjectType());
            Object value = managedObject.get(field);
            ManagedObject typogenValueMo;

            if (valueObjectType == null)
            {
                if (this == MO_DOUBLE || this == MO_T_BP || this == MO_T_PERCENT)
                {
                    // The constant's DoubleFormat, combined with opStringifierProperties, decides
                    // how the double is rendered.
                    return DoubleFormatStringifierUtils.createFormatStringifier(this.doubleFormat, opStringifierProperties).toString(value);
                }
                else if (this == MO_DATE) 
                {
                	return new DateStringifier().toString(value);
                }
                else if (this == MO_BOOLEAN && value instanceof Integer) 
                {
                	return new BooleanStringifier().toString(BooleanUtils.getBoolean((Integer) value));
                }
                else
                {
                    // Objects.toString renders a null value as the text null.
                    return Objects.toString(value);
                }
            }
            else
            {
                // Typogen values are looked up by their id together with typogenTypeId, so the key
                // needs both parts.
                if (this == MO_DEFAULT)
                {
                    typogenValueMo = moset.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
                            .set(TTypogenValueType.ID, (Integer) value)
                            .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                            .getKey()
                    );
                }
                else
                {
                    // External typology rows are found by their own id field alone; typogenTypeId
                    // is ignored here.
                    typogenValueMo = moset.findMo(KeyBuilder.init(valueObjectType)
                            .set(valueObjectType.getIdField(), value)
                            .getKey()
                    );
                }

                // Rendering is delegated to the stringifier registered for the target type, which
                // receives the row just looked up.
                return TypeStringifiers.getStringifier(valueObjectType).toString(typogenValueMo, moset);
            }
        }

        public String getStringifiedValue(@NotNull String value, @Nullable Integer typogenTypeId, @NotNull ReadOnlyMoSet moset, OpStringifierProperties opStringifierProperties)
        {
            // Same rendering as above for a value already held as text; numbers and ids are parsed
            // from it instead of read from a field.
            if (valueObjectType == null)
            {
                if (this == MO_DOUBLE || this == MO_T_BP || this == MO_T_PERCENT)
                {
                    // The text is parsed by DoubleUtils.getDouble before formatting, so "0.05"
                    // under MO_T_PERCENT is formatted with DoubleFormat.PERCENT.
                    return DoubleFormatStringifierUtils.createFormatStringifier(this.doubleFormat, opStringifierProperties).toString(DoubleUtils.getDouble(value));
                }
                else if (this == MO_DATE)
                {
                	// Dates are returned as given, without the DateStringifier used in the
                	// ManagedObject variant.
                	return value;
                }
                else if (this == MO_BOOLEAN)
                {
                    // Integer.valueOf throws NumberFormatException when the text is not an
                    // integer, such as "true".
                    return new BooleanStringifier().toString(BooleanUtils.getBoolean(Integer.valueOf(value)));
                }
                else
                {
                    return Objects.toString(value);
                }
            }
            else
            {
                ManagedObject typogenValueMo;

                if (this == MO_DEFAULT)
                {
                    // The id is parsed with Integer.valueOf, which throws NumberFormatException on
                    // non-numeric text.
                    typogenValueMo = moset.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
                            .set(TTypogenValueType.ID, Integer.valueOf(value))
                            .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                            .getKey()
                    );
                }
                else
                {
                    typogenValueMo = moset.findMo(KeyBuilder.init(valueObjectType)
                            .set(valueObjectType.getIdField(), Integer.valueOf(value))
                            .getKey()
                    );
                }

                return TypeStringifiers.getStringifier(valueObjectType).toString(typogenValueMo, moset);
            }
        }

        @Override
        public ManagedObject initMo()
        {
            // Builds this constant's typology row; MO_T_BP, for example, becomes id 10 with ext
            // code "bp".
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(ID, id)
                    .set(EXT_CODE, extCode)
                    .getMo();
        }

        public ObjectType getValueObjectType()
        {
            return valueObjectType;
        }

        /**
         * Each builder maps a constant to one FieldFactory method and decides only the column's
         * storage type.
         */
        interface FieldBuilder
        {
            Field create(FieldFactory fieldFactory);

            FieldBuilder INTEGER_FIELD_BUILDER  = FieldFactory::asInteger;
            FieldBuilder STRING_FIELD_BUILDER   = FieldFactory::asString;
            FieldBuilder DATE_FIELD_BUILDER     = FieldFactory::asDate;
            FieldBuilder DOUBLE_FIELD_BUILDER   = FieldFactory::asDouble;
        }
    }


    /**
     * Groups the optional fields of one ObjectType, one per value kind. A type attaches its
     * implementation under ID, and each TypogenCharacteristic reads its own slot through its
     * provider.
     */
    public interface FieldValue
    {
        KeyInfo<FieldValue> ID = TypeKeyInfoGenerator.createKey();

        /**
         * Every general accessor returns null by default. Link variants fall back to getLinkField,
         * boolean to getIntegerField, and bp and percent to getDoubleField, so an implementation
         * overrides a specific accessor only when that kind needs its own field.
         */
        default Field getLinkField()
        {
            return null;
        }

        default Field getLinkCountryField()
        {
            return getLinkField();
        }

        default Field getLinkCurrencyField()
        {
            return getLinkField();
        }

        default Field getLinkFrequencyField()
        {
            return getLinkField();
        }

        default Field getIntegerField()
        {
            return null;
        }

        default Field getBooleanField()
        {
            return getIntegerField();
        }

        default Field getStringField()
        {
            return null;
        }

        default Field getDoubleField()
        {
            return null;
        }

        default Field getBpField()
        {
            return getDoubleField();
        }

        default Field getPercentField()
        {
            return getDoubleField();
        }

        default Field getDateField()
        {
            return null;
        }

        interface FieldValueProvider
        {
            Field getFieldValue(FieldValue fieldValue);
        }

        /**
         * The provider chosen in each enum constant's declaration decides which accessor getField
         * calls.
         */
        FieldValueProvider LINK_FIELD_VALUE = FieldValue::getLinkField;
        FieldValueProvider LINK_COUNTRY_VALUE = FieldValue::getLinkCountryField;
        FieldValueProvider LINK_FREQUENCY_VALUE = FieldValue::getLinkFrequencyField;
        FieldValueProvider LINK_CURRENCY_VALUE = FieldValue::getLinkCurrencyField;
        FieldValueProvider BOOLEAN_FIELD_VALUE = FieldValue::getBooleanField;
        FieldValueProvider INTEGER_FIELD_VALUE = FieldValue::getIntegerField;
        FieldValueProvider STRING_FIELD_VALUE = FieldValue::getStringField;
        FieldValueProvider DOUBLE_FIELD_VALUE = FieldValue::getDoubleField;
        FieldValueProvider BP_FIELD_VALUE = FieldValue::getBpField;
        FieldValueProvider PERCENT_FIELD_VALUE = FieldValue::getPercentField;
        FieldValueProvider DATE_FIELD_VALUE = FieldValue::getDateField;
    }
}
