/*
 * Declares the DATA_CONTROL_TEMPLATE type, with an integer id as the key and a non-unique name of
 * up to 80 characters.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * This table is used to store templates (or sets) of data control rules.
 */
public class DataControlTemplateType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "DataControlTemplate" ).setTableName( "DATA_CONTROL_TEMPLATE" );

    /**
     * Taken from the builder declared just above; static fields initialize in text order, so the
     * builder must stay first.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "ID" ).setNullAllowed( false ).asInteger();

    public static final StringField NAME = FieldFactory.init( builder, "name", "NAME" ).setAsUnique( false ).asString( 80 );

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();

        // Templates are labelled by NAME, and because names may repeat, labels may repeat too.
        TypeStringifiers.setNamingField( builder, NAME );
    }

}
