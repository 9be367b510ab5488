/*
 * Defines an object type for event summary rows that is marked as not in the database. Each row
 * has an integer key and soft links to a typogen type and a data provider, a required value string
 * and event date, and one column for each kind of characteristic value, plus an overwrite text, a
 * line-complete flag and links to country, frequency and currency. The static block runs after all
 * field initializers. It makes ID the key and attaches three pieces: a key provider that ties
 * typogen value links to the row's typogen type, a FieldValue adapter that names the column for
 * each kind of value, and a stringifier.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class EventSummaryType {

    /**
     * The builder must be created before INSTANCE and every field, because all of them are built
     * from it in declaration order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EventSummaryType").setNotInDatabase();
    /** Instance of the type */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /** ID */
    public static final IntegerField ID = FieldFactory.init(builder, "id").asInteger();
    /**
     * This typogen type link also scopes the LINK_VALUE lookups in TypogenTypeKeyProvider and
     * gives the first half of the row's display string.
     */
    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId")
            .asSoftLink(TTypogenTypeType.INSTANCE);
    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId")
            .asSoftLink(TDataProviderType.INSTANCE);
    /**
     * Required, and limited to 160 characters.
     */
    public static final StringField VALUE = FieldFactory.init(builder, "value").setNullAllowed(false).asString(160);
    public static final DateField EVENT_DATE = FieldFactory.init(builder, "eventDate").setNullAllowed(false).asDate();
    // Targeted by link {@link EventSummaryTypogenFieldValue#getDoubleField()}
    private static final DoubleField DOUBLE_VALUE = FieldFactory.init(builder, "double").asDouble(DoubleFormat.SIMPLE);
    // Targeted by link {@link EventSummaryTypogenFieldValue#getDateField()}
    private static final DateField DATE_VALUE = FieldFactory.init(builder, "date").asDate();
    // Targeted by link {@link EventSummaryTypogenFieldValue#getIntegerField()}
    private static final IntegerField INT_VALUE = FieldFactory.init(builder, "integer").asInteger();
    // Targeted by link {@link EventSummaryTypogenFieldValue#getLinkField()}
    private static final LinkField LINK_VALUE = FieldFactory.init(builder, "link").setNullAllowed(true)
            .asSoftLink(TTypogenValueType.INSTANCE);
    // Targeted by link {@link EventSummaryTypogenFieldValue#getStringField()}
    private static final StringField STRING_VALUE = FieldFactory.init(builder, "string")
            .asString(AttrInstrumentTypogenType.STRING_VALUE.getMaxLength());
    // Targeted by link {@link EventSummaryTypogenFieldValue#getBooleanField()}
    public static final BooleanField BOOL_VALUE = FieldFactory.init(builder,"boolean").setDefaultValue(false).asBoolean();
    // Targeted by link {@link EventSummaryTypogenFieldValue#getBpField()}
    private static final DoubleField BP_VALUE = FieldFactory.init(builder, "bp").asDouble(DoubleFormat.BP);
    // Targeted by link {@link EventSummaryTypogenFieldValue#getPercentField()}
    private static final DoubleField PERCENT_VALUE = FieldFactory.init(builder, "percent").asDouble(DoubleFormat.PERCENT);

    public static final StringField IS_OVERWRITE = FieldFactory.init(builder, "overwrite").asText();
    
    public static final BooleanField LINE_COMPLETE = FieldFactory.init(builder, "lineComplete").setDefaultValue(false).asBoolean();
    
    private static final LinkField LINK_COUNTRY= FieldFactory.init(builder, "country").setNullAllowed(true).asSoftLink(TCountryType.INSTANCE);
    private static final LinkField LINK_FREQUENCY= FieldFactory.init(builder, "frequency").setNullAllowed(true).asSoftLink(TFrequencyType.INSTANCE);
    private static final LinkField LINK_CURRENCY= FieldFactory.init(builder, "currency").setNullAllowed(true).asSoftLink(TCurrencyType.INSTANCE);
    
    static {
        // ID is the only key field of the type.
        builder.addKey(ID);
        INSTANCE.registerAdditionalData(ManageObjectKeyProvider.ID, new TypogenTypeKeyProvider());
        INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new EventSummaryTypogenFieldValue());
        // A null row gives an empty string. Otherwise the stringifier looks up the row's typogen
        // type and data provider in the moSet by single-field keys and joins their external names,
        // so a type named TypeA and a source named SourceB give "TypeA - SourceB".
        TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            if(mo == null) {
                return "";
            }
            final ManagedObject typogenTypeMo = moSet
                    .findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, mo.get(TYPOGEN_TYPE_ID)));
            final ManagedObject sourceMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, mo.get(SOURCE_ID)));
            return typogenTypeMo.get(TTypogenTypeType.EXT_NAME) + " - " + sourceMo.get(TDataProviderType.EXT_NAME);
        });
    }
    
    /**
     * Handles the typogen value links differently, because a typogen value is identified by its
     * own ID together with the typogen type it belongs to, and the row stores only the first part.
     */
    private static class TypogenTypeKeyProvider implements ManageObjectKeyProvider {

        @Override
        public Key getTargetLinkKey(ManagedObject sourceMo, LinkField linkField) {
            // For a link with value 7 on a row whose TYPOGEN_TYPE_ID is 3, this builds the key
            // (ID=7, TYPOGEN_TYPE_ID=3); links to any other target type use the default
            // MoLinkUtils key.
            if (isTypogenValue(linkField)) {
                return KeyBuilder.init(TTypogenValueType.INSTANCE)
                .set(TTypogenValueType.ID, sourceMo.get(linkField))
                .set(TTypogenValueType.TYPOGEN_TYPE_ID, sourceMo.get(TYPOGEN_TYPE_ID)).getKey();
            } else {
                return MoLinkUtils.getTargetKey(linkField, sourceMo.get(linkField));
            }
        }

        private boolean isTypogenValue(LinkField linkField) {
            return linkField.getTargetType().equals(TTypogenValueType.INSTANCE);
        }

        @Override
        public Integer getTargetKeyValue(ManagedObject selectedMo, LinkField linkField) {
            // No selection writes a null link value.
            if (selectedMo == null) {
                return null;
            } else if (isTypogenValue(linkField)) {
                // Only the value's own ID is stored back into the link, and the typogen type half
                // of the key stays in the row's TYPOGEN_TYPE_ID.
                return selectedMo.get(TTypogenValueType.ID);
            } else {
                return MoUtils.getKey(selectedMo);
            }
        }

        @Override
        public MoFilter getFilter(final ManagedObject sourceMo, LinkField linkField, MoFilter moFilter) {
            if (isTypogenValue(linkField)) {
                // Keeps the incoming filter and also keeps only values of the row's typogen type,
                // so a row of type 3 offers only values whose TYPOGEN_TYPE_ID is 3.
                return mo -> moFilter.accept(mo) && mo.get(TTypogenValueType.TYPOGEN_TYPE_ID).equals(sourceMo.get(TYPOGEN_TYPE_ID));
            } else {
                return moFilter; // No specific filter needed
            }
        }

    }

    /**
     * Each getter returns a fixed column of this type, which lets the shared characteristic code
     * read or write a row's value by its kind without knowing this type's fields.
     */
    private static class EventSummaryTypogenFieldValue implements TTypogenCharacteristicType.FieldValue {
        @Override
        public Field getLinkField() {
            return LINK_VALUE;
        }

        @Override
        public Field getIntegerField() {
            return INT_VALUE;
        }

        @Override
        public Field getBooleanField() {
            return BOOL_VALUE;
        }

        @Override
        public Field getStringField() {
            return STRING_VALUE;
        }

        @Override
        public Field getDoubleField() {
            return DOUBLE_VALUE;
        }

        @Override
        public Field getDateField() {
            return DATE_VALUE;
        }

        @Override
        public Field getBpField() {
            return BP_VALUE;
        }

        @Override
        public Field getPercentField() {
            return PERCENT_VALUE;
        }

        @Override
        public Field getLinkCountryField() {
            return LINK_COUNTRY;
        }

        @Override
        public Field getLinkCurrencyField() {
            return LINK_CURRENCY;
        }

        @Override
        public Field getLinkFrequencyField() {
            return LINK_FREQUENCY;
        }
    }
}
