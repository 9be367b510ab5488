/*
 * Describes formatter settings: an integer key, optional date, date-time, decimal and percent
 * pattern strings, and five optional enum-valued blob fields. Selected fields reference these
 * settings through DEGfxFormatSelectedFieldType.SETTING_ID, and formats reference them through
 * DEGfxFormatType.DEFAULT_SETTING_ID. The static block gives each enum field a stringifier that
 * shows the enum's localized resource text. It also gives the type a stringifier whose audit label
 * depends on whether any selected field links to these settings.
 */
package com.brabetor.interfaces.dataextract.model.format;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.resources.EnumWithResourceKey;

/**
 * Formatter settings of a graphical format or of one of its selected fields
 */
public class DEGfxFormatterSettingsType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxFormatterSettings").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is the value that SETTING_ID and DEFAULT_SETTING_ID links hold; the type stringifier
     * searches selected fields for it.
     */
    public static final IntegerField ID = init(builder, "id", "SETTING_ID").setNullAllowed(false).asInteger();

    public static final StringField DATE_PATTERN = init(builder, "datePattern", "DATE_PATTERN").setNullAllowed(true).asString(40);
    public static final StringField DATE_TIME_PATTERN = init(builder, "dateTimePattern", "DATE_TIME_PATTERN").setNullAllowed(true).asString(80);

    public static final StringField DECIMAL_PATTERN = init(builder, "decimalPattern", "DECIMAL_PATTERN").setNullAllowed(true).asString(40);
    public static final StringField PERCENT_PATTERN = init(builder, "percentPattern", "PERCENT_PATTERN").setNullAllowed(true).asString(40);

    /**
     * EnumWithKeyStringifier casts the stored value to EnumWithResourceKey, so every enum class
     * used in these blob fields must implement it, or display fails with a ClassCastException.
     */
    public static final BlobField GROUPING_SEP = init(builder, "groupingSep", "GROUPING_SEP").setNullAllowed(true).asBlob(FormatterParameters.Grouping.class);
    public static final BlobField DECIMAL_SEP = init(builder, "decimalSep", "DECIMAL_SEP").setNullAllowed(true).asBlob(FormatterParameters.Decimal.class);

    public static final BlobField BOOLEAN_PATTERN = init(builder, "booleanPattern", "BOOLEAN_PATTERN").setNullAllowed(true).asBlob(FormatterParameters.BooleanPattern.class);

    public static final BlobField NULL_PATTERN = init(builder, "nullPattern", "NULL_PATTERN").setNullAllowed(true).asBlob(FormatterParameters.NullPattern.class);

    public static final BlobField USE_PERCENT
            = init(builder, "usePercent", "USE_PERCENT").setNullAllowed(true).asBlob(FormatterParameters.Percent.class);

    static {
        builder.addKey(ID);

        // All five enum-valued fields share one stringifier class; each instance is bound to the
        // field it reads.
        FieldStringifiers.registerStringifier(USE_PERCENT, new EnumWithKeyStringifier(USE_PERCENT));
        FieldStringifiers.registerStringifier(DECIMAL_SEP, new EnumWithKeyStringifier(DECIMAL_SEP));
        FieldStringifiers.registerStringifier(GROUPING_SEP, new EnumWithKeyStringifier(GROUPING_SEP));
        FieldStringifiers.registerStringifier(BOOLEAN_PATTERN, new EnumWithKeyStringifier(BOOLEAN_PATTERN));
        FieldStringifiers.registerStringifier(NULL_PATTERN, new EnumWithKeyStringifier(NULL_PATTERN));

        // Picks the audit label: if any selected field's SETTING_ID equals this ID, the
        // field-level label is returned; otherwise the data-extract label is returned. For
        // example, settings with ID 7 that a selected field links to show the field-level label,
        // while settings with no such selected field show the other label.
        TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            ManagedObject formatSelectedFieldMo = moSet.find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.SETTING_ID, mo.get(ID))
                    .getFirstOrNull();
            if (formatSelectedFieldMo != null){
                return ATRResource.getString("deformat.field.selection.format.audit");
            }

            return ATRResource.getString("data.extract.settings.audit");
        });

    }

    /**
     * Turns a stored enum value into localized text by passing its resource key to ATRResource.
     */
    private static class EnumWithKeyStringifier implements MoStringifier {

        /**
         * The blob field whose stored enum this instance renders.
         */
        private final BlobField blobField;

        private EnumWithKeyStringifier(BlobField blobField) {
            this.blobField = blobField;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // These fields allow null; a null stored value has no text.
            EnumWithResourceKey enumWithResourceKey = (EnumWithResourceKey) mo.get(blobField);
            if (enumWithResourceKey == null) {
                return null;
            }
            // The enum supplies only a key; the displayed text comes from the resource lookup.
            return ATRResource.getString(enumWithResourceKey.getKey());
        }
    }

}
