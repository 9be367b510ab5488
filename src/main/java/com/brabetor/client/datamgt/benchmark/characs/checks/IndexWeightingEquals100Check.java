/*
 * For each period, sums the CONSTITUENT_WEIGHTING of its graphic rows and reports msg.203 on the
 * period when the total is not 1. The comparison is against 1, not 100, so weightings are treated
 * as fractions.
 */
package com.brabetor.client.datamgt.benchmark.characs.checks;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;

import java.util.Date;

public class IndexWeightingEquals100Check extends AbstractMoCheck {

	public IndexWeightingEquals100Check() {
		super(BenchmarkDefinitionPeriodType.INSTANCE);
	}

	@Override
	public void process(ManagedObject benchDefinitionPeriodMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
	        MoReport report) {
		Integer benchDefinitionPeriodId = benchDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.ID);
		MoList benchDefGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkDefinitionGraphicType.PERIOD_ID, benchDefinitionPeriodId);
		// A period with no rows is not flagged, even though its total would be 0.
		if (benchDefGraphicMos.isEmpty()) {
			return;
		}
		/** CHECKSTYLE:OFF */
		DoubleAggregator aggregator = new DoubleAggregator();
		/** CHECKSTYLE:ON */

		for (ManagedObject benchDefGraphicMo : benchDefGraphicMos) {
			aggregator.add(benchDefGraphicMo.get(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING));
		}
		final double total = DoubleUtils.getDouble(aggregator.getValue());
		// The tolerance is 1E-5. For example, 0.333334 × 3 = 1.000002 passes, while 0.5 + 0.3 +
		// 0.15 = 0.95 fails.
		if (!DoubleUtils.equals(Double.valueOf(total), Double.valueOf(1), 1E-5)) {
			report.addMessage(benchDefinitionPeriodMo.getKey(), BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING, Message.error("msg.203"));
		}
	}
}
