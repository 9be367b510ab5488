/*
 * Reports a share whose code is also held by a share of a different portfolio. reset() loads every
 * share with its name, code and portfolio id, indexes them by code, and builds a map from
 * portfolio id to portfolio name. process() takes each share returned by findShares and looks up
 * its code in that index. It raises one error for each share of another portfolio holding the same
 * code. process() therefore only sees the data from the last reset().
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks that the ptf share code is not used by a share of another portfolio.
 */
public class OtherPortfolioShareUniqueCodeCheck extends AbstractShareCheck {
	private final ReadOnlyMoAccess moAccess;
	/**
	 * Maps a share code to every loaded share with that code, so one lookup finds all holders of a
	 * code.
	 */
	private final MultiValuesHashMap<String, ManagedObject> shareMosByCode = new MultiValuesHashMap<String, ManagedObject>();
	/**
	 * Lets an error name the other portfolio without another query; filled by reset().
	 */
	private final Map<Integer, String> portfolioNamesById = new HashMap<Integer, String>();

	public OtherPortfolioShareUniqueCodeCheck(final ObjectType targetType, final ReadOnlyMoAccess moAccess) {
		super(targetType);
		this.moAccess = moAccess;
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		// The object being checked may yield several shares, and each is checked on its own.
		final MoList ptfShares = findShares(mo, moSet);
		for (final ManagedObject ptfShare : ptfShares) {
			processErroneousShares(ptfShare, report);
		}
	}

	private void processErroneousShares(final ManagedObject ptfShare, final MoReport report) {
		final String pshCode = ptfShare.get(PortfolioShareClassType.PSH_CODE);
		// A share without a code cannot clash with another, so it is skipped.
		if (pshCode == null) {
			return;
		}

		final Integer pshId = ptfShare.get(PortfolioShareClassType.PORTF_SHARE_ID);
		// Drops the holders that belong to the same portfolio as the checked share, leaving only
		// other portfolios. For example, say code A is held by share 5 of portfolio 1 and share 9
		// of portfolio 2. Checking share 5 keeps only share 9.
		final MoList sameCodeShareMos = new MoList(shareMosByCode.get(pshCode)).filter(new NotFilter(new MoFieldFilter(
				PortfolioShareClassType.PORTF_ID, ptfShare.get(PortfolioShareClassType.PORTF_ID))));
		for (final ManagedObject sameCodeShareMo : sameCodeShareMos) {
			// Guards against reporting the checked share against itself.
			if (sameCodeShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID).equals(pshId)) {
				continue;
			}

			// In the example, this adds one error on share 5's code field, naming share 9 and the
			// name of portfolio 2.
			report.addMessage(
					ptfShare.getKey(),
					PortfolioShareClassType.PSH_CODE,
					Message.error("msg.portfolio.shareCodeAlreadyUsed").set("CODE", pshCode)
							.set("NAME", sameCodeShareMo.get(PortfolioShareClassType.NAME))
							.set("PORTFOLIO_NAME", portfolioNamesById.get(sameCodeShareMo.get(PortfolioShareClassType.PORTF_ID))));
		}
	}

	@Override
	public void reset() {
		// Only the name, code and portfolio id are selected, since these are the fields used
		// later.
		final MoList shareMos = moAccess.startQuery(PortfolioShareClassType.INSTANCE).select(PortfolioShareClassType.NAME)
				.select(PortfolioShareClassType.PSH_CODE).select(PortfolioShareClassType.PORTF_ID).execute();
		// The index is emptied before it is refilled, so repeated resets do not pile up stale
		// entries.
		shareMosByCode.clear();
		for (final ManagedObject shareMo : shareMos) {
			shareMosByCode.add(shareMo.get(PortfolioShareClassType.PSH_CODE), shareMo);
		}
		final MoList portfolioMos = moAccess.startQuery(PortfolioType.INSTANCE).select(PortfolioType.NAME).execute();
		for (final ManagedObject portfolioMo : portfolioMos) {
			portfolioNamesById.put(portfolioMo.get(PortfolioType.ID), portfolioMo.get(PortfolioType.NAME));
		}
	}
}
