/*
 * Enforces two rules on the shares of the checked object, considering only shares whose type is
 * the portfolio share type. First, no more than one share of that type is allowed. Second, the
 * loaded-until date of each such share's source holdings must not fall before the share's initial
 * NAV date. process() runs the source-holding check first and then counts the shares. Both rules
 * read shares, source holdings and source records from the supplied moSet.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;

import java.util.Date;

public class PShareUnicityCheck extends AbstractShareCheck {

	public PShareUnicityCheck(final ObjectType objectType) {
		super(objectType);
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		// The shares are gathered once and used only for the count; the date check gathers its own
		// list.
		final MoList shareMos = findPortfolioShares(mo, moSet);

		// This runs for every object, whatever the result of the count below.
		checkPShareSourceHoldingLoadedDate(report, mo, moSet);

		int count = 0;
		for (final ManagedObject shareMo : shareMos) {
			// Only shares of the portfolio share type count. A portfolio with one such share and
			// any number of other shares passes.
			if (TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID))) {
				count++;
			}
		}

		// Two or more such shares give one error on the checked object, naming the portfolio's
		// code and name.
		if (count > 1) {
			final ManagedObject portfMo = getPortfolioMo(mo, moSet);
			report.addMessage(
					mo.getKey(),
					PortfolioShareClassType.P_SHARE_TYPE_ID,
					Message.error("msg.portfolio.tooManyPShare").set("PTF_CODE", portfMo.get(PortfolioType.CODE))
							.set("PTF_NAME", portfMo.get(PortfolioType.NAME)));
		}
	}

	private void checkPShareSourceHoldingLoadedDate(final MoReport report, final ManagedObject mo, final ReadOnlyMoSet moSet) {
		MoList shareMos = new MoList();
		// If the object is a share, only that share is checked. If it is a portfolio, all its
		// shares are checked. Any other object type leaves the list empty, so nothing is reported.
		if (PortfolioShareClassType.INSTANCE.equals(mo.getObjectType())) {
			shareMos.add(mo);
		} else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
			shareMos = findPortfolioShares(mo, moSet);
		}

		for (final ManagedObject shareMo : shareMos) {
			if (!TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID))) {
				continue;
			}

			final Date initialNavDate = shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
			// Source-holding links are matched on the share id.
			final MoList pshareShourceHoldingMos = moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(
					ShareSourceHoldingType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)));
			for (final ManagedObject pshareShourceHoldingMo : pshareShourceHoldingMos) {
				final Date sourceHoldingLoadedUntil = pshareShourceHoldingMo.get(ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL);
				// A share without an initial NAV date is never flagged. For example, data loaded
				// until day 10 for a share whose initial NAV date is day 15 raises an error.
				if (initialNavDate != null && DateUtils.isBefore(sourceHoldingLoadedUntil, initialNavDate)) {
					// The linked source record supplies the external code and name shown in the
					// message.
					final ManagedObject sourceMo = MoLinkUtils.findTargetMo(
							pshareShourceHoldingMo,
							ShareSourceHoldingType.SOURCE_HOLDING_ID,
							moSet);

					report.addMessage(
							pshareShourceHoldingMo.getKey(),
							ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL,
							Message.error("msg.sourceHolding.pShareSourceLoadedUntil.before.initialNavDate")
									.set("SOURCE_CODE", sourceMo.get(TSourceHoldingType.EXT_CODE))
									.set("SOURCE_NAME", sourceMo.get(TSourceHoldingType.EXT_NAME))
									.set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
									.set("SHARE_CODE", shareMo.get(PortfolioShareClassType.PSH_CODE)));
				}
			}
		}
	}

}
