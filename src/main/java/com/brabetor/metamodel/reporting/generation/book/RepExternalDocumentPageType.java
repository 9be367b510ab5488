/*
 * Defines the metamodel object type for a page range of an external document, stored in
 * REP_EXTERNAL_DOCUMENT_PAGE. Each row links to its RepExternalDocument and holds a required
 * page-interval string of at most 255 characters. ID is the only key and is indexed, and
 * PAGE_INTERVAL is registered as the naming field.
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RepExternalDocumentPageType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepExternalDocumentPage").setTableName("REP_EXTERNAL_DOCUMENT_PAGE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // pk
    public static final IntegerField ID = FieldFactory.init(builder, "id", "EXTERNAL_DOCUMENT_PAGE_ID").setNullAllowed(false).asInteger();
    // fks
    public static final LinkField EXTERNAL_DOCUMENT_ID = FieldFactory.init(builder, "externalDocumentId", "EXTERNAL_DOCUMENT_ID").setNullAllowed(false).asLink(RepExternalDocumentType.INSTANCE);
    // attributes
    public static final StringField PAGE_INTERVAL = FieldFactory.init(builder, "pageInterval", "PAGE_INTERVAL").setNullAllowed(false).asString(255);

    static {
        //keys
        builder.addKey(ID);
        builder.createIndexFromPk();

        // The same PAGE_INTERVAL value is what RepBookPageType's stringifier returns for
        // external-document pages.
        TypeStringifiers.setNamingField(builder, PAGE_INTERVAL);
    }

}
