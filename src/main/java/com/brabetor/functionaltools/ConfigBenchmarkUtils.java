/*
 * Finds the benchmark id configured for a portfolio and configuration at a given calculation end
 * date, by choosing among the portfolio-benchmark link records the one in force at that date.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.Date;

public class ConfigBenchmarkUtils {
	/**
	 * Permet de retrouver le l'id du benchmark renseigné dans les AttrPtf bench type
	 * @return l'id du benchmark si existe
	 */
	public static Integer getBenchIdFromConfig(Date calculEndDate, PortfolioManager portfolioManager, Integer portfId,
			Integer portfConfigId) {
		MoList configMos = portfolioManager.getAttrLinkPtfBench(portfId, portfConfigId);
		// A record is kept only when its BEGIN_DATE is strictly before calculEndDate and its
		// END_DATE is either greater than that date or null. Among the kept records, the last one
		// after sorting on BEGIN_DATE wins.
		ManagedObject configMo = configMos.filter(new AndFilter(new MoFilter[]{
				new StrictlyLesserThanFilter(ATTRLinkAttrPtfBenchType.BEGIN_DATE, calculEndDate),
				new OrFilter(new MoFilter[]{new GreaterThanFilter(ATTRLinkAttrPtfBenchType.END_DATE, calculEndDate),
						new IsNullFilter(ATTRLinkAttrPtfBenchType.END_DATE)})}))
				.sort(MoSorter.initWithField(ATTRLinkAttrPtfBenchType.BEGIN_DATE)).getLastOrNull();

		Integer benchId = null;
		// When no record matches, configMo is null and the method returns null rather than
		// throwing.
		if (configMo != null) {
			benchId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
		}
		return benchId;
	}
}
