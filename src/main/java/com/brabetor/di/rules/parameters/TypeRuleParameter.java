/*
 * Rule parameter kind that double-dispatches to a TypeRuleParameterVisitor through visit.
 */
package com.brabetor.di.rules.parameters;

public interface TypeRuleParameter {
	void visit(TypeRuleParameterVisitor typeRuleParameterVisitor);
}
