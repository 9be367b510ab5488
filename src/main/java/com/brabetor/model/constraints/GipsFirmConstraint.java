package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Row-level visibility rule for GIPS firms, using association entity type 58.
 */
public class GipsFirmConstraint extends AbstractAdditionalConstraint {

    public Constraint[] getConstraints(final int userId, final Db conn) {
        Integer ttyId = getUserTechEntityId(userId, conn);
        Integer securityFlag = getSecurityFlagId(ttyId, conn);
        // Flags other than group-based authorisation, null included, fall back to the inherited
        // per-entity constraint.
        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            // Two alternatives: shared firms, or firms linked to one of the user's groups inside
            // the user's entity.
            return new Constraint[] { 
                    
                Constraints.equal(GipsFirmType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
                
                Constraints.and(
                    // constraints from user to gips firm authorization.
                    Constraints.equal(EntityUserGroupAssocType.USER_ID, userId),
                    Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupAssocType.GROUP_ID),

                    // keep only gips firms associated to user via user groups
                    Constraints.equal(EntityGroupAssocType.GROUP_ID, EntityGroupType.ID),

                    // keep only groups in same entity as user
                    Constraints.equal(EntityGroupType.TECH_ENTITY_ID, ttyId),

                    // keep only group associations to gips firms
                    Constraints.equal(EntityGroupAssocType.ENTITY_TYPE_ID, TEntityTypeType.FIRM),

                    // keep only gips firms in user groups
                    Constraints.equal(EntityGroupAssocType.ENTITY_ID, GipsFirmType.ID),

                    // keep only gips firms belonging to user's tech_entity
                    Constraints.equal(GipsFirmType.TECH_ENTITY_ID, ttyId)) };
        } else {
            return new Constraint[] { getConstraint(userId, GipsFirmType.TECH_ENTITY_ID, conn) };
        }
    }

    public static void register() {
        GipsFirmType.INSTANCE.registerAdditionalData(ID, new GipsFirmConstraint());
    }
}
