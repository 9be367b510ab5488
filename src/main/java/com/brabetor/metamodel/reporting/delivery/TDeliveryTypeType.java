/*
 * Defines the metamodel object type for delivery types, mapped to table T_DELIVERY_TYPE and
 * flagged as typology and system, with a non-null integer key and a name that serves as both
 * naming field and functional key. Five fixed rows and an undefined row with id -1 are built as
 * MoTDeliveryTypeType instances. Each instance adds itself to the shared builder as it is
 * constructed. Name translations come from TDeliveryTypeLgType through a callback handed to the
 * builder's postInit.
 */
package com.brabetor.metamodel.reporting.delivery;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TDeliveryTypeType
{
    /**
     * The field declarations, the static block and the row constructor all use this builder, so it
     * must be assigned before any of them runs; Java runs static initializers in textual order,
     * and this one comes first.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "TDeliveryType" )
        .setTableName( "T_DELIVERY_TYPE" )
        .setAsTypology()
        .setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "DELIVERY_TYPE_ID" ).setNullAllowed( false ).asInteger();
    public static final StringField NAME = FieldFactory.init( builder, "name", "DELIVERY_TYPE_NAME" ).asString( 255 );

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField( builder, NAME );
        FunctionalKeyUtils.registerFunctionalKey( INSTANCE, NAME );

        // The body of complete does not run when postInit is called; the builder decides when to
        // call it, so TDeliveryTypeLgType is not touched from here during this class's static
        // initialization.
        builder.postInit(
            new ObjectType.CompleteInit()
            {
                public void complete()
                {
                    builder.createLg( TDeliveryTypeLgType.INSTANCE )
                        .translateName( TDeliveryTypeLgType.NAME );
                }
            } );
    }

    /**
     * These are boxed Integer fields, not compile-time constants, so they must stay above the MO_
     * fields: if MO_MAIL were declared first, it would pass a null id.
     */
    public static final Integer DELIVERY_MAIL_ID = 1;
    public static final Integer DELIVERY_PRINTER_ID = 2;
    public static final Integer DELIVERY_FILE_SYSTEM_ID = 3;
    public static final Integer DELIVERY_B_PORTAL_ID = 4;
    public static final Integer DELIVERY_ON_THE_FLY_ID = 5;

    public static final MoTDeliveryTypeType MO_UNDEFINED = new MoTDeliveryTypeType( -1, "-" );
    public static final MoTDeliveryTypeType MO_MAIL = new MoTDeliveryTypeType( DELIVERY_MAIL_ID, "MAIL" );
    public static final MoTDeliveryTypeType MO_PRINTER = new MoTDeliveryTypeType( DELIVERY_PRINTER_ID, "PRINTER" );
    public static final MoTDeliveryTypeType MO_FILE_SYSTEM = new MoTDeliveryTypeType( DELIVERY_FILE_SYSTEM_ID, "FILE_SYSTEM" );
    public static final MoTDeliveryTypeType MO_B_PORTAL = new MoTDeliveryTypeType( DELIVERY_B_PORTAL_ID, "B_PORTAL" );
    public static final MoTDeliveryTypeType MO_ON_THE_FLY = new MoTDeliveryTypeType( DELIVERY_ON_THE_FLY_ID, "ON_THE_FLY" );

    public static class MoTDeliveryTypeType extends WritableManagedObject
    {
        /**
         * Requires INSTANCE, ID, NAME and builder to be assigned already; every call also adds the
         * new row to builder, so constructing a second row with an existing id gives the builder
         * two rows with that id.
         */
        public MoTDeliveryTypeType( Integer id, String name )
        {
            super( INSTANCE );
            set( ID, id );
            set( NAME, name );
            builder.add( this );
        }

        public Integer getId()
        {
            return get( ID );
        }
    }
}
