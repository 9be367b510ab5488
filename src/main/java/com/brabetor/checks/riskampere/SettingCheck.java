/*
 * Checks that the index chosen on a fund-in-fund reference setting is an index component of a
 * benchmark linked to the same portfolio and configuration. The setting's portfolio and config ids
 * select ATTRLinkAttrPtfBenchType links, whose distinct benchmark ids select
 * BenchmarkDefinitionType rows of entity type INDEX. The entity ids of those rows form the allowed
 * set. A setting without an index id passes, and one whose index is outside the set gets an error
 * naming the index.
 */
package com.brabetor.checks.riskampere;

import com.brabetor.checks.portfolio.AbstractShareCheck;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.RiskFundInFundReferenceSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.Set;

public class SettingCheck extends AbstractShareCheck {

	public SettingCheck() {
		super(RiskFundInFundReferenceSettingType.INSTANCE);
	}

	@Override
	public void process(ManagedObject settingMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
	        QueryBuilderFactory queryBuilderFactory, MoReport report) {
		Integer portfId = settingMo.get(RiskFundInFundReferenceSettingType.PORTF_ID);
		Integer tPortfConfigId = settingMo.get(RiskFundInFundReferenceSettingType.PORTF_CONFIG_ID);

		// Links must match both the portfolio id and the configuration id, so a benchmark linked
		// under another configuration of the same portfolio does not count.
		MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFieldFilter(
		        ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), new MoFieldFilter(
		        ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId)));
		// Taking distinct values collapses several links to the same benchmark into one id.
		Set<Integer> benchIds = MoUtils.getDistinctValues(configMos, ATTRLinkAttrPtfBenchType.BENCH_ID);

		// benchmark components that are indexes, whose entity ids are compared with the setting's index
		MoList benchDefMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE, new AndFilter(new MoFieldFilter(
		        BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX), new InMoFilter(BenchmarkDefinitionType.BENCHMARK_ID,
		        benchIds)));
		// For example, if the links point at benchmark 7 and benchmark 7 has index components 3
		// and 5, indexIds is {3, 5}, so a setting index of 4 is reported while 3 passes.
		Set<Integer> indexIds = MoUtils.getDistinctValues(benchDefMos, BenchmarkDefinitionType.ENTITY_ID);

		Integer indexId = settingMo.get(RiskFundInFundReferenceSettingType.INDEX_ID);

		if (indexId != null) {
			if (!indexIds.contains(indexId)) {
				// The index object is resolved only to put its INDEX_NAME into the message, read
				// through the CompositeIndexType field.
				ManagedObject indexMo = MoLinkUtils.findTargetMo(settingMo, RiskFundInFundReferenceSettingType.INDEX_ID,
				        moSet);

				report.addMessage(
				        settingMo.getKey(),
				        RiskFundInFundReferenceSettingType.INDEX_ID,
				        Message.error("msg.risk.ampere.setting.invalid.index").set("INDEX_NAME",
				                indexMo.get(CompositeIndexType.INDEX_NAME)));
			}
		}
	}
}
