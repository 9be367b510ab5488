/*
 * Reports a portfolio whose code is already used by another portfolio. reset() loads every
 * portfolio's name and code and indexes them by code. process() looks up the checked portfolio's
 * code and raises one error for each other portfolio holding it. Results reflect the data as of
 * the last reset().
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

/**
 * Checks that the portfolio code is not already used.
 */
public class PortfolioUniqueCodeCheck extends AbstractShareCheck {
	private final ReadOnlyMoAccess moAccess;
	/**
	 * Maps a portfolio code to all loaded portfolios with that code.
	 */
	private final MultiValuesHashMap<String, ManagedObject> portfolioMosByCode = new MultiValuesHashMap<String, ManagedObject>();

	/**
	 * The target type is fixed to portfolios, unlike the share checks that receive it as a
	 * parameter.
	 */
	public PortfolioUniqueCodeCheck(final ReadOnlyMoAccess moAccess) {
		super(PortfolioType.INSTANCE);
		this.moAccess = moAccess;
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {

		final String portfCode = mo.get(PortfolioType.CODE);
		// A portfolio without a code is not checked.
		if (portfCode == null) {
			return;
		}

		final Integer portfId = mo.get(PortfolioType.ID);
		// The entries for this code include the checked portfolio itself, if it was loaded.
		final MoList sameCodePortfolioMos = new MoList(portfolioMosByCode.get(portfCode));
		for (final ManagedObject sameCodePortfolioMo : sameCodePortfolioMos) {
			// Comparing ids excludes the portfolio itself. For example, code X held by portfolios
			// 3 and 7 gives portfolio 3 one error naming portfolio 7.
			if (sameCodePortfolioMo.get(PortfolioType.ID).equals(portfId)) {
				continue;
			}

			report.addMessage(mo.getKey(), PortfolioType.CODE,
					Message.error("msg.portfolio.codeAlreadyUsed").set("CODE", portfCode)
							.set("NAME", sameCodePortfolioMo.get(PortfolioType.NAME)));
		}
	}

	@Override
	public void reset() {
		final MoList portfolioMos = moAccess.startQuery(PortfolioType.INSTANCE).select(PortfolioType.NAME).select(PortfolioType.CODE)
				.execute();

		// The index is cleared before it is refilled so that entries from an earlier reset do not
		// remain.
		portfolioMosByCode.clear();
		for (final ManagedObject portfolioMo : portfolioMos) {
			portfolioMosByCode.add(portfolioMo.get(PortfolioType.CODE), portfolioMo);
		}
	}
}
