/*
 * Defines the system typology T_BOOK_DOCUMENT_TYPE, which lists the kinds of book document, and
 * seeds its fixed rows when the class initializes. The ids -1, 1 and 2 are held in public int
 * fields assigned in the static block. RepBookDocumentType compares its TYPE link against these
 * ids to choose between a template and an external document. Rows are built as
 * MoTBookDocumentTypeType instances, and each instance registers itself with the builder in its
 * constructor.
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TBookDocumentTypeType {

    /**
     * Marked both as a typology and as a system type. Its rows come only from the instances seeded
     * below.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TBookDocumentType").setTableName("T_BOOK_DOCUMENT_TYPE").setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "BOOK_DOCUMENT_TYPE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    //Types ID
    public static int UNDEFINED_DOCUMENT_TYPE_ID;
    /**
     * These are plain statics, not compile-time constants. Reading one from another class first
     * initializes this class, which assigns the values.
     */
    public static int TEMPLATE_DOCUMENT_TYPE_ID;
    public static int EXTERNAL_DOCUMENT_TYPE_ID;

    /**
     * Exposes the seeded template and external rows. The undefined row is created without being
     * kept in a field.
     */
    public static final MoTBookDocumentTypeType MO_TEMPLATE_DOCUMENT_TYPE;
    public static final MoTBookDocumentTypeType MO_EXTERNAL_DOCUMENT_TYPE;
    static
    {
        // PK
        builder.addKey(ID);
        builder.createIndexFromPk();

        // naming field
        TypeStringifiers.setNamingField(builder, NAME);

        // NAME is the functional key, so the three seeded names "-", "TEMPLATE_DOCUMENT_TYPE" and
        // "EXTERNAL_DOCUMENT_TYPE" must stay distinct.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        //Type
        UNDEFINED_DOCUMENT_TYPE_ID = -1;
        // 1 selects TEMPLATE_ID and 2 selects EXTERNAL_DOCUMENT_ID in RepBookDocumentType's
        // stringifier, while -1 is the default there.
        TEMPLATE_DOCUMENT_TYPE_ID=1;
        EXTERNAL_DOCUMENT_TYPE_ID=2;

        //Values
        // No types
        new MoTBookDocumentTypeType(UNDEFINED_DOCUMENT_TYPE_ID, "-");

        // Each constructor call adds the row to the builder, so these assignments both register
        // the rows and publish them.
        MO_TEMPLATE_DOCUMENT_TYPE = new MoTBookDocumentTypeType(TEMPLATE_DOCUMENT_TYPE_ID, "TEMPLATE_DOCUMENT_TYPE");
        MO_EXTERNAL_DOCUMENT_TYPE = new MoTBookDocumentTypeType(EXTERNAL_DOCUMENT_TYPE_ID, "EXTERNAL_DOCUMENT_TYPE");

    }



    public static class MoTBookDocumentTypeType extends WritableManagedObject {
        public MoTBookDocumentTypeType(Integer id, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);

            // Registration happens inside the constructor, so every instance created becomes a row
            // of this type.
            builder.add(this);
        }
    }
}
