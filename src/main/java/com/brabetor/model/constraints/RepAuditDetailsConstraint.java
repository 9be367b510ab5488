/*
 * Limits which audit detail rows a user can query, for users outside the secured entity. Forbidden
 * audits are found the same way as in RepAuditConstraint, and every detail belonging to one of
 * them is hidden.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.tech.TechEntityType;

public class RepAuditDetailsConstraint extends AbstractAdditionalConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            // Secured-entity users receive a single null entry instead of a built constraint.
            return new Constraint[] {null};
        }
        return new Constraint[] {getAuditDetailsConstraint(userId, db)};
    }

    private Constraint getAuditDetailsConstraint(int userId, Db db) {
        SubQuery visibleGroupedTemplates = RepTemplateConstraint.getVisibleGroupedTemplateIds(userId, db);
        SubQuery sharedTemplates = RepTemplateConstraint.getVisibleSharedTemplateIds(db);

        SubQuery forbiddenAuditIds = db
                .getQueryBuilder(RepAuditDetailsType.INSTANCE, Constraints.and(
                        Constraints.isNotNull(RepAuditDetailsType.TEMPLATE_ID),
                        Constraints.notIn(RepAuditDetailsType.TEMPLATE_ID, visibleGroupedTemplates),
                        Constraints.notIn(RepAuditDetailsType.TEMPLATE_ID, sharedTemplates)))
                .select(RepAuditDetailsType.AUDIT_ID)
                .getSubQuery(false);

        // Filters on AUDIT_ID, not on the row's own template. A detail with no template, or with a
        // visible one, is still hidden when another detail of the same audit is forbidden.
        return Constraints.notIn(RepAuditDetailsType.AUDIT_ID, forbiddenAuditIds);
    }

    public static void register() {
        RepAuditDetailsType.INSTANCE.registerAdditionalData(ID, new RepAuditDetailsConstraint());
    }

}
