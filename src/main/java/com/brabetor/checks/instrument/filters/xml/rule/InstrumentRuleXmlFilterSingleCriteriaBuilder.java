/*
 * Builds the single-criterion form of an instrument check rule: each and...Criteria call picks a
 * pattern from the criterion kind, first operand value, constant flag and rule type. That pattern
 * fills a fresh rule data record through a rule processor, and the operation, rule id and dates
 * are then stamped on top. The record and pattern replace whatever the shared criteria object
 * held, so only the last such call survives. The addOperandCriteria overloads add second-operand
 * details to that current record. getInstrumentCheckRuleXmlCriteria adds the change type as it
 * hands the object out, so both must come after the criterion they complete.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPatternFactory;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;

import java.util.Collection;
import java.util.Date;

/**
 * Xml criterias builder.
 *
 */
public class InstrumentRuleXmlFilterSingleCriteriaBuilder extends InstrumentRuleXmlFilterBuilder {

	/** Rules. */
	private final InstrumentCheckRuleXmlSingleCriteria instrumentCheckRuleXmlSingleCriteria = new InstrumentCheckRuleXmlSingleCriteria();


	/**
	 * Constructor.
	 * @param oldDate dateD-1
	 * @param currentDate dateD
	 * @param ruleId ruleId
	 * @param ruleTypeId ruleTypeId
	 * @param changeType change type Id
	 */
	public InstrumentRuleXmlFilterSingleCriteriaBuilder(Date oldDate, Date currentDate, Integer ruleId,
			Integer ruleTypeId, Integer changeType) {
		// The dates, ids and change type are kept by the superclass for the methods below to read.
		super(oldDate, currentDate,  ruleId, ruleTypeId, changeType) ;
	}

	/**
	 * Writes changeType into the current record on every call; a criterion set after this call
	 * replaces that record, and the change type written here is lost.
	 */
	@Override
	public InstrumentCheckRuleXmlDataInterface getInstrumentCheckRuleXmlCriteria() {
		// add change type to the rule data
		instrumentCheckRuleXmlSingleCriteria.getInstrumentCheckRuleXmlData().setChangeType(changeType);
		return instrumentCheckRuleXmlSingleCriteria;
	}

	/**
	 * Plain-field criterion: the only kind here that sets a check date, and one of two, with
	 * andInstrFreeCriteria, that sets a ratio.
	 */
	@Override
	public void andSimpleCriteria(Field field, String sources, boolean constantOperand, OperandsByOperation operandsByOperation) {

		// The first operand value takes part in choosing the pattern, so the same field can get a
		// different pattern for a different operand.
		Object[] operands = operandsByOperation.getOperand();

		// get criteria extractor based on type of operand2
		PatternParameters patternParameters = new PatternParameters(null, null, operands[0], constantOperand, ruleTypeId);
		final InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);
		final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();

		// set existing criteria on instrumentCheckRuleXmlData
		instrumentCheckRuleXmlData.setFirstOperand(field);

		final InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(
				instrumentCheckRuleXmlData,
				operands);

		// store extracted rule
		instrumentCheckPattern.extractRule(ruleProcessor);

		final String ratioSelected = operandsByOperation.getRatioSelected();

		// 1.0 is passed to DoubleUtils as the default ratio for the selected ratio text.
		Double ratio = DoubleUtils.getDouble(ratioSelected, 1.0);

		// add fields from top level
		instrumentCheckRuleXmlData.setRatio(ratio);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		// sources is read as one source id here, not as the comma-separated list the multi-source
		// builder splits.
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setRuleId(ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(currentDate);
		instrumentCheckRuleXmlData.setOldDate(oldDate);
		instrumentCheckRuleXmlData.setCheckDate(operandsByOperation.getCheckDateSelected());

		// Both setters replace the previous record and pattern, so a second criterion on the same
		// builder overwrites the first.
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckPattern(instrumentCheckPattern);
	}

	@Override
	public void addOperandCriteria(String objectTypeOperand, Field operandFieldName,
			Integer sourceId) {
		// Writes into the record set by the last criterion call instead of creating one, so it
		// must follow that call; a later criterion call drops this second operand.
		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = instrumentCheckRuleXmlSingleCriteria
				.getInstrumentCheckRuleXmlData();
		instrumentCheckRuleXmlData.setSecondOperand(operandFieldName);
		instrumentCheckRuleXmlData.setSecondOperandSourceId(sourceId);
	}

