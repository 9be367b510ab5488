/*
 * Replaces named variables inside a formula string: build it with replace(formula), add name/value
 * pairs with with, then call run. Replacement recurses on the pieces around each match, so
 * inserted values are never scanned again.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulaVariableReplacer {

	/**
	 * Marker key on a field's additional data; ConstraintToSQLWithAliasVisitor checks it to send
	 * the field's column name through a variable replacer.
	 */
	public static final KeyInfo<ObjectType> IS_FALSE_TYPO_FORMULA = TypeKeyInfoGenerator.createKey();

	private final String formula;

	/**
	 * A repeated name keeps only its last value.
	 */
	private final Map<String, String> variableValuesByName = new HashMap<>();
	/**
	 * Rebuilt on each run, and replaceOneVariable reads it.
	 */
	private List<String> variableToReplace;

	private FormulaVariableReplacer(String formula) {
		this.formula = formula;
	}

	public static FormulaVariableReplacer replace(String formula) {
		return new FormulaVariableReplacer(formula);
	}

	public FormulaVariableReplacer with(String variableName, String variableValue) {
		variableValuesByName.put(variableName, variableValue);
		return this;
	}

	public String run() {
		variableToReplace = new ArrayList<>();
		variableToReplace.addAll(variableValuesByName.keySet());
		// Longest names first, so a name that is a prefix of another is not replaced inside it
		variableToReplace.sort((o1, o2) -> Integer.compare(o2.length(), o1.length()));
		return replaceOneVariable(formula, 0);
	}

	/**
	 * For variable k, the text before its first match can hold only later variables, so it
	 * recurses with k+1; the rest recurses with k again to find further matches. For example,
	 * 'a+ab' with ab=Y and a=X gives 'X+Y'.
	 */
	private String replaceOneVariable(String subFormula, int variableIndex) {
		if (variableToReplace.size() <= variableIndex) {
			return subFormula;
		}
		String variableName = variableToReplace.get(variableIndex);
		int firstIndex = subFormula.indexOf(variableName);
		if(firstIndex != -1){
			return replaceOneVariable(subFormula.substring(0, firstIndex), variableIndex + 1) + variableValuesByName.get(variableName) + replaceOneVariable(subFormula.substring(firstIndex + variableName.length()), variableIndex);
		}
		return replaceOneVariable(subFormula, variableIndex + 1);
	}
}
