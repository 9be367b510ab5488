/*
 * A compound result column that may be a formula and can be given a variable name to use in it.
 */
package com.brabetor.core.sql.select.joined;

public interface CompoundColumn {

	void useVariableForFomula(String variableName);

	boolean isFormula();
}
