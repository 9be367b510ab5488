/*
 * Defines the metamodel of the INSTRUMENT_EVENT table, where each row holds one value of one
 * instrument field at one event date. Six key columns identify the instrument, date, field,
 * typology type, extended column and data source. The value sits in one of four nullable typed
 * columns, picked by InstrEventValueFieldVisitor or, for typology characteristics, by FieldValue.
 * Static initialisation builds every column on one shared builder, then the static block defines
 * the key. A post-init callback then tags the extended columns of the extended instrument type as
 * event fields.
 */
package com.brabetor.metamodel.source;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

public class InstrumentEventType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentEvent")
            .setTableName("INSTRUMENT_EVENT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false)
            .asLink(InstrumentType.INSTANCE);

    public static final DateField EVENT_DATE = FieldFactory.init(builder, "eventDate", "EVENT_DATE").setNullAllowed(false).asDate();

    /**
     * Soft link defaulting to MO_UNKNOWN, so an event built from default values has a non-null
     * field id.
     */
    public static final LinkField FIELD_ID = FieldFactory.init(builder, "fieldId", "FIELD_ID").setNullAllowed(false)
            .setDefaultValue(TInstrumentFieldTypeType.MO_UNKNOWN.getId()).asSoftLink(TInstrumentFieldTypeType.INSTANCE);

    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false)
            .asLink(TTypogenTypeType.INSTANCE);

    /**
     * The default -1 stands for no extended column, as addEventsOnExtInstrument also reads it.
     * Because this column is part of the key, non-extended events still get a non-null value.
     */
    public static final IntegerField EXTENDED_COL_ID = FieldFactory.init(builder, "extendedColId", "EXTENDED_COL_ID").setNullAllowed(false)
            .setDefaultValue(-1).asInteger();

    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").asLink(TDataProviderType.INSTANCE);

    public static final IntegerField INTEGER_VALUE = FieldFactory.init(builder, "integerValue", "INTEGER_VALUE").setNullAllowed(true).asInteger();

    public static final StringField STRING_VALUE = FieldFactory.init(builder, "stringValue", "STRING_VALUE").setNullAllowed(true).asString(255);

    public static final DateField DATE_VALUE = FieldFactory.init(builder, "dateValue", "DATE_VALUE").setNullAllowed(true).asDate();

    public static final DoubleField DOUBLE_VALUE = FieldFactory.init(builder, "doubleValue", "DOUBLE_VALUE").setNullAllowed(true).asDouble();

    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationAndModificationDate();

    static {
        // The block has to follow the field declarations, because static initialisers run in text
        // order and placed earlier it would add null keys. The six fields together form the
        // composite primary key, which also gets an index.
        builder.addKey(INSTR_ID);
        builder.addKey(EVENT_DATE);
        builder.addKey(FIELD_ID);
        builder.addKey(TYPOGEN_TYPE_ID);
        builder.addKey(EXTENDED_COL_ID);
        builder.addKey(SOURCE_ID);
        builder.createIndexFromPk();
        // Lets typology characteristic code find the event value columns through FieldValue.
        INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new FieldValue());
        // Deferred through postInit rather than run here, so the extended instrument type is
        // looked up by the callback instead of during this class's static initialisation.
        builder.postInit(InstrumentEventType::addEventsOnExtInstrument);
    }

    private static void addEventsOnExtInstrument() {
        ObjectType extInstrumentType = ExtendedModel.getExtendedType(InstrumentType.INSTANCE);
        if (extInstrumentType == null) {
            // no EXT instrument type. nothing to do.
            return;
        }
        for (Field field : extInstrumentType.getFieldsWithoutKeyFields()) {
            Integer colId = ExtendedDescription.EXT_COL_ID.getAdditionalData(field);
            // Example: a field whose EXT_COL_ID is 3 is tagged MO_EXTENDED under FIELD_KEY, while
            // one with -1 is skipped.
            if (IntegerUtils.notEquals(colId, -1)) {
                // this is an extended column so register it as an event.
                field.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_EXTENDED);
            }
        }
    }

    /**
     * Maps each typology value kind to its event column. Links and integers share INTEGER_VALUE,
     * matching visitLink and visitInteger in the event field visitor.
     */
    public static class FieldValue implements TTypogenCharacteristicType.FieldValue {

        @Override
        public Field getLinkField() {
            // link value store in integer fied
            return INTEGER_VALUE;
        }

        @Override
        public Field getIntegerField() {
            return INTEGER_VALUE;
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

    }
}
