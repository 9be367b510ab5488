/*
 * Visitor with one overload per rule parameter kind; adding a kind needs a new overload here.
 */
package com.brabetor.di.rules.parameters;

public interface TypeRuleParameterVisitor {
	void visit(FilterRuleParameter filterRuleParameter);
	void visit(FormulaRuleParameter formulaRuleParameter);
	void visit(FieldsRuleParameter fieldsRuleParameter);
	void visit(OtherRuleParameter otherRuleParameter);
}
