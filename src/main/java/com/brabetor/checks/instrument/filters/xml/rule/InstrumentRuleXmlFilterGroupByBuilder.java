/*
 * Builds group-by criteria from typogen, external code and simple filter conditions. In each
 * condition the first operand both selects the pattern through InstrumentCheckPatternFactory and,
 * parsed as a boolean, marks whether it is the group-by condition. No extractRule call is made
 * here. addCriteriaInXmlDataContainer stamps the operation, rule id and dates, then sets the
 * group-by condition on the shared criteria and appends all others as containers. Indicator and
 * operand callbacks add nothing. getInstrumentCheckRuleXmlCriteria writes the change type onto the
 * criteria's rule data before returning it.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPatternFactory;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Collection;
import java.util.Date;

/**
 * A builder for instrument rules
 *
 */
public class InstrumentRuleXmlFilterGroupByBuilder extends InstrumentRuleXmlFilterBuilder {

	/**
	 * A single criteria object per builder, mutated by every callback and returned as the result.
	 */
	private final InstrumentCheckRuleXmlGroupByCriteria instrumentCheckRuleXmlGroupByCriteria = new InstrumentCheckRuleXmlGroupByCriteria();

	public InstrumentRuleXmlFilterGroupByBuilder(Date oldDate, Date currentDate, Integer ruleId, Integer ruleTypeId, Integer changeType) {
		super(oldDate, currentDate, ruleId, ruleTypeId, changeType);
	}

	@Override
	public InstrumentCheckRuleXmlDataInterface getInstrumentCheckRuleXmlCriteria() {
		// Only the rule data returned by the criteria gets the change type; appended containers do
		// not.
		this.instrumentCheckRuleXmlGroupByCriteria.getInstrumentCheckRuleXmlData().setChangeType(this.changeType);
		return this.instrumentCheckRuleXmlGroupByCriteria;
	}

	@Override
	public void andSimpleCriteria(Field field, String sources, boolean constantOperand, OperandsByOperation operandsByOperation) {

		Object[] operands = operandsByOperation.getOperand();
		PatternParameters patternParameters = new PatternParameters(null, null, operands[0], constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		instrumentCheckRuleXmlData.setFirstOperand(field);
		// Boolean.parseBoolean yields true only for "true" in any case, so "1" or "yes" count as
		// not group-by; a null first operand throws NullPointerException at toString.
		this.addCriteriaInXmlDataContainer(instrumentCheckRuleXmlData, operandsByOperation.getOperation(), Boolean.parseBoolean(operands[0].toString()), instrumentCheckPattern);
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
		// The same first operand feeds both the pattern choice and the group-by flag below.
		Object groupdBySelected = operands[0];

		PatternParameters patternParameters = new PatternParameters(typogenTypeId, null, groupdBySelected, constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setFirstOperandTypogenId(typogenTypeId);
		String threshold = operandsByOperation.getThreshold();
		// The literal string "null" is treated like a missing threshold; any other value must
		// parse as an integer, or Integer.valueOf throws NumberFormatException.
		if (threshold != null && !"null".equals(threshold)){
			// For example, threshold "5" becomes second-operand values [5], a one-element array.
			instrumentCheckRuleXmlData.setSecondOperandValues(new Object[] {Integer.valueOf(threshold)});
		}
		this.addCriteriaInXmlDataContainer(instrumentCheckRuleXmlData, operandsByOperation.getOperation(), Boolean.parseBoolean(groupdBySelected.toString()), instrumentCheckPattern);
	}

	@Override
	public void andExternalCodesCriteria(Integer externalCodeTypeId, Collection<Field> externalCodesFields, boolean constantOperand, OperandsByOperation operandsByOperation) {
		Object[] operands = operandsByOperation.getOperand();
		PatternParameters patternParameters = new PatternParameters(null, externalCodeTypeId, operands[0], constantOperand, this.ruleTypeId);
		InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);

		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		// External code conditions carry no source id; only the external code type id is set as
		// the first operand's.
		instrumentCheckRuleXmlData.setFirstOperandExternalCodeId(externalCodeTypeId);

		this.addCriteriaInXmlDataContainer(instrumentCheckRuleXmlData, operandsByOperation.getOperation(), Boolean.parseBoolean(operands[0].toString()), instrumentCheckPattern);
	}

	@Override
	public void andInstrFreeCriteria(Integer indicatorTypeId, String sources, Collection<Field> indicatorFields, OperandsByOperation operandsByOperation, boolean constantOperand) {
		// nothing to do
	}

	/**
	 * The common fields are stamped before routing, so the group-by data and every appended
	 * container carry the operation, rule id and both dates.
	 */
	private void addCriteriaInXmlDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, String operation, boolean isGroupBy, InstrumentCheckPattern instrumentCheckPattern){
		instrumentCheckRuleXmlData.setOperation(operation);
		instrumentCheckRuleXmlData.setRuleId(this.ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(this.currentDate);
		instrumentCheckRuleXmlData.setOldDate(this.oldDate);

		// Each group-by condition goes through the criteria's setters as its main data and
		// pattern; the others are appended in call order.
		if (isGroupBy){
			this.instrumentCheckRuleXmlGroupByCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
			this.instrumentCheckRuleXmlGroupByCriteria.setInstrumentCheckPattern(instrumentCheckPattern);
		} else {
			this.instrumentCheckRuleXmlGroupByCriteria.addInstrumentCheckDataContainer(instrumentCheckRuleXmlData, instrumentCheckPattern);
		}
	}
}
