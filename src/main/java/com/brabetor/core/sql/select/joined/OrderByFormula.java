/*
 * Orders by a formula's result column, referenced by its alias as given with no table prefix, and
 * flags itself as a formula ordering.
 */
package com.brabetor.core.sql.select.joined;

class OrderByFormula implements OrderBy {

    private final String formulaAlias;

    OrderByFormula(String formulaAlias) {
        super();
        this.formulaAlias = formulaAlias;
    }

    @Override
    public String getColumnAlias() {
        return formulaAlias;
    }

    @Override
    public boolean isFormulaOrderBy() {
        return true;
    }

}
