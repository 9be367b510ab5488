/*
 * Abstract base for instrument rule builders that keeps the rule context: the old and current
 * dates, rule id, rule type id and change type. Subclasses stamp this context onto each criterion
 * they build. The ExpertFilterBuilder callbacks for OR grouping, reference criteria, simple
 * criteria and field lookups do nothing or return null here, so a subclass overrides only the ones
 * it uses. getInstrumentCheckRuleXmlCriteria is how the built result is read.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Collection;
import java.util.Date;

/**
 * A builder for instrument rules
 *
 */
public abstract class InstrumentRuleXmlFilterBuilder implements ExpertFilterBuilder {

	/**
	 * These fields are package-private and final, so subclasses in this package read them directly
	 * and they cannot change after construction.
	 */
	final Date oldDate;
	final Date currentDate;
	final Integer ruleId;
	final Integer ruleTypeId;
	final Integer changeType;

	/**
	 * The constructor is package-private, so only classes in this package can extend this builder.
	 */
	InstrumentRuleXmlFilterBuilder(Date oldDate, Date currentDate, Integer ruleId, Integer ruleTypeId, Integer changeType) {
		super();
		this.currentDate = currentDate;
		this.oldDate = oldDate;
		this.ruleId = ruleId;
		this.ruleTypeId = ruleTypeId;
		this.changeType = changeType;
	}

	@Override
	public void leaveOr() {
		// nothing to do
	}

	public abstract InstrumentCheckRuleXmlDataInterface getInstrumentCheckRuleXmlCriteria();

	@Override
	public void createOrCondition() {
		// nothing to do
	}

	/**
	 * Returns null rather than a field, so callers must handle null.
	 */
	@Override
	public Field getReferenceFieldFromField(Field field) {
		// nothing to do
		return null;
	}

	@Override
	public void andReferenceCriteria(Field field, String sources, OperandsByOperation operandsByOperation) {
		// nothing to do
	}

	@Override
	public void andSimpleCriteria(Field field, String sources, boolean constantOperand, OperandsByOperation operandsByOperation) {
		// nothing to do

	}

	/**
	 * Returns null, not an empty collection.
	 */
	@Override
	public Collection<Field> getFieldsForType(ObjectType objectType) {
		// nothing to do
		return null;
	}

}
