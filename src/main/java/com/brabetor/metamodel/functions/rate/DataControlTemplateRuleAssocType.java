/*
 * Declares the DC_TEMPLATE_RULE_ASSOC table, which links a data control template to a generic rule
 * with a required integer rank, keyed by its own integer id.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

/**
 * This table is used to store the associations between the rules stored in DataControlGenericRuleType and a Data Control Template,
 * ordered by rank.
 */
public class DataControlTemplateRuleAssocType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "DataControlTemplateRuleAssoc" ).setTableName( "DC_TEMPLATE_RULE_ASSOC" );

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "ID" ).setNullAllowed( false ).asInteger();

    /**
     * Reading DataControlTemplateType.INSTANCE here, and DataControlGenericRuleType.INSTANCE
     * below, triggers initialization of those classes while this one is being built.
     */
    public static final LinkField TEMPLATE_ID = FieldFactory.init( builder, "templateId", "TEMPLATE_ID" ).asLink( DataControlTemplateType.INSTANCE );

    public static final LinkField RULE_ID = FieldFactory.init( builder, "ruleId", "RULE_ID" ).asLink( DataControlGenericRuleType.INSTANCE );

    /**
     * RANK is required but is not part of the key or of any index declared here.
     */
    public static final IntegerField RANK = FieldFactory.init( builder, "rank", "RANK" ).setNullAllowed( false ).asInteger();

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();
    }

}
