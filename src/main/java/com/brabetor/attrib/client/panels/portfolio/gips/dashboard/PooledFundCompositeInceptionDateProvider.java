package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.util.Date;

/**
 * Provides the inception date for a Pooled Fund Composite.
 */
class PooledFundCompositeInceptionDateProvider {
	
	/**
	 * This is the underlying portfolio, not the pooled fund being created.
	 */
	private final ManagedObject portfolioMo;
	private final MoAccess moAccess;
	private final Integer portfolioId;
	
	/**
	 * Instantiates a new pooled fund composite inception date provider.
	 * @param portfolioMo the underlying portfolio
	 * @param moAccess the mo access
	 */
	PooledFundCompositeInceptionDateProvider(ManagedObject portfolioMo, MoAccess moAccess) {
		this.portfolioMo = portfolioMo;
		this.moAccess = moAccess;
		this.portfolioId = portfolioMo.get(PortfolioType.ID);
	}
	
	/**
	 * Get the inception date.
	 * @return the date
	 */
	public Date get() {
		// First scenario: we try to find a source holding in relation to the
		// gips share of the underlying portfolio, then the share's initial NAV date
		ManagedObject gipsShare = getGipsShare();
		if (gipsShare != null) {
			ManagedObject sourceHoldingMo = getSourceHolding(gipsShare);
			Date startDate = sourceHoldingMo != null ? (Date) sourceHoldingMo.get(ShareSourceHoldingType.START_DATE) : null;
			if (startDate != null) {
				// A source holding without a start date falls through to the share's initial NAV date.
				return DateUtils.getLastDayOfMonth(startDate);
			}
			Date initialNavDate = gipsShare.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
			if (initialNavDate != null) {
				return DateUtils.getLastDayOfMonth(initialNavDate);
			}
		}
		// Second scenario: we try to use the portfolio begin invest date 
		Date beginInvestDate = portfolioMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE);
		if (beginInvestDate != null) {
			return DateUtils.getLastDayOfMonth(beginInvestDate);
		}
		// Default scenario: we use the previous month's end
		return DateUtils.getPreviousEndMonth(new Date());
	}

	/**
	 * Gets the gips share belonging to the underlying portfolio. 
	 * @return the <code>PortfolioShareClassType</code> ManagedObject
	 */
	private ManagedObject getGipsShare() {
		// If several GIPS shares exist, only the first returned row is used.
		return moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
				Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId), 
				Constraints.equal(PortfolioShareClassType.IS_GIPS, Boolean.TRUE)))
				.select(PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
				.execute().getFirstOrNull();
	}

	/**
	 * Gets the source holding mo corresponding to the underlying portfolio, associated with the 
	 * gips share, having the same currency.
	 * @param gipsShare the gips share
	 * @return the source holding, or <code>null</code> if not found
	 */
	private ManagedObject getSourceHolding(ManagedObject gipsShare) {
		Integer portfShareId = gipsShare.get(PortfolioShareClassType.PORTF_SHARE_ID);
		Integer sourceHoldingId =  portfolioMo.get(PortfolioType.SOURCE_HOLDING_ID);
		Integer currencyId = portfolioMo.get(PortfolioType.CURRENCY_ID);
		
		// All three values must match, including null portfolio values, which are placed directly
		// into the equality constraints. The first match is used.
		return moAccess.startQuery(ShareSourceHoldingType.INSTANCE, Constraints.and(new Constraint[] {
				Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, portfShareId),
				Constraints.equal(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceHoldingId),
				Constraints.equal(ShareSourceHoldingType.CURRENCY_ID, currencyId)}))
				.select(ShareSourceHoldingType.START_DATE)
				.execute().getFirstOrNull();
	}

}
