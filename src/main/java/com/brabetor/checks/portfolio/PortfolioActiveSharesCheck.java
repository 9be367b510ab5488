/*
 * Requires a portfolio to have at least one live share. An empty share list and a list with no
 * live share lead to the same error on the IS_ALIVE field.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

public class PortfolioActiveSharesCheck extends AbstractShareCheck {

	public PortfolioActiveSharesCheck(final ObjectType objectType) {
		super(objectType);
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		final MoList shares = findPortfolioShares(mo, moSet);

		// The message is built once and used by both failing paths.
		final Message message = Message.error("msg.portfolio.atLeastOneActiveShare").set("PTF", getPorfolioName(mo, moSet));
		// With no shares at all, the result is known without counting.
		if (shares.size() == 0) {
			report.addMessage(mo.getKey(), PortfolioShareClassType.IS_ALIVE, message);
			return;
		}

		int count = 0;
		for (final ManagedObject share : shares) {
			// The flag is unboxed to a primitive, so it must be set on each share.
			final boolean isAlive = share.get(PortfolioShareClassType.IS_ALIVE);
			if (isAlive) {
				count++;
			}
		}

		if (count == 0) {
			report.addMessage(mo.getKey(), PortfolioShareClassType.IS_ALIVE, message);
		}
	}

}
