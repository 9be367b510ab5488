/*
 * Pairs a formula's SQL text with the alias it is selected under; the constructor takes the alias
 * first.
 */
package com.brabetor.core.sql.select.joined;

public class Formula {

	private final String formulaContent;
	private final String formulaAlias;

	public Formula(String formulaAlias, String formulaContent) {
		this.formulaContent = formulaContent;
		this.formulaAlias = formulaAlias;
	}

	public String getFormulaContent() {
		return formulaContent;
	}

	public String getFormulaAlias() {
		return formulaAlias;
	}
}
