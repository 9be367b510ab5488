/*
 * Declares the DATA_CONTROL_GENERIC_RULE type, with an integer id used as the key and a name used
 * as the display label.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * This table is used to store generic data control rules.
 */
public class DataControlGenericRuleType
{
    /**
     * The builder must stay above INSTANCE and the fields: static initializers run in text order,
     * and the ones below read it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "DataControlGenericRule" ).setTableName( "DATA_CONTROL_GENERIC_RULE" );

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "ID" ).setNullAllowed( false ).asInteger();

    public static final StringField NAME = FieldFactory.init( builder, "name", "NAME" ).setAsUnique( false ).asString( 80 );

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();

        // Rules are displayed by NAME, which is declared not unique, so two rules can show the
        // same label.
        TypeStringifiers.setNamingField( builder, NAME );
    }

}
