/*
 * Wraps another filter operation so that its XML dump starts with a check-date marker and its
 * display text uses the check-date operand label. The inner operation is set through setOperation,
 * which must be called before any delegating method. Counting and toString pass straight through.
 */
package com.brabetor.gui.mo.filter.filteroperation;

import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;

/**
 * Define a filter operation that is wrapped by the CheckDateFilterOperation and
 * needs to check that date in the action object is valid
 */
public class CheckDateFilterOperation implements FilterOperation {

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
        // The editor values are ignored and the inner operation receives only the
        // OperandType.WITH_CHECK_DATE string, so a wrapped EQUALS would show " = " followed by
        // that label.
        return operation.displayOperationAndOperands(OperandType.WITH_CHECK_DATE.toString());
    }

    @Override
    public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
        filterChange.addCheckDate();
        operation.dump(filterChange, constraint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CheckDateFilterOperation that = (CheckDateFilterOperation) o;

        return operation != null ? operation.equals(that.operation) : that.operation == null;

    }

    @Override
    public int hashCode() {
        return operation != null ? operation.hashCode() : 0;
    }
}
