/*
 * Supplies a constraint that compares the composite index id strictly with -1, so an index whose
 * id is -1 never matches.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.index.CompositeIndexType;

public class IndexConstraints {

    public static Constraint get() {
        return Constraints.strictlyGreaterThan(new ValueOperand((Object) (-1), CompositeIndexType.ID));
    }

}
