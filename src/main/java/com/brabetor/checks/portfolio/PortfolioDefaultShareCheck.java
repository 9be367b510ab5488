/*
 * Requires a portfolio to have a share that is both default and alive. It filters the portfolio's
 * shares on both flags and raises an error if none remain.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

public class PortfolioDefaultShareCheck extends AbstractShareCheck {

	public PortfolioDefaultShareCheck(final ObjectType objectType) {
		super(objectType);
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		// Both flags must equal true. A default share that is no longer alive does not satisfy the
		// rule.
		final AndFilter activeDefaultFilter = new AndFilter(new MoFieldFilter(PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE),
				new MoFieldFilter(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE));

		final MoList defaultShareMos = MoUtils.filter(findPortfolioShares(mo, moSet), activeDefaultFilter);
		// Any number of matching shares, one or more, passes. Only zero is reported.
		if (defaultShareMos.isEmpty()) {
			report.addMessage(mo.getKey(), PortfolioShareClassType.IS_DEFAULT,
					Message.error("msg.portfolio.noDefaultActiveShare").set("PTF", getPorfolioName(mo, moSet)));
		}
	}

}
