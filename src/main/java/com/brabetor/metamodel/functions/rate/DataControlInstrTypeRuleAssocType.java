/*
 * Declares the DC_INSTR_TYPE_RULE_ASSOC table, whose rows pair a generic data control rule with an
 * instrument type under their own integer id.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

/**
 * This table is used to store the association between the rules stored in DataControlGenericRuleType and the TInstrumentTypeType.
 */
public class DataControlInstrTypeRuleAssocType
{
    /**
     * Declared first because the field initializers below run in text order and use it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "DataControlInstrTypeRuleAssoc" ).setTableName( "DC_INSTR_TYPE_RULE_ASSOC" );

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "ID" ).setNullAllowed( false ).asInteger();

    public static final LinkField RULE_ID = FieldFactory.init( builder, "ruleId", "RULE_ID" ).asLink( DataControlGenericRuleType.INSTANCE );

    public static final LinkField INSTR_TYPE_ID = FieldFactory.init( builder, "instrTypeId", "INSTR_TYPE_ID" ).asLink( TInstrumentTypeType.INSTANCE );

    static
    {
        // Only ID is in the key, so the key does not stop the same rule and instrument type pair
        // from appearing twice.
        builder.addKey( ID );
        builder.createIndexFromPk();
    }

}
