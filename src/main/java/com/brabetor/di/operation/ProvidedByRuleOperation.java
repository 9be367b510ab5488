/*
 * Marks a target field whose value is provided by a rule, dispatched through acceptProvidedByRule;
 * it holds only that field.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

public class ProvidedByRuleOperation implements FieldOperation {

	// Le champ drim à renseigner
	private final Field drimField;
	
	public ProvidedByRuleOperation(Field drimField) {
		super();
		this.drimField = drimField;
	}
	
	@Override
	public Field getTargetedField() {
		return this.drimField;
	}

	@Override
	public void visit(Visitor visitor) {
		visitor.acceptProvidedByRule(this);
	}

}
