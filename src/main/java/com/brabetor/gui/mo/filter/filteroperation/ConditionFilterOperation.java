/*
 * Wraps another filter operation so that, when dumped, the selected condition is written to the
 * XML change before the inner operation's own output. Display text, operand count and toString are
 * delegated unchanged, and setOperation must be called before any of them.
 */
package com.brabetor.gui.mo.filter.filteroperation;

import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.constraintfactory.ConditionFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;

/**
 * Define a filter operation that is wrapped by the ConditionFilterOperation and
 * needs to be dumped with the selected condition
 */
public class ConditionFilterOperation implements FilterOperation {

    private FilterOperation operation;

    public void setOperation(FilterOperation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return operation.toString();
    }

    @Override
    public int countOperands() {
        return operation.countOperands();
    }

    @Override
    public String displayOperationAndOperands(String... editorValues) {
        return operation.displayOperationAndOperands(editorValues);
    }

    @Override
    public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
        // The cast requires callers to pass a ConditionFilterConstraintFactory; any other
        // ConstraintFactory raises ClassCastException here.
        ConditionFilterConstraintFactory conditionConstraint = (ConditionFilterConstraintFactory) constraint;
        String conditionIsSelected = conditionConstraint.getConditionIsSelected();
        filterChange.addConditionOperation(conditionIsSelected);
        // The same constraint object is handed on to the inner operation after the condition has
        // been added.
        operation.dump(filterChange, constraint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConditionFilterOperation that = (ConditionFilterOperation) o;

        // Equality depends only on the wrapped operation, so two wrappers around the same constant
        // are equal and share a hash code.
        return operation != null ? operation.equals(that.operation) : that.operation == null;

    }

    @Override
    public int hashCode() {
        return operation != null ? operation.hashCode() : 0;
    }
}
