/*
 * Wraps another filter operation so that dumping first writes the constraint's ratio. It then
 * replaces the first operand with a KeyPair of the field and a possibly suffixed name before the
 * inner operation dumps. Display, count and toString are delegated, and setOperation must be
 * called first.
 */
package com.brabetor.gui.mo.filter.filteroperation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterWithRatioConstraintFactory;
import com.brabetor.gui.mo.filter.fielditem.DoubleFieldItem;

/**
 * Define a filter operation that is wrapped by the RatioFilterOperation and
 * needs the ratio to be dumped with it
 */
public class RatioFilterOperation implements FilterOperation {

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
        // The constraint must be a SimpleFilterWithRatioConstraintFactory and its first operand a
        // DoubleFieldItem, or the casts throw ClassCastException.
        SimpleFilterWithRatioConstraintFactory ratioConstraint = (SimpleFilterWithRatioConstraintFactory) constraint;
        String ratio = ratioConstraint.getRatio();
        filterChange.addRatioOperation(ratio);
        Field fieldName = ((DoubleFieldItem) constraint.getOperands()[0]).getField();
        String name = fieldName.getName();
        // With a second source id of 42 and field name "price", the name becomes "price:42". A
        // field whose name does not start with "indic:" and that has no second source id keeps its
        // bare name.
        if (fieldName.getName().startsWith("indic:") || ratioConstraint.getSecondSourceId() != null) {
            name = fieldName.getName() + ":" +  ratioConstraint.getSecondSourceId().toString();
        }
        //Set the right field name
        constraint.setOperands(new Object[]{new KeyPair(fieldName, name)});
        // The constraint's operands have been replaced in place, so the inner operation sees the
        // KeyPair rather than the DoubleFieldItem.
        operation.dump(filterChange, constraint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RatioFilterOperation that = (RatioFilterOperation) o;

        return operation != null ? operation.equals(that.operation) : that.operation == null;

    }

    @Override
    public int hashCode() {
        return operation != null ? operation.hashCode() : 0;
    }
}
