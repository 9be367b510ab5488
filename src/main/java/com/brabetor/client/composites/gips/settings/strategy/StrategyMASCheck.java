/*
 * Validates the band settings of a strategy rule whose TYPE is 1 and reports each problem as an
 * error against the offending field in the MoReport. process returns early for any other type. It
 * then reads the five band values and reports each of the four required ones that is missing.
 * Finally it checks their ordering, but only between values that are present, so a missing band
 * yields just its empty-field error.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

import java.util.Date;

class StrategyMASCheck extends AbstractMoCheck {

	StrategyMASCheck() {
		super(CompositeStrategyRuleXmlType.INSTANCE);
	}

	@Override
	public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		if (!mo.get(CompositeStrategyRuleXmlType.TYPE).equals(1)) {
			// is not MAS rule, nothing to validate
			return;
		}
		
		Double upperBand = mo.get(CompositeStrategyRuleXmlType.UPPER_BAND);
		Double lowerBand = mo.get(CompositeStrategyRuleXmlType.LOWER_BAND);
		Integer upperBandPeriod = mo.get(CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD);
		Integer lowerBandPeriod = mo.get(CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD);
		Double exclusionBand = mo.get(CompositeStrategyRuleXmlType.EXCLUSION_BAND);

		// Each missing value is reported on its own field, so a rule lacking all four gets four
		// separate errors.
		if (upperBand == null){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.UPPER_BAND,
					Message.error("msg.check.strategyRule.error.upperBandEmpty"));
		}
		
		if (lowerBand == null){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.LOWER_BAND,
					Message.error("msg.check.strategyRule.error.lowerBandEmpty"));
		}
		
		if (upperBandPeriod == null){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD,
					Message.error("msg.check.strategyRule.error.upperBandPeriodEmpty"));
		}
		
		if (lowerBandPeriod == null){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD,
					Message.error("msg.check.strategyRule.error.lowerBandPeriodEmpty"));
		}
		
		// The comparison is strict, so equal bands pass, while lower 5.0 with upper 3.0 reports an
		// error against LOWER_BAND.
		if ((lowerBand != null) && (upperBand != null) && (lowerBand > upperBand)){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.LOWER_BAND,
					Message.error("msg.gips.mas.lowerBandAboveUpperBand"));
		}
		
		// EXCLUSION_BAND is never reported as empty; when set it must not exceed the lower band,
		// so exclusion 6.0 with lower 5.0 is flagged while 5.0 with 5.0 passes.
		if ((exclusionBand != null) && (lowerBand != null) && (exclusionBand > lowerBand)){
			report.addMessage(mo.getKey(), CompositeStrategyRuleXmlType.EXCLUSION_BAND,
					Message.error("msg.gips.mas.exclusionBandAboveLowerBand"));
		}
	}
	
	
}
