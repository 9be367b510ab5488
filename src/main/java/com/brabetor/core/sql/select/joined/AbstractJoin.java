/*
 * Base for the join kinds: it holds the joined object type, the ON constraint and the alias, and
 * leaves subclasses only the dispatch to the JoinVisitor. The alias is the only mutable part, so
 * it can be reassigned through setAlias after construction.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

abstract class AbstractJoin implements Join {

	private final ObjectType objectType;
	private final Constraint onConstraint;
	private String alias;

	AbstractJoin(Constraint onConstraint, String alias, ObjectType objectType) {
		this.onConstraint = onConstraint;
		this.alias = alias;
		this.objectType = objectType;
	}

	@Override
	public Constraint getOnConstraint() {
		return onConstraint;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public ObjectType getJoinedObjectType() {
		return objectType;
	}
}
