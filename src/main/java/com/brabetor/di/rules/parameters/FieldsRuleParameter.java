/*
 * Fields-kind rule parameter; visiting calls the visitor's FieldsRuleParameter overload with
 * itself.
 */
package com.brabetor.di.rules.parameters;

public class FieldsRuleParameter implements TypeRuleParameter {

	@Override
	public void visit(TypeRuleParameterVisitor typeRuleParameterVisitor) {
		typeRuleParameterVisitor.visit(this);
	}

}
