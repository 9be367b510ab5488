/*
 * Warns when a composite share uses a currency that is not a sibling of its portfolio's currency.
 * The field that marks a share as composite and the message key come from the constructor, so one
 * class can serve several such rules. The portfolio's currency is resolved once, and then each
 * share returned by findShares is compared against it.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;

public class PortfolioCompositeShareCurrencyCheck extends AbstractShareCheck {

	/**
	 * Which boolean share field marks the share as composite, set per instance.
	 */
	private BooleanField compositeShareField;
	private String checkMessageKey;

	public PortfolioCompositeShareCurrencyCheck(final ObjectType objectType, final BooleanField compositeShareField,
			final String checkMessageKey) {
		super(objectType);
		this.compositeShareField = compositeShareField;
		this.checkMessageKey = checkMessageKey;
	}

	@Override
	public void process(final ManagedObject mo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {

		final ManagedObject portfolioMo = getPortfolioMo(mo, moSet);
		// This is resolved once, outside the loop, because every share is compared with the same
		// portfolio currency.
		final ManagedObject portfolioCurrencyMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.CURRENCY_ID, moSet);
		final MoList shareMos = findShares(mo, moSet);
		for (final ManagedObject shareMo : shareMos) {
			// Only an explicit false skips the share; a share whose flag is null is still checked.
			if (Boolean.FALSE.equals(shareMo.get(compositeShareField))) {
				continue;
			}

			final ManagedObject shareCurrencyMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.CURRENCY_ID, moSet);
			// Currencies that TCurrencyType.areSiblings accepts as related are not reported.
			if (TCurrencyType.areSiblings(shareCurrencyMo, portfolioCurrencyMo)) {
				continue;
			}

			// This is a warning, not an error, and there is one per mismatched share.
			final Message message = Message.warning(checkMessageKey).set("PTF", getPorfolioName(mo, moSet))
					.set("SHARE", (shareMo.get(PortfolioShareClassType.NAME)))
					.set("PTF_CURRENCY", getCurrencyName(portfolioCurrencyMo)).set("SHARE_CURRENCY", getCurrencyName(shareCurrencyMo));
			report.addMessage(mo.getKey(), PortfolioShareClassType.CURRENCY_ID, message);
		}
	}

	/**
	 * A currency that cannot be resolved shows as an empty string in the message rather than
	 * failing.
	 */
	private String getCurrencyName(final ManagedObject currencyMo) {
		if (currencyMo == null) {
			return "";
		}
		return currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
	}

}
