/*
 * Formula-kind rule parameter; visiting calls the visitor's FormulaRuleParameter overload with
 * itself.
 */
package com.brabetor.di.rules.parameters;

public class FormulaRuleParameter implements TypeRuleParameter {

	@Override
	public void visit(TypeRuleParameterVisitor typeRuleParameterVisitor) {
		typeRuleParameterVisitor.visit(this);
	}
}
