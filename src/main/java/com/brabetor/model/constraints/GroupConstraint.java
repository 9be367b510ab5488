/*
 * Builds tech-entity visibility constraints for every group object type, keyed on the tech entity
 * field each group type supplies. register walks all GroupType values and attaches one instance
 * per lot object type. getConstraints then works only through that stored field.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.param.GroupType;
import com.brabetor.metamodel.tech.TechEntityType;

public class GroupConstraint extends AbstractAdditionalConstraint {

    private final LinkField techEntityId;

    private GroupConstraint(final LinkField techEntityId) {
        this.techEntityId = techEntityId;
    }

    public Constraint[] getConstraints(final int userId, final Db conn) {
        Integer ttyId = getUserTechEntityId(userId, conn);
        Integer securityFlag = getSecurityFlagId(ttyId, conn);
        if (TechEntityType.GROUP_BASED_AUTHORISATION.equals(securityFlag)) {
            // Under group-based authorisation a single OR constraint admits rows of the shared
            // entity or of the user's own entity, with no user-group join.
            return new Constraint[] { Constraints.or(
                Constraints.equal(techEntityId, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
                Constraints.equal(techEntityId, ttyId)) };
        } else {
            return new Constraint[] { getConstraint(userId, techEntityId, conn) };
        }
    }

    public static void register() {
        for (GroupType groupType : GroupType.values()) {
            ObjectType groupObjectType = groupType.getLotObjectType();
            groupObjectType.registerAdditionalData(ID, new GroupConstraint(groupType.getTechEntityField()));
        }
    }

}
