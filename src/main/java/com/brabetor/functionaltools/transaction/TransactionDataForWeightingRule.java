package com.brabetor.functionaltools.transaction;

/**
 * This class retrieve the transaction and weighting rule data in order to calculate weighting rule fields of
 * {@link com.brabetor.tablemodel.data.transaction.TransactionType}.
 *
 */
public class TransactionDataForWeightingRule implements TransactionData {

	private final Integer transactionId;
	private final Integer weightingRuleId;
	private final Integer weightingRuleIdOnTransactionType;
	private final Integer categoryId;
	private final boolean processWeightingRule;

	/**
	 * This generates the transaction data.
	 *
	 * @param transactionId the transaction id
	 *
	 * @return the simple transaction data
	 */
	public static TransactionDataForWeightingRule linkedTransaction(final Integer transactionId) {
		// Linked transactions carry no category and never run the weighting rule step.
		return new TransactionDataForWeightingRule(transactionId, null, null, null, false);
	}

	/**
	 * This generates the transaction data.
	 *
	 * @param transactionId   the transaction id
	 * @param weightingRuleId the weighting rule id
	 *
	 * @return the simple transaction data
	 */
	public static TransactionDataForWeightingRule linkedTransaction(final Integer transactionId,
			final Integer weightingRuleId) {
		return new TransactionDataForWeightingRule(transactionId, weightingRuleId, null, null, false);
	}

	/**
	 * This generates the transaction data.
	 *
	 * @param transactionId   the transaction id
	 * @param weightingRuleId the category weighting rule id
	 * @param categoryId      the category id
	 *
	 * @return the simple transaction data
	 */
	public static TransactionDataForWeightingRule sourceTransaction(final Integer transactionId,
			final Integer weightingRuleId, final Integer categoryId) {
		// Source transactions always run the weighting rule step; no transaction type rule is set.
		return new TransactionDataForWeightingRule(transactionId, weightingRuleId, null, categoryId, true);
	}

	/**
	 * This generates the transaction data.
	 *
	 * @param transactionId                    the transaction id
	 * @param weightingRuleId                  the weighting rule id
	 * @param weightingRuleIdOnTransactionType the category weighting rule id
	 * @param categoryId                       the category id
	 *
	 * @return the simple transaction data
	 */
	public static TransactionDataForWeightingRule createEQAorFIATransaction(final Integer transactionId, final Integer weightingRuleId, final Integer weightingRuleIdOnTransactionType,
	                                                                        final Integer categoryId) {
		// The only factory that sets the transaction type rule, which serves as the fallback in
		// getWeightingRuleForCascade.
		return new TransactionDataForWeightingRule(transactionId, weightingRuleId, weightingRuleIdOnTransactionType,
				categoryId, true);
	}

	/**
	 * This generates the transaction data.
	 *
	 * @param transactionId the transaction id
	 * @param categoryId    the category id
	 *
	 * @return the simple transaction data
	 */
	public static TransactionDataForWeightingRule createEQAorFIATransactionWithoutWeightingRule(final Integer transactionId,
	                                                                                            final Integer categoryId) {
		// Carries a category but no rule, and the rule step is disabled.
		return new TransactionDataForWeightingRule(transactionId, null, null, categoryId, false);
	}

	private TransactionDataForWeightingRule(final Integer transactionId, final Integer weightingRuleId,
			final Integer weightingRuleIdOnTransactionType, final Integer categoryId,
			final boolean processWeightingRule) {
		this.transactionId = transactionId;
		this.weightingRuleId = weightingRuleId;
		this.weightingRuleIdOnTransactionType = weightingRuleIdOnTransactionType;
		this.categoryId = categoryId;
		this.processWeightingRule = processWeightingRule;
	}

	/**
	 * The explicit rule wins; otherwise the type rule is used unless it is null or -1. For example
	 * (null, 5) gives 5, and (null, -1) gives null.
	 */
	@Override
	public Integer getWeightingRuleForCascade() {
		if (weightingRuleId != null) {
			return weightingRuleId;
		}
		else if (weightingRuleIdOnTransactionType != null && weightingRuleIdOnTransactionType != -1) {
			return weightingRuleIdOnTransactionType;
		}
		return null;
	}

	@Override
	public Integer getWeightingRuleId() {
		return weightingRuleId;
	}

	@Override
	public Integer getTransactionId() {
		return transactionId;
	}

	@Override
	public Integer getCategoryId() {
		return categoryId;
	}

	@Override
	public boolean processWeightingRule() {
		return processWeightingRule;
	}
}
