/*
 * Validates a period's first rebalancing date when one is set. The date must pass
 * DateUtils.isStrictlyMaxBetween against the period's own begin and end dates, and it must not be
 * after the closing date of the benchmark passed to the constructor. Both errors go on
 * FIRST_REBALANCED_DATE, and one period can receive both.
 */
package com.brabetor.client.datamgt.benchmark.characs.checks;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Date;

public class FirstRebalancingDateCheck extends AbstractMoCheck {

	private final ManagedObject benchMo;

	public FirstRebalancingDateCheck(ManagedObject benchMo) {
		super(BenchmarkDefinitionPeriodType.INSTANCE);
		this.benchMo = benchMo;
	}

	@Override
	public void process(ManagedObject benchDefinitionPeriodMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
	        MoReport report) {
		Date firstRebalancedDate = benchDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.FIRST_REBALANCED_DATE);
		// With no rebalancing date neither test runs.
		if (firstRebalancedDate == null) {
			return;
		}
		Date beginDatePeriod = benchDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
		Date endDatePeriod = benchDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.END_DATE);

		// The bounds come from the period's own fields; the beginDate and endDate parameters are
		// not used.
		if (!(DateUtils.isStrictlyMaxBetween(firstRebalancedDate, beginDatePeriod, endDatePeriod))) {
			report.addMessage(benchDefinitionPeriodMo.getKey(), BenchmarkDefinitionPeriodType.FIRST_REBALANCED_DATE,
			        Message.error("msg.first.reblancing.date.between"));
		}
		Date closingDate = benchMo.get(BenchmarkType.CLOSING_DATE);
		// A benchmark with no closing date has no upper limit here.
		if (closingDate != null && DateUtils.isAfter(firstRebalancedDate, closingDate)) {
			report.addMessage(benchDefinitionPeriodMo.getKey(), BenchmarkDefinitionPeriodType.FIRST_REBALANCED_DATE,
			        Message.error("msg.first.reblancing.date.after.closing.date"));
		}
	}
}
