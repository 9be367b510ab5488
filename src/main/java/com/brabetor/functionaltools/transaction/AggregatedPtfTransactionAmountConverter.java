/*
 * Re-expresses a child portfolio's transaction in the currency of the aggregate portfolio given at
 * construction. convertTransactionMo finds the child's currency from the transaction's
 * PORTFOLIO_ID. It then returns a clone in which the base valuation, exposure, gross value and P&L
 * are converted at the transaction DATE, and the currency cross is recomputed.
 */
package com.brabetor.functionaltools.transaction;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.tablemodel.data.transaction.TransactionType;

/**
 * It compare the currency of the aggregate to the mother portfolio's currency
 * and change accordingly the amount of the transaction.
 *
 */
class AggregatedPtfTransactionAmountConverter {
	/**
	 * Currency of the aggregate portfolio, resolved once; every conversion targets it.
	 */
	private final Currency ptfCurrency;
	private final CurrencyManager currencyManager;
	private final PortfolioManager portfolioManager;

	AggregatedPtfTransactionAmountConverter(final Integer portfolioId, final CurrencyManager currencyManager,
			final PortfolioManager portfolioManager) {
		this.ptfCurrency = portfolioManager.getPortfolioCurrency(portfolioId);
		this.currencyManager = currencyManager;
		this.portfolioManager = portfolioManager;
	}

	ManagedObject convertTransactionMo(final ManagedObject transactionMo) {
		// child portfolio
		final Integer childPortfolioId = transactionMo.get(TransactionType.PORTFOLIO_ID);
		final Currency childCurrency = portfolioManager.getPortfolioCurrency(childPortfolioId);
		// Clone it
		return transactionMo.cloneBuilder()
				.set(TransactionType.VALO_BASE, convert(TransactionType.VALO_BASE, transactionMo, childCurrency))
				.set(TransactionType.EXPO_BASE, convert(TransactionType.EXPO_BASE, transactionMo, childCurrency))
				.set(TransactionType.ST_GROSS_VALUE_PORTF_CUR,
						convert(TransactionType.ST_GROSS_VALUE_PORTF_CUR, transactionMo, childCurrency))
				.set(TransactionType.ST_PNL_PORTF_CUR,
						convert(TransactionType.ST_PNL_PORTF_CUR, transactionMo, childCurrency))
				.set(TransactionType.ST_CURRENCY_CROSS, convertCross(transactionMo, childCurrency))
				.getMo();
	}

	private Double convert(final DoubleField valueField, final ManagedObject transactionMo,
			final Currency childCurrency) {
		final Double amount = transactionMo.get(valueField);
		// NaN and null amounts both come back as null rather than as a converted value.
		if (DoubleUtils.isNaNOrNull(amount)) {
			return null;
		}
		// Currency transformation
		if (!Utils.equals(ptfCurrency, childCurrency)) {
			return currencyManager.convertAmount(amount, transactionMo.get(TransactionType.DATE), childCurrency,
					ptfCurrency);
		}
		return amount;
	}

	private Double convertCross(final ManagedObject transactionMo, final Currency childCurrencyId) {
		// Cash transactions and same-currency children keep their stored cross. Otherwise the
		// cross is the local valuation divided by the converted base valuation: VALO_LOCAL 200
		// over a converted VALO_BASE of 100 gives 2.
		if (!BooleanUtils.getBoolean(transactionMo.get(TransactionType.IS_CASH))
				&& !Utils.equals(ptfCurrency, childCurrencyId)) {
			// Calculation
			final Double instrAmount = transactionMo.get(TransactionType.VALO_LOCAL);
			final Double portfAmount = convert(TransactionType.VALO_BASE, transactionMo, childCurrencyId);
			// A zero converted base is rejected before dividing, so the division is never by zero.
			if (DoubleUtils.isNaNOrNull(instrAmount) || DoubleUtils.isNaNOrNullOrZero(portfAmount)) {
				return null;
			}
			return DoubleUtils.divide(instrAmount, portfAmount);
		}
		return transactionMo.get(TransactionType.ST_CURRENCY_CROSS);
	}

}
