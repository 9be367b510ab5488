package com.brabetor.metamodel.reporting.generation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

/** This type contains the dependencies between intermediate document previously
 *  created in order to generate one fusion document.
 */
public class RepFusionAuditAssocType {
    /**
     * Each instance of this type is a row of REP_AUDIT_FUSION_ASSOC linking one fusion document to
     * one of its intermediate documents.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepFusionAuditAssoc").setTableName("REP_AUDIT_FUSION_ASSOC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FUSION_DOCUMENT_ID = FieldFactory.init(builder, "fusionDocumentId", "FUSION_DOCUMENT_ID")
            .setNullAllowed(false)
            .asLink(RepAuditDetailsType.INSTANCE);

    public static final LinkField INTERMEDIATE_DOCUMENT_ID = FieldFactory.init(builder, "intermediateDocumentId", "INTERMEDIATE_DOCUMENT_ID")
            .setNullAllowed(false)
            .asLink(RepAuditDetailsType.INSTANCE);

    /** Determines the order in which the intermediates are inserted in the fusion document */
    public static final IntegerField RANK = FieldFactory.init(builder, "rank", "RANK")
            .setNullAllowed(false)
            .setDefaultValue(1)
            .asInteger();

    static {
        // The key is the pair of both document links, so an intermediate can be attached to a
        // given fusion document only once; the rank does not take part in the key.
        builder.addKey(FUSION_DOCUMENT_ID).addKey(INTERMEDIATE_DOCUMENT_ID);
        // The index is built from the key, so it must come after both addKey calls.
        builder.createIndexFromPk();
    }
}
