/*
 * Declares the DC_TYPE_RULE_ASSOC table, which attaches a generic rule to a control data type. It
 * holds three checks: missing data, stale data with a day count and a threshold, and spike data
 * with a relative and an absolute limit. The three check flags are required and default to false,
 * while their numeric settings may be null. isSpecificFormatApplied tells callers which fields it
 * treats as taking a specific format.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

/**
 * This table is used to store the association between the rules stored in DataControlGenericRuleType and a control data type
 * (TControlDataTypeType), with the missing, stale and spike data settings of the rule.
 */
public class DataControlTypeRuleAssocType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "DataControlTypeRuleAssoc" ).setTableName( "DC_TYPE_RULE_ASSOC" );

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "ID" ).setNullAllowed( false ).asInteger();

    public static final LinkField GENERIC_RULE_ID = FieldFactory.init( builder, "genericRuleId", "GENERIC_RULE_ID" ).asLink( DataControlGenericRuleType.INSTANCE );

    /**
     * The control data type is a soft link, unlike the plain link to the generic rule.
     */
    public static final LinkField CONTROL_DATA_TYPE_ID = FieldFactory.init( builder, "controlDataTypeId", "CONTROL_DATA_TYPE_ID" ).asSoftLink( TControlDataTypeType.INSTANCE );

    public static final BooleanField MISSING_DATA = FieldFactory.init( builder, "missingData", "MISSING_DATA" ).setNullAllowed( false ).setDefaultValue( false ).asBoolean();

    public static final BooleanField STALE_DATA = FieldFactory.init( builder, "staleData", "STALE_DATA" ).setNullAllowed( false ).setDefaultValue( false )
            .asBoolean();

    /**
     * The day count is an integer; the threshold and both spike limits are doubles.
     */
    public static final IntegerField STALE_DATA_DAYS = FieldFactory.init( builder, "staleDataDays", "STALE_DATA_DAYS" ).setNullAllowed( true ).asInteger();

    public static final DoubleField STALE_DATA_THRESHOLD = FieldFactory.init( builder, "staleDataThreshold", "STALE_DATA_THRESHOLD" ).setNullAllowed( true ).asDouble();

    public static final BooleanField SPIKE_DATA = FieldFactory.init( builder, "spikeData", "SPIKE_DATA" ).setNullAllowed( false ).setDefaultValue( false )
            .asBoolean();

    public static final DoubleField SPIKE_DATA_RELATIVE_VALUE = FieldFactory.init( builder, "spikeDataRelativeValue", "SPIKE_DATA_RELATIVE_VALUE" ).setNullAllowed(
            true ).asDouble();

    public static final DoubleField SPIKE_DATA_ABSOLUTE = FieldFactory.init( builder, "spikeDataAbsolute", "SPIKE_DATA_ABSOLUTE" ).setNullAllowed( true )
            .asDouble();

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();
    }

    /**
     * Returns true for exactly three fields: STALE_DATA_THRESHOLD, SPIKE_DATA_RELATIVE_VALUE and
     * SPIKE_DATA_ABSOLUTE, which are all the double fields of this type. Each is checked with
     * equals against these constants, so STALE_DATA_DAYS, the three flags and the link fields give
     * false.
     */
    public static boolean isSpecificFormatApplied( final Field< ? > dataControlField )
    {
        return SPIKE_DATA_RELATIVE_VALUE.equals( dataControlField ) || SPIKE_DATA_ABSOLUTE.equals( dataControlField )
                || STALE_DATA_THRESHOLD.equals( dataControlField );
    }

}
