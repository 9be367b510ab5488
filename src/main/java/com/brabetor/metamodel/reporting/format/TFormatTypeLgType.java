/*
 * Defines TFormatTypeLg, the translation table T_FORMAT_TYPE_LG for format type names. Each row
 * pairs a TFormatTypeType id with a language code and a localized name. The static block seeds an
 * English and a French row for every format type id, and each row adds itself to the shared
 * builder. TFormatTypeType refers to this type and its NAME field when it sets up name
 * translation.
 */
package com.brabetor.metamodel.reporting.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TFormatTypeLgType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "TFormatTypeLg" )
        .setTableName( "T_FORMAT_TYPE_LG" );
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This field is both a link to TFormatTypeType and part of the key, so each row translates
     * exactly one format type.
     */
    public static final LinkField ID = FieldFactory.init( builder, "id", "FORMAT_TYPE_ID" ).setNullAllowed( false ).asLink( TFormatTypeType.INSTANCE );
    /**
     * Holds at most 3 characters; the seeded rows use "en" and "fr".
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init( builder, "isoCode", "LANGUAGE_ISO_CODE" ).setNullAllowed( false ).asString( 3 );
    public static final StringField NAME = FieldFactory.init( builder, "name", "FORMAT_TYPE_NAME" ).setNullAllowed( false ).asString( 255 );

    static
    {
        // The key is the pair (ID, LANGUAGE_ISO_CODE), so each id has one row per language. For
        // example, id 1 has "Standard PDF" for en and "PDF Standard" for fr.
        builder.addKey( ID );
        builder.addKey( LANGUAGE_ISO_CODE );
        builder.createIndexFromPk();

        // All eleven ids defined in TFormatTypeType, including -1 and -4, get one en row and one
        // fr row. A new format type needs both rows added here.
        new MoTFormatTypeLGType( -1, "-", "en" );
        new MoTFormatTypeLGType( -1, "-", "fr" );

        new MoTFormatTypeLGType( 1, "Standard PDF", "en" );
        new MoTFormatTypeLGType( 1, "PDF Standard", "fr" );

        new MoTFormatTypeLGType( 2, "Expert PDF", "en" );
        new MoTFormatTypeLGType( 2, "PDF Expert", "fr" );

        new MoTFormatTypeLGType( 3, "Excel", "en" );
        new MoTFormatTypeLGType( 3, "Excel", "fr" );

        new MoTFormatTypeLGType( -4, "External PDF", "en" );
        new MoTFormatTypeLGType( -4, "PDF Externe", "fr" );

        new MoTFormatTypeLGType( 4, "Hot Folder PDF", "en" );
        new MoTFormatTypeLGType( 4, "PDF Hot Folder", "fr" );

        new MoTFormatTypeLGType( 5, "Powerpoint", "en" );
        new MoTFormatTypeLGType( 5, "Powerpoint", "fr" );

        new MoTFormatTypeLGType( 6, "Word", "en" );
        new MoTFormatTypeLGType( 6, "Word", "fr" );

        new MoTFormatTypeLGType( 7, "HTML", "en" );
        new MoTFormatTypeLGType( 7, "HTML", "fr" );

        new MoTFormatTypeLGType( 9, "Enhanced Powerpoint", "en" );
        new MoTFormatTypeLGType( 9, "Enhanced Powerpoint", "fr" );

        new MoTFormatTypeLGType( 8, "Enhanced Excel", "en" );
        new MoTFormatTypeLGType( 8, "Enhanced Excel", "fr" );
    }

    /**
     * Package-private, so rows can be created only from within this package.
     */
    static class MoTFormatTypeLGType extends WritableManagedObject
    {
        /**
         * The arguments are id, name, then language code. Swapping the last two would put the name
         * into the 3-character language column.
         */
        public MoTFormatTypeLGType( Integer id, String name, String iso )
        {
            super( INSTANCE );
            set( ID, id );
            set( NAME, name );
            set( LANGUAGE_ISO_CODE, iso );

            builder.add( this );
        }
    }
}
