/*
 * Builds per-user visibility constraints for rows that point at a portfolio through a column
 * chosen by each subclass. getConstraints reads the user's tech entity and that entity's security
 * flag, then picks one of three builders. Each builder returns an array of alternative
 * constraints, and every one of them allows rows with no portfolio and rows whose portfolio
 * belongs to the shared entity. The secured entity instead gets a one-element array holding null.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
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
 * Instrument-reference constraint parameterised by the field that points at a portfolio.
 */
public abstract class AbstractInstrConstraint extends AbstractAdditionalConstraint {

    /**
     * Each builder calls this hook several times per array, comparing its column with
     * PortfolioType.ID, TechUserDataType.DATA_ID or EntityGroupAssocType.ENTITY_ID, so the column
     * must hold portfolio ids.
     */
    protected abstract Field getPortfRefField();

    /**
     * Same dispatch as for ATTR instruments, without the join to the instrument table.
     */
    public Constraint[] getConstraints(int userId, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        // The flag lookup runs before the branch, so it is queried even for the secured entity,
        // whose flag is then ignored.
        Integer securityFlag = getSecurityFlagId(ttyId, db);
        // Testing the entity first means the secured entity wins over any flag value.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            return new Constraint[] {
                    null
            };
        } else if (TechEntityType.ENTITY_BASED_AUTHORISATION.equals(securityFlag)) {
            // The user's entity id is passed on so its portfolios join the shared ones.
            return getInstrRefsForEntityBasedAuthorisation(ttyId);
        } else if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            // Needs both ids: the user for group membership and the entity to limit groups to it.
            return getInstrRefsForGroupBasedAuthorisation(userId, ttyId);
        } else {
            // A null flag or any value other than the two known ones lands here.
            return getInstrRefsForRestrictedPortfolios(userId);
        }
    }

    /**
     * No portfolio, or a portfolio owned by the shared entity or the user's entity.
     */
    private Constraint[] getInstrRefsForEntityBasedAuthorisation(Integer userTechEntityId) {
        // With shared id S and user entity 7 the set gives IN (S, 7); if the user's entity is S
        // itself, the set holds one element.
        Set<Integer> entityTypeIds = new HashSet<>();
        entityTypeIds.add(TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        entityTypeIds.add(userTechEntityId);
        return new Constraint[] {
                Constraints.isNull(getPortfRefField()),
                Constraints.and(
                        Constraints.isNotNull(getPortfRefField()), Constraints.equal(getPortfRefField(), PortfolioType.ID),
                        Constraints.in(PortfolioType.TECH_ENTITY_ID, entityTypeIds))
        };
    }

    /**
     * No portfolio, shared-entity portfolio, or a portfolio linked to the user by a TechUserData
     * row of type 1.
     */
    private Constraint[] getInstrRefsForRestrictedPortfolios(int userId) {
        // The third alternative joins TechUserData, matching only rows of data type 1 that belong
        // to this user.
        return new Constraint[] {
                Constraints.isNull(getPortfRefField()),
                Constraints.and(
                        Constraints.isNotNull(getPortfRefField()), Constraints.equal(getPortfRefField(), PortfolioType.ID),
                        Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID)),
                Constraints.and(Constraints.isNotNull(getPortfRefField()),
                        Constraints.equal(getPortfRefField(), TechUserDataType.DATA_ID),
                        Constraints.equal(TechUserDataType.DATA_TYPE_ID, 1),
                        Constraints.equal(TechUserDataType.TECH_USER_ID, userId))
        };
    }

    /**
     * Adds portfolios reachable through the user's groups within their own tech entity, entity
     * type 1.
     */
    private Constraint[] getInstrRefsForGroupBasedAuthorisation(int userId, Integer userTechEntityId) {
        // The third alternative walks user to group to group-entity link, keeping groups owned by
        // the user's entity and links typed PORTFOLIO whose ENTITY_ID equals the reference column.
        return new Constraint[] {
                Constraints.isNull(getPortfRefField()),
                Constraints.and(
                        Constraints.isNotNull(getPortfRefField()), Constraints.equal(getPortfRefField(), PortfolioType.ID),
                        Constraints.equal(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID)),
                Constraints.and(
                        Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                        Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),
                        Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),
                        Constraints.equal(EntityGroupType.TECH_ENTITY_ID, userTechEntityId),
                        Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                        Constraints.equal(EntityGroupAssocType.ENTITY_ID, getPortfRefField()),

                        Constraints.isNotNull(getPortfRefField()))
        };
    }
}
