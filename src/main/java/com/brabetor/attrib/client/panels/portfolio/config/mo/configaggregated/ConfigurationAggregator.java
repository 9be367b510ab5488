/*
 * Merges a sequence of portfolio/benchmark link rows into aggregated configuration objects, one
 * per run of consecutive rows sharing the same portfolio id and portfolio configuration id.
 * Callers obtain an instance with initialise, pass each row to process, then call complete to
 * flush the last pending object into the set. The builder in progress and the last seen key pair
 * are shared across calls, so input must be sorted by those two ids. Otherwise one configuration
 * is split into several aggregates.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.Date;

/**
 * The ConfigurationAggregator can be used to calculate the aggregated configurations from a set of
 * date configurations.
 */
public class ConfigurationAggregator {

	private final MoSet moSet;
	/**
	 * Key pair of the group being built; both null before the first row, so the first row always
	 * starts a new group.
	 */
	private Integer lastPtfId;
	private Integer lastConfigId;
	/**
	 * Aggregate for the current group; it is inserted into moSet only when the next group starts
	 * or complete is called.
	 */
	private ManagedObjectBuilder currentMoBuilder;

	public static ConfigurationAggregator initialise(MoSet localMoSet) {
		return new ConfigurationAggregator(localMoSet);
	}

	private ConfigurationAggregator(MoSet moSet) {
		this.moSet = moSet;
	}

	public void process(ManagedObject attrLnConfigMo) {
		Integer ptfId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
		Integer portfConfigId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

		// Both ids are dereferenced, so every row must carry a non-null portfolio id and
		// configuration id.
		if (ptfId.equals(lastPtfId) && portfConfigId.equals(lastConfigId)) {
			// A later row in the same group overwrites the dates and benchmark and marks the
			// aggregate released. For rows (ptf 1, cfg 5), (1, 5), (2, 5): the second row turns
			// the first aggregate's IS_RELEASED to true and takes its dates; the third row inserts
			// it and starts a new one.
			currentMoBuilder
					.set(AggregatedConfigurationType.BEGIN_DATE, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
					.set(AggregatedConfigurationType.END_DATE, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.END_DATE))
					.set(AggregatedConfigurationType.BENCH_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID))
					.set(AggregatedConfigurationType.IS_RELEASED, Boolean.TRUE);
		} else {
			lastPtfId = ptfId;
			lastConfigId = portfConfigId;
			// Flushes the previous group before the builder is replaced; on the first call the
			// builder is null and nothing is inserted.
			insertMoBuilder(currentMoBuilder, moSet);
			// Static settings are copied from the first row of the group only; IS_RELEASED starts
			// false and stays false when the group has a single row.
			currentMoBuilder = ManagedObjectBuilder.init(AggregatedConfigurationType.INSTANCE)
					.set(AggregatedConfigurationType.ATPTF_ID, ptfId)
					.set(AggregatedConfigurationType.PORTF_CONFIG_ID, portfConfigId)
					.set(AggregatedConfigurationType.CALC_SETTING_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID))
					.set(AggregatedConfigurationType.SOURCE_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.SOURCE_ID))
					.set(AggregatedConfigurationType.FIF_SETTINGS_NAME_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.FIF_SETTINGS_NAME_ID))
					.set(AggregatedConfigurationType.CURRENCY_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID))
					.set(AggregatedConfigurationType.CURRENCY_VALUATION_POINT_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID))
					.set(AggregatedConfigurationType.SEGMENT_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID))
					.set(AggregatedConfigurationType.IS_DEFAULT, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))

					.set(AggregatedConfigurationType.BEGIN_DATE, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
					.set(AggregatedConfigurationType.END_DATE, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.END_DATE))
					.set(AggregatedConfigurationType.BENCH_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID))
					.set(AggregatedConfigurationType.IS_RELEASED, Boolean.FALSE)

					.set(AggregatedConfigurationType.MASTER_PTF_CONFIG_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.MASTER_PTF_CONFIG_ID))
					.set(AggregatedConfigurationType.MASTER_PTF_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID))
					.set(AggregatedConfigurationType.NOTE, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.NOTE))
					.set(AggregatedConfigurationType.IS_FIXED_INCOME, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME))
					.set(AggregatedConfigurationType.IS_EQUITY, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_EQUITY))
					.set(AggregatedConfigurationType.IS_EX_ANTE_RISK, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK))
					.set(AggregatedConfigurationType.IS_EX_POST_RISK, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_EX_POST_RISK))
					.set(AggregatedConfigurationType.IS_RISK_RECONCILIATION,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION))
					.set(AggregatedConfigurationType.IS_TOTAL_RETURN, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN))
					.set(AggregatedConfigurationType.IS_WORKFLOW, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_WORKFLOW))
					.set(AggregatedConfigurationType.IS_IRR, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_IRR))
					.set(AggregatedConfigurationType.IS_ASSET_ALLOCATION,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_ASSET_ALLOCATION))
					.set(AggregatedConfigurationType.IS_ASSET_BREAKDOWN,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_ASSET_BREAKDOWN))
					.set(AggregatedConfigurationType.WITH_EFFECT_OVERRIDE,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE))
					.set(AggregatedConfigurationType.TEMPLATE_ID, attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.TEMPLATE_ID))
					.set(AggregatedConfigurationType.SECURITIZATION_SETTING_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.SECURITIZATION_SETTING_ID))
					.set(AggregatedConfigurationType.PERIOD_SETTING_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.PERIOD_SETTING_ID))
					.set(AggregatedConfigurationType.ASSET_ALLOCATION_SETTINGS_ID,
							attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID));
		}
	}

	public void complete() {
		// currentMoBuilder is not cleared here, so a second call passes the same builder to
		// insertMoBuilder again.
		insertMoBuilder(currentMoBuilder, moSet);
	}

	private void insertMoBuilder(ManagedObjectBuilder currentMoBuilder, MoSet moSet) {
		if (currentMoBuilder == null) {
			return;
		}
		MoSetUtils.createFromMo(moSet, currentMoBuilder.getMo());
	}

}
