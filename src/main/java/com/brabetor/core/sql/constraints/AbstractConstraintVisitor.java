/*
 * Implements every abstract ConstraintVisitor callback as an empty method, so a subclass overrides
 * only the constraint kinds it handles and all others are ignored.
 */
package com.brabetor.core.sql.constraints;

public abstract class AbstractConstraintVisitor implements ConstraintVisitor {
    /**
     * visitOr and visitAnd do not descend into their sub-constraints; a subclass that needs nested
     * constraints must override them and call visit on each argument itself.
     */
    @Override
    public void visitOr(OrConstraint orConstraint) {
    }

    @Override
    public void visitAnd(AndConstraint andConstraint) {
    }

    /**
     * The interface default for visitEqualIgnoreCase forwards here, so overriding visitEqual also
     * covers case-insensitive equality.
     */
    @Override
    public void visitEqual(EqualConstraint equalConstraint) {
    }

    @Override
    public void visitGreaterThan(GreaterThanConstraint greaterThanConstraint) {
    }

    @Override
    public void visitLesserThan(LesserThanConstraint lesserThanConstraint) {
    }

    @Override
    public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint strictlyGreaterThanConstraint) {
    }

    @Override
    public void visitStrictlyLesserThan(StrictlyLesserThanConstraint strictlyLesserThanConstraint) {
    }

    @Override
    public void visitIsNull(IsNullConstraint isNullConstraint) {
    }

    @Override
    public void visitIn(InConstraint inConstraint) {
    }

    @Override
    public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
    }

    @Override
    public void visitNotEqual(NotEqualConstraint notEqualConstraint) {
    }

    @Override
    public void visitIsNotNull(IsNotNullConstraint isNotNullConstraint) {
    }

    @Override
    public void visitLike(LikeConstraint likeConstraint) {
    }

    @Override
    public void visitNotLike(NotLikeConstraint likeConstraint) {
    }
}
