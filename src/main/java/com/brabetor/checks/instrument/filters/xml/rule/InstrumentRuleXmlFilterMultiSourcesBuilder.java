/*
 * Builds the multi-source form of an instrument check rule: each typogen criterion becomes its own
 * rule data record, paired with the pattern chosen for it and appended to one shared criteria
 * container that getInstrumentCheckRuleXmlCriteria hands back. The dates, rule id and rule type
 * given to the constructor are kept by the superclass and copied into every record. The operand,
 * external code and free-indicator callbacks do nothing here, so only typogen criteria reach the
 * container.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPatternFactory;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Xml rule multi sources builder.
 *
 */
public class InstrumentRuleXmlFilterMultiSourcesBuilder extends InstrumentRuleXmlFilterBuilder {

	/** Rules. */
	private final InstrumentCheckRuleXmlMultiSourcesCriteria instrumentCheckRuleXmlMultiSourcesCriteria = new InstrumentCheckRuleXmlMultiSourcesCriteria();

	/**
	 * Constructor
	 * @param oldDate old date
	 * @param currentDate current date
	 * @param ruleId Id rule
	 * @param ruleTypeId type rule id
	 * @param changeType change type id
	 */
	public InstrumentRuleXmlFilterMultiSourcesBuilder(Date oldDate,
			Date currentDate, Integer ruleId, Integer ruleTypeId,
			Integer changeType) {
		// changeType is handed on to the superclass, but no method of this builder reads it.
		super(oldDate, currentDate, ruleId, ruleTypeId, changeType);
	}

	@Override
	public InstrumentCheckRuleXmlDataInterface getInstrumentCheckRuleXmlCriteria() {
		// Returns the same container on every call, holding each record added so far; unlike the
		// single-criteria builder, no change type is written into it.
		return instrumentCheckRuleXmlMultiSourcesCriteria;
	}

	/**
	 * Left empty: in this builder a second operand comes only from the operand array read in
	 * andTypogenCriteria.
	 */
	@Override
	public void addOperandCriteria(String objectTypeOperand, Field operandFieldName,
			Integer source) {
		// Not needed
	}

	@Override
	public void addOperandCriteria(Integer freeCharacFieldId, Integer source) {
		// Not needed
	}


	/**
	 * Creates a new record on each call and appends it, so several typogen criteria accumulate
	 * instead of replacing one another.
	 */
	@Override
	public void andTypogenCriteria(Integer typogenTypeId, String sources,
			Collection<Field> typogenFields, boolean constantOperand,
			OperandsByOperation operandsByOperation) {
		// get criteria extractor based on type of operand2
		PatternParameters patternParameters = new PatternParameters(typogenTypeId, null, null, constantOperand, ruleTypeId);
		// The pattern is chosen from the typogen type, constant flag and rule type; the operand
		// slot is passed as null, so the operand value plays no part in the choice.
		final InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);
		final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		// set existing criteria on instrumentCheckRuleXmlData
		final List<Integer> sourceIds = Arrays.stream(sources.split(",")).map(IntegerUtils::getInteger).collect(Collectors.toList());
		// sources is a comma-separated list, so "3,7" becomes source ids [3, 7], each piece
		// converted by IntegerUtils.getInteger.
		instrumentCheckRuleXmlData.setFirstOperandSourceIds(sourceIds);
		instrumentCheckRuleXmlData.setFirstOperandTypogenId(typogenTypeId);

		// extract guarded operand
		Object[] operands = operandsByOperation.getOperand();
		// A second operand value is stored only when the array and its first entry exist and that
		// entry is not the text "null"; "12" is stored as {12}. Text that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		if (operands != null && operands[0] != null && !"null".equals(operands[0])) {
			instrumentCheckRuleXmlData.setSecondOperandValues(new Object[] { Integer.valueOf(operands[0].toString()) });
		}
		// The processor still gets the raw operand array, so the pattern sees the operands even
		// when the guard above stored nothing.
		final InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(
				instrumentCheckRuleXmlData,
				operands);
		// store extracted rule
		instrumentCheckPattern.extractRule(ruleProcessor);
		// add fields from top level
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		// These top-level values are written after extractRule, so they are the last values set on
		// these properties.
		instrumentCheckRuleXmlData.setRuleId(ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(currentDate);
		instrumentCheckRuleXmlData.setOldDate(oldDate);
		// Keeps each record paired with the pattern that extracted it.
		instrumentCheckRuleXmlMultiSourcesCriteria.addInstrumentCheckDataContainer(instrumentCheckRuleXmlData, instrumentCheckPattern);
	}

	@Override
	public void andExternalCodesCriteria(Integer externalCodeTypeId,
			Collection<Field> externalCodesFields, boolean constantOperand,
			OperandsByOperation operandsByOperation) {
		// Not needed
	}

	@Override
	public void andInstrFreeCriteria(Integer indicatorTypeId, String sources,
			Collection<Field> indicatorFields,
			OperandsByOperation operandsByOperation, boolean constantOperand) {
		// Not needed
	}

}
