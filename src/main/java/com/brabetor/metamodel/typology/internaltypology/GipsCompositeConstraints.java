/*
 * Supplies a constraint that compares the GIPS composite id strictly with ALL_COMPOSITES, so the
 * row carrying that id never matches.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.gips.GipsCompositeType;

public class GipsCompositeConstraints {

    public static Constraint get() {
        return Constraints.strictlyGreaterThan(new ValueOperand((Object) GipsCompositeType.ALL_COMPOSITES, GipsCompositeType.ID));
    }

}
