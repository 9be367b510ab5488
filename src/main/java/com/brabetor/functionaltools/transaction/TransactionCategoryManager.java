package com.brabetor.functionaltools.transaction;

import com.brabetor.core.services.StatelessService;

/**
 * Lookups of transaction type attributes, keyed by transaction type id.
 */
public interface TransactionCategoryManager extends StatelessService<TransactionCategoryManager> {

	/**
	 * Gives the category corresponding to the transaction type.
	 *
	 * @param typeId the transaction type id
	 *
	 * @return the transaction category id
	 */
	Integer getTransactionCategory(final Integer typeId);

	/**
	 * Gives the weighting rule corresponding to the target transaction type.
	 *
	 * @param typeId the transaction type id
	 *
	 * @return the transaction weighting rule id
	 */
	Integer getWeightingRuleOnTransactionType(final Integer typeId);

	/**
	 * True when the fees sign of the type is the minus sign.
	 */
	boolean isFeesSignNegative(final Integer typeId);

	/**
	 * May be null when the type is unknown or has no value set.
	 */
	Boolean getPicForFee(final Integer typeId);

	Integer getRocTypeId(final Integer typeId);

}