	/**
	 * Like the field overload, but the second operand is named by indicator id; both overloads set
	 * the second operand source id.
	 */
	@Override
	public void addOperandCriteria(Integer secondOperedIndicatorId, Integer sourceId) {
		InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = instrumentCheckRuleXmlSingleCriteria
				.getInstrumentCheckRuleXmlData();
		instrumentCheckRuleXmlData
				.setSecondOperandIndicatorId(secondOperedIndicatorId);
		instrumentCheckRuleXmlData.setSecondOperandSourceId(sourceId);
	}

	/**
	 * Typogen criterion: the typogen type and first operand value choose the pattern, and unlike
	 * andSimpleCriteria no ratio or check date is set.
	 */
	@Override
	public void andTypogenCriteria(Integer typogenTypeId, String sources,
			Collection<Field> typogenFields, boolean constantOperand,
			OperandsByOperation operandsByOperation) {
		Object[] operands = operandsByOperation.getOperand();
		// get criteria extractor based on type of operand2
		PatternParameters patternParameters = new PatternParameters(typogenTypeId, null, operands[0], constantOperand, ruleTypeId);
		final InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);
		final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		// set existing criteria on instrumentCheckRuleXmlData
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setFirstOperandTypogenId(typogenTypeId);
		final InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(
				instrumentCheckRuleXmlData,
				operands);
		// store extracted rule
		instrumentCheckPattern.extractRule(ruleProcessor);
		// add fields from top level
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(currentDate);
		instrumentCheckRuleXmlData.setOldDate(oldDate);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckPattern(instrumentCheckPattern);

	}

	@Override
	public void andExternalCodesCriteria(Integer externalCodeTypeId,
			Collection<Field> externalCodesFields, boolean constantOperand,
			OperandsByOperation operandsByOperation) {
		Object[] operands = operandsByOperation.getOperand();
		// Get criteria extractor based on type of operand2
		PatternParameters patternParameters = new PatternParameters(null, externalCodeTypeId, operands[0], constantOperand, ruleTypeId);
		final InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);
		final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		final InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(
				instrumentCheckRuleXmlData,
				operands);
		// store extracted rule
		instrumentCheckPattern.extractRule(ruleProcessor);
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(currentDate);
		instrumentCheckRuleXmlData.setOldDate(oldDate);
		// This criterion sets no first operand source id, only the external code id.
		instrumentCheckRuleXmlData
				.setFirstOperandExternalCodeId(externalCodeTypeId);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckPattern(instrumentCheckPattern);
	}

	@Override
	public void andInstrFreeCriteria(Integer indicatorTypeId, String sources,
			Collection<Field> indicatorFields,
			OperandsByOperation operandsByOperation, boolean constantOperand) {
		Object[] operands = operandsByOperation.getOperand();
		// Get criteria extractor based on type of operand2
		PatternParameters patternParameters = new PatternParameters(indicatorTypeId, null, operands[0], constantOperand, ruleTypeId);
		final InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternParameters);
		final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData = new InstrumentCheckRuleXmlData();
		final InstrumentCheckPatternRuleProcessor ruleProcessor = new InstrumentCheckPatternRuleProcessor(
				instrumentCheckRuleXmlData,
				operands);
		// store extracted rule
		instrumentCheckPattern.extractRule(ruleProcessor);

		final String ratioSelected = operandsByOperation.getRatioSelected();

		Double ratio = DoubleUtils.getDouble(ratioSelected, 1.0);

		// add fields from top level
		instrumentCheckRuleXmlData.setOperation(operandsByOperation.getOperation());
		instrumentCheckRuleXmlData.setRuleId(ruleId);
		instrumentCheckRuleXmlData.setCurrentDate(currentDate);
		instrumentCheckRuleXmlData.setOldDate(oldDate);
		// The record carries the indicator id and one source id, plus the ratio read with 1.0 as
		// its default.
		instrumentCheckRuleXmlData.setFirstOperandIndicatorId(indicatorTypeId);
		instrumentCheckRuleXmlData.setFirstOperandSourceId(IntegerUtils.getInteger(sources));
		instrumentCheckRuleXmlData.setRatio(ratio);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckRuleXmlData(instrumentCheckRuleXmlData);
		instrumentCheckRuleXmlSingleCriteria.setInstrumentCheckPattern(instrumentCheckPattern);
	}
}
