/*
 * Restricts user-defined segments to what the inherited getConstraint builds for this user from
 * UdSegmentType.TECH_ENTITY_ID.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class SegmentationConstraint extends AbstractAdditionalConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        return new Constraint[] {getConstraint(userId, UdSegmentType.TECH_ENTITY_ID, db)};
    }

    public static void register() {
        UdSegmentType.INSTANCE.registerAdditionalData(ID, new SegmentationConstraint());
    }

}
