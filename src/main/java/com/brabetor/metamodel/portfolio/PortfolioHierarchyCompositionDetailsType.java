/*
 * Defines the hierarchy composition-details object type, the per-share counterpart of the
 * hierarchy composition. It has the same four fields as the plain details type but stores them in
 * a separate table with different column names. The static block keys on all four fields and adds
 * a second index on the parent. It registers a hierarchy audit info and the details accessor, and
 * places this type after the hierarchy composition type in the type ordering.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.AdditionalObjectTypeOrder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.portfolio.audit.PortfolioHierarchyCompositionAuditInfo;

import java.io.Serializable;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class PortfolioHierarchyCompositionDetailsType {

    /**
     * The builder has to be created before the field constants that are built on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioHierarchyCompositionDetails").setTableName("PTF_HIERARCHY_COMPO_DTAILS");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The parent and child columns differ from the plain details table, which uses ATPTF_ID and
     * ATPTF_CMP_ID; code that reaches the fields through getAdditionalData stays unaffected.
     */
    public static final LinkField PARENT_PTF_ID = init(builder, "parentPtfId", "PTF_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final LinkField CHILD_PTF_ID = FieldFactory.init(builder, "childPtfId", "CHILD_PTF_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "CMPO_BEGIN_DATE").setNullAllowed(false)
            .asDate();
    public static final LinkField SHARE_ID = init(builder, "shareId", "SHARE_ID")
            .asLink(PortfolioShareClassType.INSTANCE);

    static {

        // All four fields together form the key, so each share gets its own row for a given
        // parent, child and begin date.
        builder.addKey(PARENT_PTF_ID);
        builder.addKey(CHILD_PTF_ID);
        builder.addKey(BEGIN_DATE);
        builder.addKey(SHARE_ID);

        builder.createIndexFromPk();

        // A separate index on the parent alone serves queries that filter by parent, such as the
        // Utils lookup, which matches parent first.
        builder.createIndex("IDX_PCD_PTF").add(PARENT_PTF_ID);

        // The audit info receives only parent, child and begin date, so audit entries are grouped
        // by composition rather than by share.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new PortfolioHierarchyCompositionAuditInfo(PARENT_PTF_ID, CHILD_PTF_ID, BEGIN_DATE));
        INSTANCE.registerAdditionalData(PortfolioCompositionDetails.ID, new CompositionDetails());
        // This type is ordered after the hierarchy composition type, on which its rows depend.
        AdditionalObjectTypeOrder.shouldBeAfter(INSTANCE, PortfolioHierarchyCompositionType.INSTANCE);
    }

    /**
     * Returns this type's constants, so that Utils can handle hierarchy details the same way as
     * plain ones.
     */
    private static class CompositionDetails implements PortfolioCompositionDetails, Serializable {

        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        @Override
        public LinkField getParentPtfId() {
            return PARENT_PTF_ID;
        }

        @Override
        public LinkField getChildPtfId() {
            return CHILD_PTF_ID;
        }

        @Override
        public DateField getBeginDate() {
            return BEGIN_DATE;
        }

        @Override
        public LinkField getShareId() {
            return SHARE_ID;
        }
    }

}
