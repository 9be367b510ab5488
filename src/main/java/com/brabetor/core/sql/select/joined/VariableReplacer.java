/*
 * Contract that takes a query string and a field and returns a new string, and that is given
 * formula fields and column contents by index.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;

public interface VariableReplacer {

	String replace(String queryString, Field field);

	void addFormulaField(Field field);

	void addColumContent(int columnIndex, String columnContent);

}
