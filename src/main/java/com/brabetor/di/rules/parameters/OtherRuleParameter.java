/*
 * Other-kind rule parameter; visiting calls the visitor's OtherRuleParameter overload with itself.
 */
package com.brabetor.di.rules.parameters;

public class OtherRuleParameter implements TypeRuleParameter {

	@Override
	public void visit(TypeRuleParameterVisitor typeRuleParameterVisitor) {
		typeRuleParameterVisitor.visit(this);
	}

}
