/*
 * Builds the access filter on ATTR instruments for one user. getConstraints looks up the user's
 * tech entity and that entity's security flag, then picks a set of conditions: none for the
 * secured entity, else instruments without an OTC portfolio plus those whose portfolio the user
 * may see by entity, by group membership or by per-user data. Each condition joins
 * ATTRInstrumentType to ATTRInstrRefType on their ids.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.HashSet;
import java.util.Set;

/**
 * Constraint to limit the access to ATTR instruments.
 */
public class ATTRInstrumentConstraint extends AbstractAdditionalConstraint {

    public Constraint[] getConstraints(int userId, Db db) {
        // Both lookups run before any branch, so the flag is queried even for the secured entity.
        Integer ttyId = getUserTechEntityId(userId, db);
        Integer securityFlag = getSecurityFlagId(ttyId, db);
        // Returns a single null element instead of a condition.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            return new Constraint[] {
                null
            };
        } else if (TechEntityType.ENTITY_BASED_AUTHORISATION.equals(securityFlag)) {
            return getAttrInstrumentsForEntityBasedAuthorisation(ttyId);
        } else if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            return getAttrInstrumentsForGroupBasedAuthorisation(userId, ttyId);
        } else {
            // Any other flag, null included since equals on the constant is false for null, falls
            // through to the per-user portfolio rule.
            return getAttrInstrumentsForRestrictedPortfolios(userId);
        }
    }

    /**
     * Attaches an instance to the ATTR instrument type under the ID key.
     */
    public static void register() {
        ATTRInstrumentType.INSTANCE.registerAdditionalData(ID, new ATTRInstrumentConstraint());
    }

    /**
     * The same OTC portfolio field that ATTRInstrRefConstraint uses, so both types filter on the
     * same column.
     */
    private Field getPortfRefField() {
        return ATTRInstrRefType.OTC_PORTF_ID;
    }

    private Constraint[] getAttrInstrumentsForEntityBasedAuthorisation(Integer userTechEntityId) {
        // Portfolios visible by entity belong to the shared entity or the user's own; e.g. entity
        // 7 gives {shared, 7}.
        Set<Integer> entityTypeIds = new HashSet<>();
        entityTypeIds.add(TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        entityTypeIds.add(userTechEntityId);
        // First condition: reference with no OTC portfolio; second: portfolio joined through
        // PortfolioType and filtered on its tech entity.
        return new Constraint[] {
            Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                    Constraints.isNull(getPortfRefField())),
            Constraints.and(
                    Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                            Constraints.isNotNull(getPortfRefField())), Constraints.equal(getPortfRefField(), PortfolioType.ID),
                    Constraints.in(PortfolioType.TECH_ENTITY_ID, entityTypeIds))
        };
    }

    private Constraint[] getAttrInstrumentsForRestrictedPortfolios(int userId) {
        // Three conditions: instruments without an OTC portfolio, those on shared-entity
        // portfolios, and those whose portfolio id appears in the user's own TechUserDataType rows
        // with data type 1.
        return new Constraint[] {
                Constraints.and(
                        Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                        Constraints.isNull(getPortfRefField())),
                Constraints.and(
                        Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                                Constraints.isNotNull(getPortfRefField())),
                        Constraints.equal(getPortfRefField(), PortfolioType.ID),
                        Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID)),
                Constraints.and(
                        Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                                Constraints.isNotNull(getPortfRefField())),
                        Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                                Constraints.equal(getPortfRefField(), TechUserDataType.DATA_ID)),
                        Constraints.equal(TechUserDataType.DATA_TYPE_ID, 1),
                        Constraints.equal(TechUserDataType.TECH_USER_ID, userId))
        };
    }

    private Constraint[] getAttrInstrumentsForGroupBasedAuthorisation(int userId, Integer userTechEntityId) {
        // The first two conditions match the restricted case; the third walks from the user to
        // their groups to the group members, keeping groups of the user's tech entity whose
        // portfolio members match the instrument's OTC portfolio.
        return new Constraint[] {
                Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                        Constraints.isNull(getPortfRefField())),
                Constraints.and(
                        Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                                Constraints.isNotNull(getPortfRefField())),
                        Constraints.equal(getPortfRefField(), PortfolioType.ID),
                        Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID)),
                Constraints.and(
                        Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                        Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),
                        Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),
                        Constraints.equal(EntityGroupType.TECH_ENTITY_ID, userTechEntityId),
                        Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                        Constraints.equal(EntityGroupAssocType.ENTITY_ID, getPortfRefField()),
                        Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRInstrRefType.ID),
                                Constraints.isNotNull(getPortfRefField())))
        };
    }

}
