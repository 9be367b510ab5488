/*
 * Defines the metamodel object type for a book document, stored in table REP_BOOK_DOCUMENT, with
 * an integer key, a rank, a link to its generation record, a link to a document type, and two
 * optional links to a template or an external document. Java runs static initializers in textual
 * order, so every field below is added to the shared builder before the static block runs. That
 * block makes ID the only key, indexes it, and registers a stringifier. The stringifier names a
 * document by following whichever optional link its TYPE value selects.
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

public class RepBookDocumentType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepBookDocument").setTableName("REP_BOOK_DOCUMENT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // pk
    public static final IntegerField ID = FieldFactory.init(builder, "id", "BOOK_DOCUMENT_ID").setNullAllowed(false).asInteger();
    /**
     * Non-null; a new document gets rank -1 until one is assigned.
     */
    public static final IntegerField RANK = FieldFactory.init(builder, "rank", "RANK").setNullAllowed(false).setDefaultValue(-1).asInteger();
    public static final LinkField BOOK_ID = FieldFactory.init(builder,"bookId","BOOK_ID").setNullAllowed(false).asLink(RepGenerationType.INSTANCE);
    /**
     * Defaults to UNDEFINED_DOCUMENT_TYPE_ID, which is -1. The stringifier below throws for that
     * value, so a document must be set to type 1 or 2 before it can be rendered as text.
     */
    public static final LinkField TYPE = FieldFactory.init(builder,"type","TYPE").setNullAllowed(false).setDefaultValue(TBookDocumentTypeType.UNDEFINED_DOCUMENT_TYPE_ID).asLink(TBookDocumentTypeType.INSTANCE);
    /**
     * Read by the stringifier only when TYPE is TEMPLATE_DOCUMENT_TYPE_ID (1); nullable because
     * external documents leave it empty.
     */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asLink(RepTemplateType.INSTANCE);
    /**
     * Read by the stringifier only when TYPE is EXTERNAL_DOCUMENT_TYPE_ID (2); nullable because
     * template documents leave it empty.
     */
    public static final LinkField EXTERNAL_DOCUMENT_ID = FieldFactory.init(builder, "externalDocumentId", "EXTERNAL_DOCUMENT_ID").setNullAllowed(true).asLink(RepExternalDocumentType.INSTANCE);



    static {
        //keys
        builder.addKey(ID);
        builder.createIndexFromPk();


        // Resolves links against the moSet passed in, so the linked template or external document
        // has to be present in that set.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                if (mo!=null) {
                    // TYPE 1 is shown as the NAME of the linked template, for example "Annual
                    // summary".
                    if (TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID == mo.get(TYPE)) {
                        ManagedObject templateMo = MoLinkUtils.findTargetMo(mo, TEMPLATE_ID, moSet);
                        return templateMo.get(RepTemplateType.NAME);
                    } else if (TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID == mo.get(TYPE)) {
                        ManagedObject externalDocumentMo = MoLinkUtils.findTargetMo(mo, EXTERNAL_DOCUMENT_ID, moSet);
                        return externalDocumentMo.get(RepExternalDocumentType.NAME);
                    } else {
                        // Any other TYPE, including the default -1, is rejected with a
                        // RuntimeException rather than given a name.
                        throw new RuntimeException("Invalid type for RepBookDocument !");
                    }
                } else {
                    // A null object renders as an empty string rather than failing.
                    return "";
                }
            }
        });

    }
}
