/*
 * Registers a Field with ChainingFormulaUtils under the chaining formula that matches the method
 * object that calls back into it. setField is called first, then accept on a
 * RepositoryChainLinkMethod, which dispatches to one visit overload. That overload passes the
 * stored field to the matching registration call.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.metamodel.results.ChainingFormulaUtils;

/**
 * Visitor for register chain link method
 */
public class RepositoryChainLinkRegisterMethod implements RepositoryChainLinkMethodVisitor {
    /**
     * Shared state for all visits: it stays null until setField is called, and it is replaced on
     * each setField, so one instance handles one field at a time.
     */
    private Field field;

    @Override
    public void setField(Field field) {
        this.field=field;
    }

    @Override
    public void visit(AverageMethod averageMethod){
        // Average, GRAP, geometric, difference and sum overloads cast to DoubleField, so any other
        // non-null field type throws ClassCastException.
        ChainingFormulaUtils.registerRepositoryAverage((DoubleField) field);
    }

    @Override
    public void visit(AverageNaMethod averageNaMethod){
        ChainingFormulaUtils.registerRepositoryAverageNa((DoubleField) field);
    }

    @Override
    public void visit(GrapMethod grapMethod){
        ChainingFormulaUtils.registerRepositoryEffect((DoubleField) field);
    }

    @Override
    public void visit(GeometricMethod geometricMethod){
        ChainingFormulaUtils.registerReturn((DoubleField) field);
    }

    @Override
    public void visit(BeginValueMethod beginValueMethod){
        // Begin and end variants, including the Na ones, pass the field uncast, so they take any
        // Field type.
        ChainingFormulaUtils.registerAtBegin(field);
    }

    @Override
    public void visit(EndValueMethod endValueMethod){
        ChainingFormulaUtils.registerAtEnd(field);
    }

    @Override
    public void visit(BeginNaValueMethod beginValueMethod){
        ChainingFormulaUtils.registerAtBeginNa(field);
    }

    @Override
    public void visit(EndNaValueMethod endValueMethod){
        ChainingFormulaUtils.registerAtEndNa(field);
    }

    @Override
    public void visit(DifferenceMethod differenceMethod){
        ChainingFormulaUtils.registerRepositoryDifference((DoubleField) field);
    }

    @Override
    public void visit(SumMethod sumMethod){
        ChainingFormulaUtils.registerSum((DoubleField) field);
    }

    @Override
    public void visit(LogicalAndIgnoreNullMethod logicalAndIgnoreNullMethod){
        // Only this overload requires a BooleanField; any other non-null field type fails the
        // cast.
        ChainingFormulaUtils.registerLogicalAndIgnoreNull((BooleanField) field);
    }
}
