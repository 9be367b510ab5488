/*
 * Defines the system typology T_BOOK_PAGE_TYPE, which lists the kinds of book page, and seeds its
 * fixed rows when the class initializes. Ids -1, 1 and 2 are held in public int fields assigned in
 * the static block. RepBookPageType compares its TYPE link against these ids to choose between a
 * template page and an external document page. Each MoTBookPageTypeType instance registers itself
 * with the builder when constructed.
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

public class TBookPageTypeType {

    /**
     * Typology and system type, so its rows come from the instances seeded below.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TBookPageType").setTableName("T_BOOK_PAGE_TYPE").setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "BOOK_PAGE_TYPE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    //Types ID
    public static int UNDEFINED_PAGE_TYPE_ID;
    /**
     * Plain statics assigned in the static block. Reading one from another class first initializes
     * this class, so the reader sees the assigned value.
     */
    public static int TEMPLATE_PAGE_TYPE_ID;
    public static int EXTERNAL_DOCUMENT_PAGE_TYPE_ID;

    /**
     * Gives direct access to the seeded template and external rows; the undefined row is not kept
     * in a field.
     */
    public static final MoTBookPageTypeType MO_TEMPLATE_PAGE_TYPE;
    public static final MoTBookPageTypeType MO_EXTERNAL_DOCUMENT_PAGE;

    static
    {
        // PK
        builder.addKey(ID);
        builder.createIndexFromPk();

        // naming field
        TypeStringifiers.setNamingField(builder, NAME);

        // NAME is the functional key, so the seeded names "TEMPLATE_PAGE_TYPE",
        // "EXTERNAL_DOCUMENT_PAGE" and "-" must stay distinct.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        //Type
        UNDEFINED_PAGE_TYPE_ID = -1;
        // 1 selects TEMPLATE_PAGE_ID and 2 selects EXTERNAL_DOCUMENT_PAGE_ID in RepBookPageType's
        // stringifier, while -1 is the default there.
        TEMPLATE_PAGE_TYPE_ID=1;
        EXTERNAL_DOCUMENT_PAGE_TYPE_ID=2;

        //Values
        MO_TEMPLATE_PAGE_TYPE = new MoTBookPageTypeType(TEMPLATE_PAGE_TYPE_ID, "TEMPLATE_PAGE_TYPE");
        // These rows are added before the undefined row, the reverse of the order used in
        // TBookDocumentTypeType.
        MO_EXTERNAL_DOCUMENT_PAGE = new MoTBookPageTypeType(EXTERNAL_DOCUMENT_PAGE_TYPE_ID, "EXTERNAL_DOCUMENT_PAGE");
        // No types
        new MoTBookPageTypeType(UNDEFINED_PAGE_TYPE_ID, "-");

    }



    public static class MoTBookPageTypeType extends WritableManagedObject {
        public MoTBookPageTypeType(Integer id, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);

            // Adding in the constructor means every instance created becomes a row of this type.
            builder.add(this);
        }
    }

}
