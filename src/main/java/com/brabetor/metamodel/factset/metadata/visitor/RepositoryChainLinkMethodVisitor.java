/*
 * Declares one visit overload per chain link method class, plus setField to supply the Field the
 * following visits act on. Because accept picks the overload by static type, a new method class
 * needs a new overload here and in each implementation.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

import com.brabetor.core.metamodel.Field;

/**
 * Visitor interface
 */
public interface RepositoryChainLinkMethodVisitor {
    void setField(Field field);
    void visit(AverageMethod averageMethod);
    void visit(AverageNaMethod averageNaMethod);
    void visit(GrapMethod grapMethod);
    void visit(GeometricMethod geometricMethod);
    void visit(BeginValueMethod beginValueMethod);
    void visit(EndValueMethod endValueMethod);
    void visit(BeginNaValueMethod beginNaValueMethod);
    void visit(EndNaValueMethod endNaValueMethod);
    void visit(DifferenceMethod differenceMethod);
    void visit(SumMethod sumMethod);
    void visit(LogicalAndIgnoreNullMethod logicalAndIgnoreNullMethod);

}
