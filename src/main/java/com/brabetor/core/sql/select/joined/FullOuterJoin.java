/*
 * Full outer join: it carries the shared join data and dispatches to
 * JoinVisitor.visitFullOuterJoin.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

class FullOuterJoin extends AbstractJoin {

	FullOuterJoin(Constraint onConstraint, String alias, ObjectType objectType) {
		super(onConstraint, alias, objectType);
	}

	@Override
	public void visit(JoinVisitor joinVisitor) {
		joinVisitor.visitFullOuterJoin(this);
	}
}
