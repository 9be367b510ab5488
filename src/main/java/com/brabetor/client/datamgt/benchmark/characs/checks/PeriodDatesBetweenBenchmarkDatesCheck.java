/*
 * Checks a period's begin date against the benchmark passed to the constructor. It reports an
 * error if the date is after the closing date and another if it is before the creation date. A
 * bound that is not set is skipped, and the period's end date is not examined.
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

public class PeriodDatesBetweenBenchmarkDatesCheck extends AbstractMoCheck {

	private final ManagedObject benchMo;

	public PeriodDatesBetweenBenchmarkDatesCheck(ManagedObject benchMo) {
		super(BenchmarkDefinitionPeriodType.INSTANCE);
		this.benchMo = benchMo;
	}

	@Override
	public void process(ManagedObject benchDefPeriodMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
	        MoReport report) {

		Date closingDate = benchMo.get(BenchmarkType.CLOSING_DATE);
		Date creationDate = benchMo.get(BenchmarkType.BENCH_CREATION_DATE);

		Date benchDefPeriodBeginDate = benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
		// Example: with a closing date of Jun30, a period beginning Jul1 is reported, while one
		// beginning Jun30 passes only if DateUtils.isAfter is strict.
		if (closingDate != null && DateUtils.isAfter(benchDefPeriodBeginDate, closingDate)) {
			report.addMessage(benchDefPeriodMo.getKey(), BenchmarkDefinitionPeriodType.BEGIN_DATE, Message.error("msg.date.is.after.closing.date"));
		}

		// Runs independently of the closing test, so a benchmark with inverted dates can yield
		// both errors.
		if (creationDate != null && DateUtils.isBefore(benchDefPeriodBeginDate, creationDate)) {
			report.addMessage(benchDefPeriodMo.getKey(), BenchmarkDefinitionPeriodType.BEGIN_DATE, Message.error("msg.date.is.before.creation.date"));
		}

	}
}
