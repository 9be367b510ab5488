/*
 * Defines an operation that computes a value of type T from a managed object and a read-only set.
 * Its visitor has callbacks for constants, field values and their defaults, the four arithmetic
 * operations, formulas and square roots, so code can walk an operation tree without type checks.
 */
package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public interface Operation<T> {
    T eval(ManagedObject mo, ReadOnlyMoSet moSet);
    void visit(OperationVisitor visitor);

    static interface OperationVisitor {
        void acceptConstant(Object value);
        
        void acceptValueOf(Field field);

        void acceptDefaultValueOf(Field field, Field value);
        
        void acceptDefault(Operation operation, Operation defaultOperation);
        
        void acceptSum(Operation left, Operation right);

        void acceptDiff(Operation left, Operation right);

        void acceptMult(Operation left, Operation right);
        
        void acceptDiv(Operation left, Operation right);

        void acceptFormula(String formula);

        void acceptSqrt(Operation operand);
    }
}
