/*
 * Holds one rule data and one pattern, set separately. The id queries choose which operand ids to
 * expose by checking which marker annotations the pattern's class carries. Each id list is either
 * the first and second operand's pair or empty. The container methods do nothing or return null.
 * The pattern must be set before the id getters are called, and the rule data before any getter
 * that reads it, or a NullPointerException follows.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckContainer;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.DynamicPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.core.metamodel.Field;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InstrumentCheckRuleXmlSingleCriteria implements InstrumentCheckRuleXmlDataInterface {

	private InstrumentCheckPattern instrumentCheckPattern;
	private InstrumentCheckRuleXmlData instrumentCheckRuleXmlData;
	
	@Override
	public void setInstrumentCheckRuleXmlData(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData) {
		this.instrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
	}

	@Override
	public InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData() {
		return this.instrumentCheckRuleXmlData;
	}

	@Override
	public List<InstrumentCheckContainer> getInstrumentChecksContainer() {
		return null;
	}

	@Override
	public void addInstrumentCheckDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData,
			InstrumentCheckPattern instrumentCheckPattern) {
	}
	
	@Override
	public List<Field> getListOfFields() {
		// Always two entries, first operand then second; Arrays.asList returns a fixed-size list,
		// so callers cannot add or remove entries.
		return Arrays.asList(this.instrumentCheckRuleXmlData.getFirstOperand(), this.instrumentCheckRuleXmlData.getSecondOperand());
	}
	
	@Override
	public List<Integer> getListOfTypoIds() {
		// The annotation is looked up on the runtime class of the pattern, so a pattern subclass
		// counts only if its own class carries TypoPattern or inherits it as an @Inherited
		// annotation.
		if (this.instrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)){
			return Arrays.asList(
					this.instrumentCheckRuleXmlData.getFirstOperandTypogenId(), 
					this.instrumentCheckRuleXmlData.getSecondOperandTypogenId());
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public List<Integer> getListOfSourceIds() {
		// Either TypoPattern or DynamicPattern enables source ids; a pattern class carrying both
		// still yields one two-element list.
		if (this.instrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class) || this.instrumentCheckPattern.getClass().isAnnotationPresent(DynamicPattern.class)){
			return Arrays.asList(
					this.instrumentCheckRuleXmlData.getFirstOperandSourceId(), 
					this.instrumentCheckRuleXmlData.getSecondOperandSourceId());
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public List<Integer> getListOfExtcodeIds() {
		// The pair read here is the first operand's external code id and the second operand's
		// external code type id.
		if (this.instrumentCheckPattern.getClass().isAnnotationPresent(ExternalCodePattern.class)){
			return Arrays.asList(
					this.instrumentCheckRuleXmlData.getFirstOperandExternalCodeId(), 
					this.instrumentCheckRuleXmlData.getSecondOperandExternalCodeTypeId());
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public List<Integer> getListOfIndicatorIds() {
		// Indicator ids appear only for DynamicPattern, so a dynamic pattern yields both source
		// ids and indicator ids.
		if (this.instrumentCheckPattern.getClass().isAnnotationPresent(DynamicPattern.class)){
			return Arrays.asList(
					this.instrumentCheckRuleXmlData.getFirstOperandIndicatorId(), 
					this.instrumentCheckRuleXmlData.getSecondOperandIndicatorId());
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public Date getOldDate() {
		return this.instrumentCheckRuleXmlData.getOldDate();
	}

	@Override
	public Date getCurrentDate() {
		return this.instrumentCheckRuleXmlData.getCurrentDate();
	}

	@Override
	public InstrumentCheckPattern getInstrumentCheckPattern() {
		return this.instrumentCheckPattern;
	}

	@Override
	public void setInstrumentCheckPattern(InstrumentCheckPattern instrumentCheckPattern) {
		this.instrumentCheckPattern = instrumentCheckPattern;
	}

}
