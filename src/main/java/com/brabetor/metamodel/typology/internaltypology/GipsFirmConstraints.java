/*
 * Supplies a constraint that compares the GIPS firm id strictly with ALL_FIRMS, so the row
 * carrying that id never matches.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.gips.GipsFirmType;

public class GipsFirmConstraints {

    public static Constraint get() {
        return Constraints.strictlyGreaterThan(new ValueOperand((Object)GipsFirmType.ALL_FIRMS, GipsFirmType.ID));
    }

}
