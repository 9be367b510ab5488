/*
 * A joined table with its object type, ON constraint and mutable alias. visit is double dispatch:
 * each join kind calls its own JoinVisitor method.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

public interface Join {

	ObjectType getJoinedObjectType();

	Constraint getOnConstraint();

	String getAlias();

	void setAlias(String alias);

	void visit(JoinVisitor joinVisitor);

	interface JoinVisitor {

		void visitLeftOuterJoin(LeftOuterJoin leftOuterJoin);

		void visitFullOuterJoin(FullOuterJoin fullOuterJoin);

		void visitInnerJoin(InnerJoin innerJoin);
	}
}
