/*
 * Sets one named parameter on a formula by dispatching on its concrete kind: extraction formulas
 * and expert filters accept only String values and throw InvalidCodeException otherwise, while
 * expressions take any Object.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.formats.ExpertFilter;
import com.brabetor.di.formats.ExtractionFormula;
import com.brabetor.di.formats.Formula;

public class SetParamFormulaVisitor implements Formula.FormulaVisitor {

    private final String param;
    private final Object value;

    public SetParamFormulaVisitor(String param, Object value) {
        this.param = param;
        this.value = value;
    }

    public void visit(ExtractionFormula extractionFormula) {
        // A null value also fails this instanceof check and throws.
        if (value instanceof String) {
            extractionFormula.setParam(param, (String) value);
        } else {
            throw new InvalidCodeException(
                    "Param of an extraction formula must be a String !!!!");
        }
    }

    public void visit(ExpertFilter expertFilter) {
        if (value instanceof String) {
            expertFilter.setParam(param, (String) value);
        } else {
            throw new InvalidCodeException(
                    "Param of an expert filter must be a String !!!!");
        }
    }

    /**
     * No type check here: the value reaches the expression as given, including null.
     */
    public void visit(Expression expression) {
        expression.setParam(param, value);
    }
}
