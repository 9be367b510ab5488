/*
 * Checks two rules between a portfolio's computed-performance settings and its
 * internal-performance settings. First, computed performance needs a begin date. Second, when both
 * computed and internal loading are on, the internal load must not end after the computed begin
 * date. Both errors are attached to the computed begin date field.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

/**
 * Checks that portfolio data sources informations are consistent.
 */
public class PortfolioDataSourcesCheck extends AbstractShareCheck {

	public PortfolioDataSourcesCheck(final ObjectType targetType) {
		super(targetType);
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		final Boolean isInternalPerfComputed = mo.get(PortfolioType.LOAD_COMPUTED_PERF);
		final Date beginComputedDate = mo.get(PortfolioType.LOAD_COMPUTED_PERF_BEGIN_DATE);
		// This rule only fires when the begin date is null, while the rule below needs it to be
		// non-null. So at most one of the two errors is raised.
		if (BooleanUtils.getBoolean(isInternalPerfComputed) && beginComputedDate == null) {
			report.addMessage(mo.getKey(), PortfolioType.LOAD_COMPUTED_PERF_BEGIN_DATE, Message
					.error("msg.portfolio.beginDateDecomposedPerformance.missingMandatory").set("PTF", getPorfolioName(mo, moSet)));
		}

		final Boolean isInternalPerfLoaded = mo.get(PortfolioType.LOAD_INTERNAL_PERF);
		// The date order is only checked when both loading options are enabled.
		if (BooleanUtils.getBoolean(isInternalPerfLoaded) && BooleanUtils.getBoolean(isInternalPerfComputed)) {
			final Date endLoadDate = mo.get(PortfolioType.LOAD_INTERNAL_PERF_END_DATE);
			// For example, an internal load ending on day 20 with computed performance starting on
			// day 15 is reported as invalid.
			if (beginComputedDate != null && DateUtils.isAfter(endLoadDate, beginComputedDate)) {
				report.addMessage(mo.getKey(), PortfolioType.LOAD_COMPUTED_PERF_BEGIN_DATE,
						Message.error("msg.portfolio.beginDateDecomposedPerformance.invalid").set("PTF", getPorfolioName(mo, moSet)));
			}
		}
	}

}
