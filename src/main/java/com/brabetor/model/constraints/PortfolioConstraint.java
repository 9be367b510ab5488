/*
 * Builds the portfolio visibility constraints for a user from the security flag of the user's tech
 * entity, and registers them on the portfolio type. Portfolio-based authorisation returns three
 * constraints: shared-entity portfolios, portfolios linked to the user through tech user data
 * rows, and gips composites of the user's entity. Group-based authorisation returns the
 * shared-entity constraint plus a join through user groups and group associations. Any other flag,
 * including null, falls back to the inherited getConstraint on the portfolio tech entity field.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Arrays;

public class PortfolioConstraint extends AbstractAdditionalConstraint {

    public Constraint[] getConstraints(final int userId, final Db conn) {
        Integer ttyId = getUserTechEntityId(userId, conn);
        Integer securityFlag = getSecurityFlagId(ttyId, conn);
        // In this branch, gips composites of the user's entity are admitted by their type alone,
        // with no per-user data link required.
        if (TechEntityType.PORTFOLIO_BASED_AUTHORISATION.equals(securityFlag)) {
            return new Constraint[] {
                Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
                Constraints.and(
                    Constraints.equal(TechUserDataType.DATA_ID, PortfolioType.ID),
                    Constraints.equal(TechUserDataType.TECH_USER_ID, userId),
                    Constraints.equal(TechUserDataType.DATA_TYPE_ID, 1)),
                Constraints.and(
                    Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                    Constraints.equal(PortfolioType.TECH_ENTITY_ID, ttyId))};
        } else if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            // Unlike the other group-based constraints, the association entity type test accepts
            // two type ids through Constraints.in rather than a single equality.
            return new Constraint[] {
                Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID), Constraints.and(
                    // constraints from user to portfolio authorization.
                    Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                    Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),

                    // keep only portfolios associated to user via user groups
                    Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),

                    // keep only groups in same entity as user
                    Constraints.equal(EntityGroupType.TECH_ENTITY_ID, ttyId),

                    // keep only group associations to portfolios
                    Constraints.in(EntityGroupAssocType.ENTITY_TYPE_ID, Arrays.asList(60, 1)),

                    // keep only portfolios in user groups
                    Constraints.equal(EntityGroupAssocType.ENTITY_ID, PortfolioType.ID),

                    // keep only portfolios belonging to user's tech_entity
                    Constraints.equal(PortfolioType.TECH_ENTITY_ID, ttyId)) };
        } else {
            // The inherited constraint is built from only the user id and the portfolio tech
            // entity field.
            return new Constraint[] { getConstraint(userId, PortfolioType.TECH_ENTITY_ID, conn) };
        }
    }

    public static void register() {
        PortfolioType.INSTANCE.registerAdditionalData(ID, new PortfolioConstraint());
    }
}
