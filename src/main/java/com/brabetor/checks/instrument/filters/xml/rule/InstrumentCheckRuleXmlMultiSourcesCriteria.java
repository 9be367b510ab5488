/*
 * Collects several criteria, each a rule data paired with its pattern, in one list, and answers
 * the interface's queries from that list. Typogen ids and source ids come only from entries whose
 * pattern class carries the TypoPattern annotation. Dates and the pattern are read from the first
 * entry. addInstrumentCheckDataContainer must therefore run at least once before those getters are
 * called. The single rule data getter returns null, and both setters ignore their argument.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckContainer;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class InstrumentCheckRuleXmlMultiSourcesCriteria implements InstrumentCheckRuleXmlDataInterface {

	/**
	 * Filled only by addInstrumentCheckDataContainer, in call order; entry 0 supplies the dates
	 * and the pattern.
	 */
	private final List<InstrumentCheckContainer> instrumentChecksContainer = new ArrayList<>();
	
	@Override
	public InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData() {
		return null;
	}

	@Override
	public void setInstrumentCheckRuleXmlData(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData) {
	}

	@Override
	public List<InstrumentCheckContainer> getInstrumentChecksContainer() {
		return instrumentChecksContainer;
	}

	@Override
	public List<Field> getListOfFields() {
		return Collections.emptyList();
	}

	@Override
	public List<Integer> getListOfTypoIds() {
		// Gives one typogen id per TypoPattern entry, in insertion order and with duplicates kept;
		// for example, two typo entries with id 5 and one external code entry give [5, 5].
		return instrumentChecksContainer.stream()
			.filter(container -> container.getInstrumentCheckPattern().getClass().isAnnotationPresent(TypoPattern.class))
			.map(container -> container.getInstrumentCheckRuleXmlData().getFirstOperandTypogenId())
			.collect(Collectors.toList());
	}

	@Override
	public List<Integer> getListOfSourceIds() {
		// Each typo entry contributes a collection of source ids, which are flattened and
		// deduplicated in first-seen order; for example, [1, 2] and [2, 3] give [1, 2, 3].
		return instrumentChecksContainer.stream()
			.filter(container -> container.getInstrumentCheckPattern().getClass().isAnnotationPresent(TypoPattern.class))
			.map(container -> container.getInstrumentCheckRuleXmlData().getFirstOperandSourceIds())
			.flatMap(Collection::stream)
			.distinct()
			.collect(Collectors.toList());
	}

	@Override
	public List<Integer> getListOfExtcodeIds() {
		return Collections.emptyList();
	}

	@Override
	public List<Integer> getListOfIndicatorIds() {
		return Collections.emptyList();
	}
	
	@Override
	public Date getOldDate() {
		// Precondition: at least one entry has been added, otherwise get(0) throws
		// IndexOutOfBoundsException; the same holds for the current date and the pattern.
		return this.instrumentChecksContainer.get(0).getInstrumentCheckRuleXmlData().getOldDate();
	}

	@Override
	public Date getCurrentDate() {
		return this.instrumentChecksContainer.get(0).getInstrumentCheckRuleXmlData().getCurrentDate();
	}

	@Override
	public InstrumentCheckPattern getInstrumentCheckPattern() {
		// returns the pattern of the first container
		return this.instrumentChecksContainer.get(0).getInstrumentCheckPattern();
	}

	@Override
	public void setInstrumentCheckPattern(InstrumentCheckPattern instrumentCheckPattern) {
		// we have nothing to do
	}

	@Override
	public void addInstrumentCheckDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, InstrumentCheckPattern instrumentCheckPattern) {
		this.instrumentChecksContainer.add(new InstrumentCheckContainer(instrumentCheckRuleXmlData, instrumentCheckPattern));
	}

}
