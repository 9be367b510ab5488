/*
 * Holds the two sub-constraints of a composite node such as AndConstraint in final fields; its
 * package-private constructor limits subclasses to this package.
 */
package com.brabetor.core.sql.constraints;

/**
 * Base Class for Constraint which have two subconstraint 
 *
 */
public abstract class BinaryConstraint implements Constraint {

	private final Constraint arg1;
	private final Constraint arg2;
	
	BinaryConstraint(Constraint arg1, Constraint arg2){
		super();
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

    public Constraint getArg1() {
        return arg1;
    }

    public Constraint getArg2() {
        return arg2;
    }
}
