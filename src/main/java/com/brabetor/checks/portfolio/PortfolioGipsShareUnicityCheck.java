/*
 * Allows at most one GIPS share per portfolio. It counts the shares whose GIPS flag is true and
 * reports once if the count exceeds one.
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

public class PortfolioGipsShareUnicityCheck extends AbstractShareCheck {

	public PortfolioGipsShareUnicityCheck(final ObjectType objectType) {
		super(objectType);
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		final MoList shareMos = findPortfolioShares(mo, moSet);

		int count = 0;
		for (final ManagedObject shareMo : shareMos) {
			// A null or false flag is not counted.
			if (Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_GIPS))) {
				count++;
			}
		}

		// Zero GIPS shares is accepted; only two or more raise the error.
		if (count > 1) {
			report.addMessage(mo.getKey(), PortfolioShareClassType.IS_GIPS,
					Message.error("msg.portfolio.tooManyGipsShare").set("PTF", getPorfolioName(mo, moSet)));
		}
	}
}
