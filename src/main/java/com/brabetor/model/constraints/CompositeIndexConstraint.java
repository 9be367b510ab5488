package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Row-level visibility rule for composite indexes, built the same way as the benchmark rule but
 * with association entity type 4.
 */
public class CompositeIndexConstraint extends AbstractAdditionalConstraint {
    
    public Constraint[] getConstraints(final int userId, final Db conn) {
        Integer ttyId = getUserTechEntityId(userId, conn);
        Integer securityFlag = getSecurityFlagId(ttyId, conn);
        // Any flag other than group-based authorisation, null included, uses the inherited
        // per-entity constraint instead.
        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            // Two alternatives: shared composite indexes, or ones linked to a group of the user
            // inside the user's entity.
            return new Constraint[] { 
                    
                Constraints.equal(CompositeIndexType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
                
                Constraints.and(
                    // constraints from user to composite index authorization.
                    Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                    Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),

                    // keep only composite indexes associated to user via user groups
                    Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),

                    // keep only groups in same entity as user
                    Constraints.equal(EntityGroupType.TECH_ENTITY_ID, ttyId),

                    // keep only group associations to composite indexes
                    Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),

                    // keep only composite indexes in user groups
                    Constraints.equal(EntityGroupAssocType.ENTITY_ID, CompositeIndexType.ID),

                    // keep only composite indexes belonging to user's tech_entity
                    Constraints.equal(CompositeIndexType.TECH_ENTITY_ID, ttyId)) };
        } else {
            return new Constraint[] { getConstraint(userId, CompositeIndexType.TECH_ENTITY_ID, conn) };
        }
    }

    public static void register() {
        CompositeIndexType.INSTANCE.registerAdditionalData(ID, new CompositeIndexConstraint());
    }
}
