/*
 * Adapts TransactionCategoryManager to TransactionConverter's category provider by delegating each
 * lookup, so null or unknown transaction types yield the NA category id.
 */
package com.brabetor.functionaltools.transaction;

import com.brabetor.tablemodel.data.transaction.TransactionConverter;

public class TransactionCategoryProviderBasedOnDb implements TransactionConverter.TransactionCategoryProvider {

	private final TransactionCategoryManager transactionCategoryManager;

	public TransactionCategoryProviderBasedOnDb(final TransactionCategoryManager transactionCategoryManager) {
		this.transactionCategoryManager = transactionCategoryManager;
	}

	@Override
	public Integer getTransactionCategory(final Integer transactionTypeId) {
		return transactionCategoryManager.getTransactionCategory(transactionTypeId);
	}

}
