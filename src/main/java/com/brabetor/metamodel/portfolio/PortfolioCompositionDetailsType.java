/*
 * Defines the plain composition-details object type, one row per share within a portfolio
 * composition. Its static block makes all four fields the primary key and indexes that key. It
 * also registers CompositionDetails under PortfolioCompositionDetails.ID and a default audit info.
 * The parent, child and begin-date columns carry the same names as the composition table.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;

import java.io.Serializable;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class PortfolioCompositionDetailsType {

    /**
     * Every field below is created through this builder, so the static field order matters: the
     * builder must exist before them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioCompositionDetails").setTableName("ATTR_PTF_COMPO_DTAILS");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PARENT_PTF_ID = init(builder, "parentPtfId", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final LinkField CHILD_PTF_ID = FieldFactory.init(builder, "childPtfId", "ATPTF_CMP_ID")
            .asLink(PortfolioType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "CMPO_BEGIN_DATE").setNullAllowed(false)
            .asDate();
    public static final LinkField SHARE_ID = init(builder, "shareId", "SHARE_ID")
            .asLink(PortfolioShareClassType.INSTANCE);

    static {

        // All four fields form the key, so one composition (parent, child, begin date) can hold
        // one details row per share.
        builder.addKey(PARENT_PTF_ID);
        builder.addKey(CHILD_PTF_ID);
        builder.addKey(BEGIN_DATE);
        builder.addKey(SHARE_ID);

        builder.createIndexFromPk();

        // This registration lets PortfolioCompositionDetails.Utils reach these field constants
        // through the object type alone.
        INSTANCE.registerAdditionalData(PortfolioCompositionDetails.ID, new CompositionDetails());
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
    }

    /**
     * Stateless adapter that only hands back this type's static field constants.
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
