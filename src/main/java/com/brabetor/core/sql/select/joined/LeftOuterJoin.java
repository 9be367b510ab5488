/*
 * Represents a left outer join of an object type under an alias with an ON constraint, and sends
 * visitors to their left-outer-join callback so each can handle it.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

class LeftOuterJoin extends AbstractJoin {

    LeftOuterJoin(final Constraint onConstraint, final String alias, final ObjectType objectType) {
        super(onConstraint, alias, objectType);
    }

    @Override
    public void visit(final JoinVisitor joinVisitor) {
        joinVisitor.visitLeftOuterJoin(this);
    }

}
