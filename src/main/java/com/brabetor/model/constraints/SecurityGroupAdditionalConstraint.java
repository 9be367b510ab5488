/*
 * Builds row constraints for entities secured by security groups, each one combined with an
 * optional caller constraint. Users in the secured entity get only the caller constraint. Everyone
 * else gets two entries: rows whose group is assigned to the user, directly or through the user's
 * tech group, and rows in the shared group.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class SecurityGroupAdditionalConstraint {

    public static Constraint[] getConstraints(MoAccess moAccess, ObjectType entityObjectType, ObjectType assocObjectType) {
        // Uses Constraint.NULL_CONSTRAINT as the caller constraint when none is given.
        return getConstraints(moAccess, entityObjectType, assocObjectType, Constraint.NULL_CONSTRAINT);
    }

    public static Constraint[] getConstraints(MoAccess moAccess, ObjectType entityObjectType, ObjectType assocObjectType, Constraint constraint) {
        // Loads only the tech group and tech entity of the current user. Both are needed below.
        ManagedObject userMo = moAccess.startQuery(
                TechUserType.INSTANCE,
                Constraints.equal(TechUserType.ID, moAccess.getUserId()))
                .select(TechUserType.TECH_GROUP_ID)
                .select(TechUserType.TECH_USER_ENTITY_ID)
                .execute()
                .getFirstOrNull();
        Integer ttyId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            return new Constraint[] {constraint};
        }
        LinkField groupIdField = SecurityGroupUtils.getEntityGroupIdField(entityObjectType);
        // The first entry checks group assignment for the user; the second admits rows whose group
        // field equals SHARED_GROUP_ID. The caller constraint is ANDed into both.
        return new Constraint[] {
                Constraints.and(constraint, getConstraints(userMo, entityObjectType, assocObjectType)),
                Constraints.and(constraint, Constraints.equal(groupIdField, SecurityGroupUtils.SHARED_GROUP_ID))};
    }

    private static Constraint getConstraints(ManagedObject userMo, ObjectType entityObjectType, ObjectType assocObjectType) {
        LinkField groupIdField = SecurityGroupUtils.getEntityGroupIdField(entityObjectType);
        LinkField securityGroupIdField = SecurityGroupUtils.getAssocGroupIdField(assocObjectType);
        LinkField securityUserIdField = SecurityGroupUtils.getAssocUserIdField(assocObjectType);
        // Joins the entity's group field to the group field of the association type, so the entity
        // is matched through its association rows.
        Constraint groupConstraint = Constraints.equal(groupIdField, securityGroupIdField);
        Integer techGroupId = userMo.get(TechUserType.TECH_GROUP_ID);
        Integer userId = userMo.get(TechUserType.ID);
        if (techGroupId == null) {
            // without a tech group, only the user's own assignments count
            return Constraints.and(groupConstraint, Constraints.equal(securityUserIdField, userId));
        }
        // The association's user field may hold either the user id or the tech group id. For
        // example, user 42 in tech group 7 matches association rows with 42 or 7.
        return Constraints.and(groupConstraint, Constraints.in(securityUserIdField, userId, techGroupId));
    }
}
