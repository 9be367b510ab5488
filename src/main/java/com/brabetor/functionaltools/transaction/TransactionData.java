/*
 * Declares the transaction id, category and weighting rule data read when weighting rules are
 * handled.
 */
package com.brabetor.functionaltools.transaction;

/**
 * Basic data of a transaction.
 */
public interface TransactionData {

	/**
	 * Empty placeholder: every id is null, yet processWeightingRule returns true.
	 */
	TransactionData NULL = new TransactionData() {
		@Override
		public Integer getWeightingRuleForCascade() {
			return null;
		}

		@Override
		public Integer getWeightingRuleId() {
			return null;
		}

		@Override
		public Integer getTransactionId() {
			return null;
		}

		@Override
		public Integer getCategoryId() {
			return null;
		}

		@Override
		public boolean processWeightingRule() {
			return true;
		}
	};

	Integer getWeightingRuleForCascade();

	Integer getWeightingRuleId();

	Integer getTransactionId();

	Integer getCategoryId();

	boolean processWeightingRule();
}
