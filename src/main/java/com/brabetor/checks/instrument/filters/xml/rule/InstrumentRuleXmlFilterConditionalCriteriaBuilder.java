/*
 * Turns each typogen, external code, indicator or simple filter condition into an
 * InstrumentCheckRuleXmlData and a pattern. InstrumentCheckPatternFactory chooses the pattern from
 * the first operand, the constant flag, the rule type id and an optional typogen or external code
 * id. The pattern's extractRule then fills the data through an
 * InstrumentCheckPatternRuleProcessor, after which the operation, rule id and dates are stamped.
 * addCriteria routes a condition flagged as selected to the shared conditional criteria's setters;
 * every other condition is appended as a container. getInstrumentCheckRuleXmlCriteria writes the
 * change type onto the criteria's rule data before returning it.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPatternFactory;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Collection;
import java.util.Date;

/**
 * A builder for instrument rule XML
 *
 */
 public class InstrumentRuleXmlFilterConditionalCriteriaBuilder extends InstrumentRuleXmlFilterBuilder {

	/**
	 * A single criteria object per builder, mutated by every callback and returned as the result.
	 */
	private final InstrumentCheckRuleXmlConditionalCriteria instrumentCheckRuleXmlConditionalCriteria = new InstrumentCheckRuleXmlConditionalCriteria();

	public InstrumentRuleXmlFilterConditionalCriteriaBuilder(Date oldDate, Date currentDate, Integer ruleId, Integer ruleTypeId, Integer changeType) {
		super(oldDate, currentDate, ruleId, ruleTypeId, changeType);
	}

	@Override
	public InstrumentCheckRuleXmlDataInterface getInstrumentCheckRuleXmlCriteria() {
		// Only the rule data returned by the criteria receives the change type; the builder never
		// sets it on appended containers.
		this.instrumentCheckRuleXmlConditionalCriteria.getInstrumentCheckRuleXmlData().setChangeType(this.changeType);
		return this.instrumentCheckRuleXmlConditionalCriteria;
	}

	@Override
	public void andSimpleCriteria(Field field, String sources, boolean constantOperand, OperandsByOperation operandsByOperation) {
		// Only operands[0] drives pattern choice, while the whole array goes to the rule
		// processor; an empty operand array throws ArrayIndexOutOfBoundsException.
		Object[] operands = operandsByOperation.getOperand();
		PatternParameters patternParameters = new PatternParameters(null, null, operands[0], constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		instrumentCheckRuleXmlData.setFirstOperand(field);

		// extractRule runs while the data carries only the first operand; the operation, source
		// id, rule id and dates are set after it.
		InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(instrumentCheckRuleXmlData, operands);
		instrumentCheckPattern.extractRule(ruleProcessor);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		// The sources string is converted to a single first-operand source id.
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setRuleId(this.ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(this.currentDate);
		instrumentCheckRuleXmlData.setOldDate(this.oldDate);
		this.addCriteria(operandsByOperation, instrumentCheckPattern, instrumentCheckRuleXmlData);
	}

	private void addCriteria(OperandsByOperation operandsByOperation, InstrumentCheckPattern instrumentCheckPattern, InstrumentCheckRuleXmlData instrumentCheckRuleXmlData) {
		// Selected conditions go through the criteria's setters as its main data and pattern;
		// every other condition is appended as a container, in call order.
		if (BooleanUtils.getBooleanValue(operandsByOperation.getConditionSelected())){
			this.instrumentCheckRuleXmlConditionalCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
			this.instrumentCheckRuleXmlConditionalCriteria.setInstrumentCheckPattern(instrumentCheckPattern);
		} else {
			this.instrumentCheckRuleXmlConditionalCriteria.addInstrumentCheckDataContainer(instrumentCheckRuleXmlData, instrumentCheckPattern);
		}
	}

	@Override
	public void addOperandCriteria(String objectTypeOperand, Field operandFieldName, Integer source) {
		// nothing to do
	}

	@Override
	public void addOperandCriteria(Integer freeCharacFieldId, Integer source) {
		// nothing to do
	}

	@Override
	public void andTypogenCriteria(Integer typogenTypeId, String sources, Collection<Field> typogenFields, boolean constantOperand, OperandsByOperation operandsByOperation) {
		Object[] operands = operandsByOperation.getOperand();
		// The typogen type id fills the first PatternParameters slot, and the external code id
		// slot stays null.
		PatternParameters patternParameters = new PatternParameters(typogenTypeId, null, operands[0], constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		// Unlike the simple case, the source id and typogen id are set before extractRule, so the
		// rule processor's data already holds them.
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setFirstOperandTypogenId(typogenTypeId);
		InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(instrumentCheckRuleXmlData, operands);

		instrumentCheckPattern.extractRule(ruleProcessor);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(this.ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(this.currentDate);
		instrumentCheckRuleXmlData.setOldDate(this.oldDate);
		this.addCriteria(operandsByOperation, instrumentCheckPattern, instrumentCheckRuleXmlData);
	}

	@Override
	public void andExternalCodesCriteria(Integer externalCodeTypeId, Collection<Field> externalCodesFields, boolean constantOperand, OperandsByOperation operandsByOperation) {
		Object[] operands = operandsByOperation.getOperand();
		// The external code type id goes in the second slot; no source id is set for this kind of
		// condition.
		PatternParameters patternParameters = new PatternParameters(null, externalCodeTypeId, operands[0], constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(instrumentCheckRuleXmlData, operands);

		instrumentCheckPattern.extractRule(ruleProcessor);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(this.ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(this.currentDate);
		instrumentCheckRuleXmlData.setOldDate(this.oldDate);
		// The external code type id is stored as the first operand's external code id, after
		// extractRule has run.
		instrumentCheckRuleXmlData.setFirstOperandExternalCodeId(externalCodeTypeId);
		this.addCriteria(operandsByOperation, instrumentCheckPattern, instrumentCheckRuleXmlData);
	}

	@Override
	public void andInstrFreeCriteria(Integer indicatorTypeId, String sources, Collection<Field> indicatorFields, OperandsByOperation operandsByOperation, boolean constantOperand) {
		Object[] operands = operandsByOperation.getOperand();
		// Pattern choice always passes true as the constant flag, whatever constantOperand says;
		// the indicator type id takes the first slot, like a typogen id.
		PatternParameters patternParameters = new PatternParameters(indicatorTypeId, null, operands[0], true, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(instrumentCheckRuleXmlData, operands);

		instrumentCheckPattern.extractRule(ruleProcessor);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(this.ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(this.currentDate);
		instrumentCheckRuleXmlData.setOldDate(this.oldDate);

		// The indicator id and source id are set after extractRule, unlike the typogen case.
		instrumentCheckRuleXmlData.setFirstOperandIndicatorId(indicatorTypeId);
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		this.addCriteria(operandsByOperation, instrumentCheckPattern, instrumentCheckRuleXmlData);
	}
}
