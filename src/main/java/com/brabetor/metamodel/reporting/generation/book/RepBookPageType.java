/*
 * Defines the metamodel object type for one page of a book document, stored in REP_BOOK_PAGE. Each
 * page belongs to a RepBookDocument through BOOK_DOCUMENT_ID, carries a page type and a rank, and
 * has optional links to either a template page or an external document page. The static block
 * makes ID the only key, indexes it, and registers a stringifier. That stringifier picks which
 * optional link to follow by comparing TYPE with the ids held in TBookPageTypeType.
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
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;

public class RepBookPageType {


    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepBookPage").setTableName("REP_BOOK_PAGE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // pk
    public static final IntegerField ID = FieldFactory.init(builder, "id", "BOOK_PAGE_ID").setNullAllowed(false).asInteger();
    // fk
    public static final LinkField BOOK_DOCUMENT_ID = FieldFactory.init(builder, "bookDocumentId", "BOOK_DOCUMENT_ID").setNullAllowed(false).asLink(RepBookDocumentType.INSTANCE);
    /**
     * Defaults to UNDEFINED_PAGE_TYPE_ID (-1), which the stringifier rejects.
     */
    public static final LinkField TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(false).setDefaultValue(TBookPageTypeType.UNDEFINED_PAGE_TYPE_ID).asLink(TBookPageTypeType.INSTANCE);
    /**
     * Non-null; defaults to -1 until a rank is assigned.
     */
    public static final IntegerField RANK = FieldFactory.init(builder,"rank","RANK").setNullAllowed(false).setDefaultValue(-1).asInteger();
    /**
     * Used only when TYPE is TEMPLATE_PAGE_TYPE_ID (1). A null value is allowed and gets its own
     * text in the stringifier.
     */
    public static final LinkField TEMPLATE_PAGE_ID = FieldFactory.init(builder, "templatePageId", "TEMPLATE_PAGE_ID").setNullAllowed(true).asLink(RepTemplatePageType.INSTANCE);
    /**
     * Used only when TYPE is EXTERNAL_DOCUMENT_PAGE_TYPE_ID (2).
     */
    public static final LinkField EXTERNAL_DOCUMENT_PAGE_ID = FieldFactory.init(builder, "externalDocumentPageId", "EXTERNAL_DOCUMENT_PAGE_ID").setNullAllowed(true).asLink(RepExternalDocumentPageType.INSTANCE);

    static {
        //keys
        builder.addKey(ID);
        builder.createIndexFromPk();


        // Links are resolved against the moSet passed in, so targets must be present in that set.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject bookPageMo, ReadOnlyMoSet moSet) {
                if (bookPageMo!=null) {
                    // EXTERNAL
                    if (TBookPageTypeType.EXTERNAL_DOCUMENT_PAGE_TYPE_ID == bookPageMo.get(TYPE)) {
                        ManagedObject externalDocumentPageMo = MoLinkUtils.findTargetMo(bookPageMo, EXTERNAL_DOCUMENT_PAGE_ID,moSet);
                        return externalDocumentPageMo.get(RepExternalDocumentPageType.PAGE_INTERVAL);
                    }
                    // TEMPLATE
                    else if (TBookPageTypeType.TEMPLATE_PAGE_TYPE_ID== bookPageMo.get(TYPE)) {
                        ManagedObject templatePageMo = MoLinkUtils.findTargetMo(bookPageMo, TEMPLATE_PAGE_ID,moSet);
                        // For a template page, a missing link is not an error. It renders as the
                        // fixed text "ALL PAGES !!!!!!" instead of a page name.
                        return (templatePageMo==null) ? "ALL PAGES !!!!!!" : templatePageMo.get(RepTemplatePageType.NAME);
                    }
                    else {
                        // Any other TYPE, including the default -1, throws.
                        throw new RuntimeException("Invalid Type for RepBookPage !");
                    }

                } else {
                    return "";
                }
            }
        });
    }
}
