/*
 * Defines the RepFormat object type on table REP_FORMAT: a report format with an integer key, a
 * required name used as naming field and functional key, a link to a TFormatTypeType row, optional
 * description, virtual-printer and hot-folder path fields, and a non-null IS_DEFAULT flag. Eight
 * rows are seeded as MoRepFormatType instances. Each constructor copies the id of a
 * TFormatTypeType row into FORMAT_TYPE_ID and adds itself to the shared builder. Seven of these
 * rows also get public constants.
 */
package com.brabetor.metamodel.reporting.format;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RepFormatType
{
    /**
     * Unlike TFormatTypeType, this type is not marked as typology or system.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "RepFormat" )
        .setTableName( "REP_FORMAT" );
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "FORMAT_ID" ).setNullAllowed( false ).asInteger();
    public static final StringField NAME = FieldFactory.init( builder, "name", "FORMAT_NAME" ).setNullAllowed( false ).asString( 255 );

    /**
     * Seeded rows leave this field and the other virtual-printer and hot-folder fields unset,
     * because the constructor never assigns them.
     */
    public static final StringField VIRTUAL_PRINTER_NAME = FieldFactory.init( builder, "virtualprinterName", "FORMAT_VIRTUAL_PRINTER_NAME" ).asString( 255 );
    public static final StringField VIRTUAL_PRINTER_PATH = FieldFactory.init( builder, "virtualprinterPath", "FORMAT_VIRTUAL_PRINTER_PATH" ).asText();

    /**
     * Stores the integer id of a TFormatTypeType row, not the row object; the constructor reads
     * that id off the row it is given.
     */
    public static final LinkField FORMAT_TYPE_ID = FieldFactory.init( builder, "formatTypeId", "FORMAT_TYPE_ID" ).asLink( TFormatTypeType.INSTANCE );
    public static final StringField DESCRIPTION = FieldFactory.init( builder, "description", "DESCRIPTION" ).asText();
    public static final StringField HF_INPUT_PATH = FieldFactory.init( builder, "inputPath", "HF_INPUT_PATH" ).asText();
    public static final StringField HF_OUTPUT_PATH = FieldFactory.init( builder, "outputPath", "HF_OUTPUT_PATH" ).asText();

    /**
     * The constructor never sets this flag, so every seeded row relies on the declared default of
     * false.
     */
    public static final BooleanField IS_DEFAULT = FieldFactory.init( builder, "isDefault", "IS_DEFAULT" ).setNullAllowed( false ).setDefaultValue( Boolean.FALSE ).asBoolean();

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField( builder, NAME );
        FunctionalKeyUtils.registerFunctionalKey( INSTANCE, NAME );
    }

    /**
     * These plain int constants are compile-time constants, so they are inlined and do not depend
     * on field order. Each format id equals the id of its linked format type (1, 3, 5, 6, 7, 8, 9,
     * -4), but the two values live in separate columns. No seeded format links to type 2 or type
     * 4.
     */
    public static final int STANDARD_PDF_FORMAT_ID = 1;
    public static final int XLS_FORMAT_ID = 3;
    public static final int POWERPOINT_FORMAT_ID = 5;
    public static final int WORD_FORMAT_ID = 6;
    public static final int HTML_FORMAT_ID = 7;
    public static final int ENHANCED_XLS_FORMAT_ID = 8;
    public static final int ENHANCED_POWERPOINT_FORMAT_ID = 9;
    public static final int EXTERNAL_PDF_FORMAT_ID = -4;

    /**
     * Reading TFormatTypeType.MO_STANDARD_PDF makes Java initialize TFormatTypeType first, so the
     * linked row exists before its id is copied.
     */
    public static final MoRepFormatType MO_STANDARD_PDF = new MoRepFormatType( STANDARD_PDF_FORMAT_ID, "Standard PDF", TFormatTypeType.MO_STANDARD_PDF );
    public static final MoRepFormatType MO_XLS = new MoRepFormatType( XLS_FORMAT_ID, "Excel", TFormatTypeType.MO_XLS );
    public static final MoRepFormatType MO_EXTERNAL_PDF = new MoRepFormatType( EXTERNAL_PDF_FORMAT_ID, "External PDF", TFormatTypeType.MO_EXTERNAL_PDF );
    public static final MoRepFormatType MO_POWERPOINT = new MoRepFormatType( POWERPOINT_FORMAT_ID, "Powerpoint", TFormatTypeType.MO_POWERPOINT );
    public static final MoRepFormatType MO_WORD = new MoRepFormatType( WORD_FORMAT_ID, "Word", TFormatTypeType.MO_WORD );
    public static final MoRepFormatType MO_HTML = new MoRepFormatType( HTML_FORMAT_ID, "HTML", TFormatTypeType.MO_HTML );
    public static final MoRepFormatType MO_ENHANCED_XLS = new MoRepFormatType( ENHANCED_XLS_FORMAT_ID, "Enhanced Excel", TFormatTypeType.MO_ENHANCED_XLS );

    /**
     * Runs after the MO_ fields above, because static initializers run in textual order, so the
     * Enhanced Powerpoint row is added to builder after the other seven.
     */
    static
    {
        // registered with the builder only, no public constant
        new MoRepFormatType( ENHANCED_POWERPOINT_FORMAT_ID, "Enhanced Powerpoint", TFormatTypeType.MO_ENHANCED_POWERPOINT );
    }

    public static class MoRepFormatType extends WritableManagedObject
    {
        /**
         * moFormatType must not be null, or reading its id throws a NullPointerException. For
         * example, passing TFormatTypeType.MO_XLS stores 3 in FORMAT_TYPE_ID.
         */
        public MoRepFormatType( Integer id, String name, ManagedObject moFormatType )
        {
            super( INSTANCE );
            set( ID, id );
            set( NAME, name );
            set( FORMAT_TYPE_ID, moFormatType.get( TFormatTypeType.ID ) );

            builder.add( this );
        }

        public Integer getId()
        {
            return get( ID );
        }
    }
}
