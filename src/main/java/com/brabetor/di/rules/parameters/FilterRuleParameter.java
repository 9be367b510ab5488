/*
 * Filter-kind rule parameter; visiting calls the visitor's FilterRuleParameter overload with
 * itself.
 */
package com.brabetor.di.rules.parameters;

public class FilterRuleParameter implements TypeRuleParameter {

	@Override
	public void visit(TypeRuleParameterVisitor typeRuleParameterVisitor) {
		typeRuleParameterVisitor.visit(this);
	}

}
