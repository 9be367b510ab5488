/*
 * Defines the TFormatType typology on T_FORMAT_TYPE with integer id, name and an editable flag,
 * and seeds eleven rows, including undefined (-1) and external PDF (-4). Names get translations
 * from TFormatTypeLgType through a post-init callback. Callers branch on a format type id through
 * visit, which maps each known id to one method of TFormatTypeVisitor and throws for any other id.
 * safeVisit wraps visit and swallows its exceptions. isPdf runs a fresh IsPdfVisitor through
 * safeVisit and reads back a boolean.
 */
package com.brabetor.metamodel.reporting.format;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Arrays;
import java.util.List;

public class TFormatTypeType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "TFormatType" ).setTableName( "T_FORMAT_TYPE" )
        .setAsTypology()
        .setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init( builder, "id", "FORMAT_TYPE_ID" ).setNullAllowed( false ).asInteger();

    public static final StringField NAME = FieldFactory.init( builder, "name", "FORMAT_TYPE_NAME" ).setNullAllowed( false ).asString( 255 );

    /**
     * Non-null, and every seeded row passes an explicit value: true for expert PDF, Powerpoint,
     * Word, HTML and hot folder PDF, false for the other six.
     */
    public static final BooleanField IS_EDITABLE = FieldFactory.init( builder, "isEditable", "IS_EDITABLE" ).setNullAllowed( false ).asBoolean();

    static
    {
        builder.addKey( ID );
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField( builder, NAME );
        FunctionalKeyUtils.registerFunctionalKey( INSTANCE, NAME );

        // The callback is only handed to the builder here; its body, which reaches
        // TFormatTypeLgType, whose ID links back to this class's INSTANCE, runs whenever the
        // builder calls complete.
        builder.postInit( new ObjectType.CompleteInit()
        {

            public void complete()
            {
                builder.createLg( TFormatTypeLgType.INSTANCE ).translateName( TFormatTypeLgType.NAME );
            }
        } );
    }

    /**
     * Each id constant below is also a case label in visit. The ids must therefore stay distinct
     * int compile-time constants, or the switch will not compile.
     */
    public static final int UNDEFINED_TYPE_ID = -1;

    public static final int STANDARD_PDF_TYPE_ID = 1;
    public static final int EXPERT_PDF_TYPE_ID = 2;
    public static final int XLS_TYPE_ID = 3;
    public static final int HOT_FOLDER_PDF_ID = 4;
    public static final int POWERPOINT_ID = 5;
    public static final int WORD_ID = 6;
    public static final int HTML_ID = 7;
    public static final int EXTERNAL_PDF_TYPE_ID = -4;

    /**
     * Both enhanced ids appear in BIRT_SUPPORTED_FORMATS, a fixed-size Arrays.asList list of boxed
     * Integers. contains(8) works through autoboxing, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final int ENHANCED_XLS_ID = 8;
    public static final int ENHANCED_POWERPOINT_ID = 9;

    /**
     * BIRT Library compatible format
     */
    public static final List BIRT_SUPPORTED_FORMATS = Arrays.asList( new Integer[] { STANDARD_PDF_TYPE_ID, XLS_TYPE_ID, HTML_ID, POWERPOINT_ID, WORD_ID, ENHANCED_POWERPOINT_ID,
        ENHANCED_XLS_ID } );

    /**
     * These rows are built after the fields and static block above, in textual order. Each
     * constructor adds its row to builder.
     */
    public static final MoTFormatTypeType MO_UNDEFINED = new MoTFormatTypeType( UNDEFINED_TYPE_ID, "-", Boolean.FALSE );
    public static final MoTFormatTypeType MO_STANDARD_PDF = new MoTFormatTypeType( STANDARD_PDF_TYPE_ID, "Standard PDF", Boolean.FALSE );
    public static final MoTFormatTypeType MO_EXPERT_PDF = new MoTFormatTypeType( EXPERT_PDF_TYPE_ID, "Expert PDF", Boolean.TRUE );
    public static final MoTFormatTypeType MO_XLS = new MoTFormatTypeType( XLS_TYPE_ID, "Excel", Boolean.FALSE );
    public static final MoTFormatTypeType MO_EXTERNAL_PDF = new MoTFormatTypeType( EXTERNAL_PDF_TYPE_ID, "External PDF", Boolean.FALSE );
    public static final MoTFormatTypeType MO_POWERPOINT = new MoTFormatTypeType( POWERPOINT_ID, "Powerpoint", Boolean.TRUE );
    public static final MoTFormatTypeType MO_WORD = new MoTFormatTypeType( WORD_ID, "Word", Boolean.TRUE );
    public static final MoTFormatTypeType MO_HTML = new MoTFormatTypeType( HTML_ID, "HTML", Boolean.TRUE );
    public static final MoTFormatTypeType MO_ENHANCED_XLS = new MoTFormatTypeType( ENHANCED_XLS_ID, "Enhanced (Binary) Excel", Boolean.FALSE );
    public static final MoTFormatTypeType MO_ENHANCED_POWERPOINT = new MoTFormatTypeType( ENHANCED_POWERPOINT_ID, "Enhanced (Binary) Powerpoint", Boolean.FALSE );

    static
    {
        // registered with the builder only, no public constant
        new MoTFormatTypeType( HOT_FOLDER_PDF_ID, "Hot Folder PDF", Boolean.TRUE );
    }

    public static class MoTFormatTypeType extends WritableManagedObject
    {
        public MoTFormatTypeType( Integer id, String name, Boolean isEditable )
        {
            super( INSTANCE );
            set( ID, id );
            set( NAME, name );
            set( IS_EDITABLE, isEditable );

            builder.add( this );
        }

        public Integer getId()
        {
            return get( ID );
        }
    }

    /**
     * Uses a new visitor on every call, so no state leaks between calls. For example, isPdf(4)
     * reaches visitHotFolderPdf and returns true, isPdf(8) returns false, and isPdf(42) makes
     * visit throw, which safeVisit swallows, leaving the default false.
     */
    public static boolean isPdf( int formatTypeId )
    {
        final IsPdfVisitor isPdfVisitor = new IsPdfVisitor();
        safeVisit( isPdfVisitor, formatTypeId );
        return isPdfVisitor.isPDF();
    }

    /**
     * Catching Exception also covers the RuntimeException that visit throws for an unknown id. Any
     * state the visitor set before an exception is thrown is kept.
     */
    public static void safeVisit( TFormatTypeVisitor formatTypeVisitor, int formatTypeId )
    {
        try
        {
            visit( formatTypeVisitor, formatTypeId );
        }
        catch( Exception e )
        {
            // unknown types and visitor failures are ignored
        }
    }

    /**
     * For each of the eleven known ids, exactly one visitor method is called, with -1 going to
     * visitUndefined. Exceptions thrown by that method propagate to the caller.
     */
    public static void visit( TFormatTypeVisitor formatTypeVisitor, int formatTypeId )
        throws Exception
    {
        switch( formatTypeId )
        {
            case STANDARD_PDF_TYPE_ID:
                formatTypeVisitor.visitStandardPdf();
                break;

            case EXPERT_PDF_TYPE_ID:
                formatTypeVisitor.visitExpertPdf();
                break;

            case XLS_TYPE_ID:
                formatTypeVisitor.visitExcel();
                break;

            case EXTERNAL_PDF_TYPE_ID:
                formatTypeVisitor.visitExternalPdf();
                break;

            case POWERPOINT_ID:
                formatTypeVisitor.visitPowerpoint();
                break;

            case WORD_ID:
                formatTypeVisitor.visitWord();
                break;

            case HTML_ID:
                formatTypeVisitor.visitHtml();
                break;

            case HOT_FOLDER_PDF_ID:
                formatTypeVisitor.visitHotFolderPdf();
                break;

            case ENHANCED_POWERPOINT_ID:
                formatTypeVisitor.visitEnhancedPowerpoint();
                break;

            case ENHANCED_XLS_ID:
                formatTypeVisitor.visitEnhancedExcel();
                break;

            case UNDEFINED_TYPE_ID:
                formatTypeVisitor.visitUndefined();
                break;

            // An unknown id, such as 10, throws before any visitor method is called, so the
            // visitor is left untouched.
            default:
                throw new RuntimeException( "Unknown format type (id) : " + formatTypeId );
        }
    }

    /**
     * Adding a format type means adding a method here and a case in visit, and implementing the
     * method in NULL and IsPdfVisitor. visitUndefined alone declares no checked exception, so
     * implementations cannot throw one from it.
     */
    public interface TFormatTypeVisitor
    {
        void visitUndefined();

        void visitStandardPdf() throws Exception;

        void visitExpertPdf() throws Exception;

        void visitExcel() throws Exception;

        void visitExternalPdf() throws Exception;

        void visitHotFolderPdf() throws Exception;

        void visitPowerpoint() throws Exception;

        void visitWord() throws Exception;

        void visitHtml() throws Exception;

        void visitEnhancedPowerpoint() throws Exception;

        void visitEnhancedExcel() throws Exception;

        /**
         * Every method of this instance does nothing, so visit(NULL, id) acts only as an id check:
         * it returns for the eleven known ids and throws for any other.
         */
        public static TFormatTypeVisitor NULL = new TFormatTypeVisitor()
        {
            public void visitUndefined()
            {
            }

            public void visitStandardPdf() throws Exception
            {
            }

            public void visitExpertPdf() throws Exception
            {
            }

            public void visitExcel() throws Exception
            {
            }

            public void visitExternalPdf() throws Exception
            {
            }

            public void visitHotFolderPdf() throws Exception
            {
            }

            public void visitPowerpoint() throws Exception
            {
            }

            public void visitWord() throws Exception
            {
            }

            public void visitHtml() throws Exception
            {
            }

            public void visitEnhancedPowerpoint() throws Exception
            {
            }

            public void visitEnhancedExcel() throws Exception
            {
            }
        };
    }

    /**
     * Each method assigns isPDF outright, so the result depends only on the last type visited. It
     * is true for ids 1, 2, -4 and 4.
     */
    private static class IsPdfVisitor
        implements TFormatTypeVisitor
    {
        /**
         * Starts false, so an unknown id, which throws before any visit method runs, reads as not
         * PDF.
         */
        boolean isPDF = false;

        public void visitUndefined()
        {
            isPDF = false;
        }

        public void visitStandardPdf()
            throws Exception
        {
            isPDF = true;
        }

        public void visitExpertPdf()
            throws Exception
        {
            isPDF = true;
        }

        public void visitExcel()
            throws Exception
        {
            isPDF = false;
        }

        public void visitExternalPdf()
            throws Exception
        {
            isPDF = true;
        }

        public void visitHotFolderPdf()
            throws Exception
        {
            isPDF = true;
        }

        public void visitPowerpoint()
            throws Exception
        {
            isPDF = false;
        }

        public void visitWord()
            throws Exception
        {
            isPDF = false;
        }

        public void visitHtml()
            throws Exception
        {
            isPDF = false;
        }

        public void visitEnhancedPowerpoint()
            throws Exception
        {
            isPDF = false;
        }

        public void visitEnhancedExcel()
            throws Exception
        {
            isPDF = false;
        }

        public boolean isPDF()
        {
            return isPDF;
        }
    }
}
