/*
 * Defines template visibility for users outside the secured entity: a template is visible when its
 * reporting group has the user as a member, or when it is the shared group. The two conditions are
 * returned as separate constraints. They are also exposed as id subqueries, which the audit,
 * audit-detail and generation constraints reuse.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.reporting.group.ReportingUserType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class RepTemplateConstraint extends AbstractAdditionalConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            // Secured-entity users receive a single null entry instead of the two constraints.
            return new Constraint[] {null};
        }
        return new Constraint[] {getUserGroupTemplateConstraint(userId), getSharedTemplateConstraint()};
    }

    /**
     * Joins the template's reporting group to ReportingUser rows for this user. A template in
     * several matching rows can therefore be matched more than once.
     */
    static Constraint getUserGroupTemplateConstraint(int userId) {
        return Constraints.and(
                Constraints.equal(RepTemplateType.REPORTING_GROUP_ID, ReportingUserType.REPORTING_GROUP_ID),
                Constraints.equal(ReportingUserType.USER_ID, userId));
    }

    static Constraint getSharedTemplateConstraint() {
        return Constraints.equal(RepTemplateType.REPORTING_GROUP_ID, SecurityGroupUtils.SHARED_GROUP_ID);
    }

    public static void register() {
        RepTemplateType.INSTANCE.registerAdditionalData(ID, new RepTemplateConstraint());
    }

    /**
     * Ids of templates in the user's reporting groups, for use in notIn checks elsewhere.
     */
    public static SubQuery getVisibleGroupedTemplateIds(int userId, Db db) {
        return db
                .getQueryBuilder(RepTemplateType.INSTANCE, getUserGroupTemplateConstraint(userId))
                .select(RepTemplateType.ID)
                .getSubQuery(true);
    }

    /**
     * Ids of templates in the shared group. These do not depend on the user.
     */
    public static SubQuery getVisibleSharedTemplateIds(Db db) {
        return db
                .getQueryBuilder(RepTemplateType.INSTANCE, getSharedTemplateConstraint())
                .select(RepTemplateType.ID)
                .getSubQuery(true);
    }

}
