/*
 * Describes the GIPS_THRESHOLD_CHECK table: a percent value for each combination of composite,
 * treatment definition and period, made unique by index. The static block adds the key and
 * indexes, and it registers OnlyGipsPeriodFilter so that the period link only accepts
 * GIPS-eligible frequency rows. It also registers linked audit info that attributes each change to
 * the parent composite. Its override returns a fixed parent entity type id, and it takes the
 * composite id from the changed object or else reads it from the stored row.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.GipsFilterPeriodVisitor;

/**
 * Configuration of a threshold per composite, treatment definition and period.
 */
public class GipsThresholdCheckType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsThresholdCheck")
            .setTableName("GIPS_THRESHOLD_CHECK");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    /**
     * None of the three links or VALUE calls setNullAllowed.
     */
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_ID").asLink(TreatmentDefinitionType.INSTANCE);
    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    /**
     * Stored as a percent with DoubleFormat.PERCENT's default precision.
     */
    public static final DoubleField VALUE = FieldFactory.init(builder, "value", "VALUE").asDouble(DoubleFormat.PERCENT);


    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // At most one threshold per composite, treatment definition and period.
        builder.createIndexUnique("IDX_GIPS_THRESHOLD_CHECK").add(COMPOSITE_ID).add(TREATMENT_DEF_ID).add(PERIOD_ID);
        // Frequency rows offered for PERIOD_ID go through this filter.
        LinkFieldFilters.register(GipsThresholdCheckType.PERIOD_ID, new OnlyGipsPeriodFilter());
        //audit informations
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(GipsThresholdCheckType.COMPOSITE_ID) {

            // Answers according to which parent link field the audit asks about.
            @Override
            public Integer getParentLinkValue(Db db, Key key, ManagedObject modifiedMo, Field parentLinkField) {
                // Fixed parent entity type id 60 for every threshold row.
                if(AuditLinkedType.PARENT_ENTITY_TYPE_ID.equals(parentLinkField)){
                    return 60;
                } else if(AuditLinkedType.PARENT_ID.equals(parentLinkField)){
                    // Uses the composite from the changed object when it is present, which avoids
                    // a database read.
                    if(modifiedMo != null && modifiedMo.get(GipsThresholdCheckType.COMPOSITE_ID) != null){
                        return modifiedMo.get(GipsThresholdCheckType.COMPOSITE_ID);
                    }
                    // Otherwise it reads COMPOSITE_ID from the stored row that matches the key,
                    // using the key's own object type.
                    ObjectType auditedObjectType = key.getObjectType();
                    MoList entitiesMo = db.getQueryBuilder(auditedObjectType, Constraints.getConstraintFromKey(key))
                            .select(GipsThresholdCheckType.COMPOSITE_ID).getQuery().executeAsMoList();
                    modifiedMo = entitiesMo.getFirstOrNull();
                    // When no stored row matches, no parent id is returned.
                    if(modifiedMo == null){
                        return null;
                    } else {
                        return modifiedMo.get(GipsThresholdCheckType.COMPOSITE_ID);
                    }
                } else {
                    // Any other parent link field gives null.
                    return null;
                }
            }
        });
    }

    /**
     * Filter for defining possible period in order to define a threshold
     */
    public static class OnlyGipsPeriodFilter implements MoFilter {
        /**
         * Accepts a frequency row only if it passes two checks, in order.
         */
        @Override
        public boolean accept(ManagedObject frequencyMo) {
            // Rejects rows whose IS_PERIOD is FALSE or null, because Boolean.TRUE.equals(null) is
            // false.
            if(!Boolean.TRUE.equals(frequencyMo.get(TFrequencyType.IS_PERIOD))){
                return false;
            }
            // The visitor is built from the row and dispatched on its ID, and isAccepted is read
            // only after visit has run.
            GipsFilterPeriodVisitor gipsFilterPeriodVisitor = new GipsFilterPeriodVisitor(frequencyMo);
            TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), gipsFilterPeriodVisitor);
            return gipsFilterPeriodVisitor.isAccepted();
        }
    }
}
