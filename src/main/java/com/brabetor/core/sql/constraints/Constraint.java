package com.brabetor.core.sql.constraints;

/**
 * Interface for a constraint
 * @see Constraints
 */
public interface Constraint {
	/**
	 * Null stands for "no constraint"; the combinators in Constraints treat it as the neutral
	 * element.
	 */
	public static final Constraint NULL_CONSTRAINT = null;
	
	/**
	 * Double dispatch: each implementation calls the visitor method matching its own type.
	 */
	public void visit(ConstraintVisitor visitor);
}
