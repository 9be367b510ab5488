/*
 * Limits which report audits a user can query, for users outside the secured entity. An audit is
 * hidden when any of its detail rows points at a template that is neither in one of the user's
 * reporting groups nor shared.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.tech.TechEntityType;

public class RepAuditConstraint extends AbstractAdditionalConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            // Secured-entity users receive a single null entry instead of a built constraint.
            return new Constraint[] {null};
        }
        return new Constraint[] {getAuditConstraint(userId, db)};
    }

    private Constraint getAuditConstraint(int userId, Db db) {
        SubQuery visibleGroupedTemplates = RepTemplateConstraint.getVisibleGroupedTemplateIds(userId, db);
        SubQuery sharedTemplates = RepTemplateConstraint.getVisibleSharedTemplateIds(db);

        // Selects the audit ids of detail rows whose template is set but is absent from both
        // visible-template subqueries. Details without a template never make an audit forbidden.
        SubQuery forbiddenAuditIds = db
                .getQueryBuilder(RepAuditDetailsType.INSTANCE, Constraints.and(
                        Constraints.isNotNull(RepAuditDetailsType.TEMPLATE_ID),
                        Constraints.notIn(RepAuditDetailsType.TEMPLATE_ID, visibleGroupedTemplates),
                        Constraints.notIn(RepAuditDetailsType.TEMPLATE_ID, sharedTemplates)))
                .select(RepAuditDetailsType.AUDIT_ID)
                .getSubQuery(true);

        // Example: audit 5 has details with templates T1 (visible) and T9 (not visible). The T9
        // row puts 5 in the forbidden set, so the whole audit is excluded.
        return Constraints.notIn(RepAuditType.ID, forbiddenAuditIds);
    }

    public static void register() {
        RepAuditType.INSTANCE.registerAdditionalData(ID, new RepAuditConstraint());
    }

}
