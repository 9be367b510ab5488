/*
 * Inner join: it carries the shared join data and dispatches to JoinVisitor.visitInnerJoin.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

class InnerJoin extends AbstractJoin {

	InnerJoin(Constraint onConstraint, String alias, ObjectType objectType) {
		super(onConstraint, alias, objectType);
	}

	@Override
	public void visit(Join.JoinVisitor joinVisitor) {
		joinVisitor.visitInnerJoin(this);
	}
}
