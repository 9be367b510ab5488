/*
 * Double-dispatch contract: a constraint's visit method, as in AndConstraint, calls the callback
 * for its own kind and passes itself, so an implementation handles each kind without type checks.
 * Every callback is abstract except visitEqualIgnoreCase.
 */
package com.brabetor.core.sql.constraints;

/**
 * Visitor for any constraint.
 * @see Constraints
 * @see Constraint
 */
public interface ConstraintVisitor {
	
	/**
	 * Composite callbacks receive only the node; walking into its arguments is left to the
	 * implementation.
	 */
	public void visitOr(OrConstraint orConstraint);
	
	public void visitAnd(AndConstraint andConstraint);
	
	public void visitEqual(EqualConstraint equalConstraint);

    /**
     * By default, a case-insensitive equality is visited as a plain equality.
     */
    default public void visitEqualIgnoreCase(com.brabetor.core.sql.constraints.EqualIgnoreCaseConstraint equalIgnoreCaseConstraint) {
        // This compiles only because EqualIgnoreCaseConstraint is an EqualConstraint; an
        // implementation that overrides just visitEqual handles both kinds alike.
        visitEqual(equalIgnoreCaseConstraint);
    };
	
	public void visitGreaterThan(GreaterThanConstraint greaterThanConstraint);
	
	public void visitLesserThan(LesserThanConstraint lesserThanConstraint);

	public void visitStrictlyGreaterThan(
			StrictlyGreaterThanConstraint strictlyGreaterThanConstraint);
	
	public void visitStrictlyLesserThan(
			StrictlyLesserThanConstraint strictlyLesserThanConstraint);
	
	public void visitIsNull(IsNullConstraint isNullConstraint);
	
	public void visitIn(InConstraint inConstraint);
	
	public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint);
	
	public void visitNotEqual(NotEqualConstraint notEqualConstraint);
	
	public void visitIsNotNull(IsNotNullConstraint isNotNullConstraint);

	public void visitLike(LikeConstraint likeConstraint);
	
	public void visitNotLike(NotLikeConstraint likeConstraint);
}
