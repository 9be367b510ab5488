package com.brabetor.di.formats;

import com.brabetor.di.engine.transfos.Expression;

/**
 * A compiled formula with named parameters. Each kind of formula hands itself to the matching
 * method of a {@link FormulaVisitor}.
 */
public interface Formula {

    /**
     * @return the names of the parameters the formula reads
     */
    String[] getParams();

    void visit(FormulaVisitor visitor);

    /**
     * One visit method per kind of formula.
     */
    interface FormulaVisitor {
        void visit(ExtractionFormula extractionFormula);

        void visit(ExpertFilter expertFilter);

        void visit(Expression expression);
    }
}
