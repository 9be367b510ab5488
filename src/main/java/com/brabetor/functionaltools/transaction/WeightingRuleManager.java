/*
 * Resolves a weighting rule for each transaction and turns it into a weight for a date range,
 * reusing the weight already computed for a linked transaction when there is one. process is the
 * entry point: it clears the portfolio-level flag and first tries the linked transaction's stored
 * weight. Otherwise it walks a cascade of transaction rule, cascade rule, per-category option and
 * portfolio-level option, then asks TTransactionWeightingRuleType for the weight. Results are read
 * back through getWeight and isDefinedAtPtfLevel after each process call. Category lookups are
 * cached across calls, while reset clears only the per-transaction state.
 */
package com.brabetor.functionaltools.transaction;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.functionaltools.calculationoptions.SecurityReturnsOptions;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WeightingRuleManager {
	/**
	 * Weights stored by transaction id, filled only for ATTRTransactionType transactions, so that
	 * later transactions linked to them reuse the same weight.
	 */
	private final Map<Integer, Double> weightComputedByTransacId = new HashMap<>();
	/**
	 * Ids whose stored weight came from a portfolio-level rule; lets a linked lookup restore the
	 * flag along with the weight.
	 */
	private final Set<Integer> transacsDefinedAtPtfLevel = new HashSet<>();
	/**
	 * Category cache for the per-category option; only non-null rules are stored, so a category
	 * with no option is visited again on each call.
	 */
	private final Map<Integer, Integer> weightingRuleIdByCategoryId = new HashMap<>();
	/**
	 * Category cache for the portfolio-level option; null rules are stored too, and a cache hit
	 * still raises the flag.
	 */
	private final Map<Integer, Integer> weightingRuleIdByCategoryIdAtPtfLevel = new HashMap<>();
	private final SecurityReturnsOptions securityReturnsOptions;
	
	/**
	 * Set to TRUE when a rule comes from the portfolio level, or from a linked transaction stored
	 * as such; cleared at the start of each process call.
	 */
	private Boolean isDefinedAtPtfLevel = Boolean.FALSE;
	private Double weightComputed;
	
	public static WeightingRuleManager initialise(SecurityReturnsOptions securityReturnsOptions) {
		return new WeightingRuleManager(securityReturnsOptions);
	}
	
	private WeightingRuleManager(SecurityReturnsOptions securityReturnsOptions) {
		this.securityReturnsOptions = securityReturnsOptions;
	}
	
	/**
	 * Leaves the two category caches untouched, since they depend only on the options given at
	 * creation.
	 */
	public void reset() {
		weightComputedByTransacId.clear();
		transacsDefinedAtPtfLevel.clear();
		isDefinedAtPtfLevel = Boolean.FALSE;
	}
	
	/**
	 * linkedTransactionData must not be null because its id is read at once; a null id just means
	 * there is no link.
	 */
	public void process(ObjectType transacObjectType, Date transactionDate, Date startDate, Date endDate, TransactionData transactionData, TransactionData linkedTransactionData ) {
		isDefinedAtPtfLevel = Boolean.FALSE;
		// A stored linked weight wins over any rule of this transaction, and the call returns
		// without storing anything under the current id.
		Double weight = getWeightOfLinkedTransaction(linkedTransactionData.getTransactionId());
		if(weight != null) {
			weightComputed = weight;
			return;
		} 
		// Rule resolution must run before store, because it is what sets the isDefinedAtPtfLevel
		// flag that store records.
		Integer weightingRuleId = getWeightingRule(transactionData, linkedTransactionData); 
		weight = TTransactionWeightingRuleType.getTransactionWeight(startDate, endDate, transactionDate, weightingRuleId);
		store(weight, transactionData.getTransactionId(), transacObjectType);
		weightComputed = weight;
	}
	
	/**
	 * The transaction's own rule comes first; otherwise the cascade runs on the linked transaction
	 * when it has an id, else on the transaction itself. For example, a linked purchase with no
	 * rule fields and no purchase option resolves to the internal cash flow option and raises the
	 * portfolio-level flag.
	 */
	public Integer getWeightingRule(TransactionData transaction, TransactionData linkedTransaction) {
		Integer weightingRuleId = transaction.getWeightingRuleId();
		if(weightingRuleId != null) { 
			return weightingRuleId;
		}
		if(linkedTransaction.getTransactionId() != null) {
			return getWeightingRuleWithCascade(linkedTransaction);
		}
		return getWeightingRuleWithCascade( transaction);	
	}
	
	private Integer getWeightingRuleWithCascade(TransactionData transaction) {
		Integer weightingRuleWithCascade = transaction.getWeightingRuleForCascade();
		if(weightingRuleWithCascade != null) {
			return weightingRuleWithCascade;
		}
		Integer weightingRuleAtCategoryLevel = getWeightingRuleAtCategoryLevel(transaction.getCategoryId());
		if(weightingRuleAtCategoryLevel != null) {
			return weightingRuleAtCategoryLevel;
		}
		return getWeightingRuleIdAtPtfLevel(transaction.getCategoryId());
	}
	
	public Double getWeight() {
		return weightComputed;
	}
	
	public Boolean isDefinedAtPtfLevel() {
		return isDefinedAtPtfLevel;
	}
	
	/**
	 * Same cascade without the cascade rule field; it can also set isDefinedAtPtfLevel as a side
	 * effect.
	 */
	public Integer getWeightingRuleId(Integer weightingRuleId, Integer categoryId){ 
		if (weightingRuleId != null) {
			return weightingRuleId;
		}
		weightingRuleId = getWeightingRuleAtCategoryLevel(categoryId);
		if (weightingRuleId == null) {
			weightingRuleId = getWeightingRuleIdAtPtfLevel(categoryId);	
		}
		return weightingRuleId;
	}
	
	private void store(Double weight, Integer transacId, ObjectType transacObjectType) {
			// Other object types still get a weight but are not remembered, so links to them fall
			// through to rule resolution.
			if(ATTRTransactionType.INSTANCE.equals(transacObjectType)) {
			weightComputedByTransacId.put(transacId, weight);
			if(Boolean.TRUE.equals(isDefinedAtPtfLevel)) {
				transacsDefinedAtPtfLevel.add(transacId);
			}
		}
	}
	
	private Integer getWeightingRuleIdAtPtfLevel(Integer categoryId) {
		// A null category gives a null rule and leaves the flag unchanged.
		if(categoryId == null) {
			return null;
		}
		if(weightingRuleIdByCategoryIdAtPtfLevel.containsKey(categoryId)) {
			isDefinedAtPtfLevel = Boolean.TRUE;
			return weightingRuleIdByCategoryIdAtPtfLevel.get(categoryId);	
		}		
		// The portfolio-level visitor maps every category to an option, so on a cache miss the
		// flag is raised even when that option is null.
		WeightingRuleFieldAtPtfLevelVisitor ptfLevelVisitor = new WeightingRuleFieldAtPtfLevelVisitor(securityReturnsOptions);
		TTransactionCategoryType.visit(categoryId, ptfLevelVisitor);
		Integer weightingRuleId = ptfLevelVisitor.getWeightingRuleId();
		isDefinedAtPtfLevel = Boolean.TRUE;
		weightingRuleIdByCategoryIdAtPtfLevel.put(categoryId, weightingRuleId);
		return weightingRuleId; 	
	}
	
	private Integer getWeightingRuleAtCategoryLevel(Integer categoryId) {
		if(categoryId == null) {
			return null;
		}
		if(weightingRuleIdByCategoryId.containsKey(categoryId)) {
			return weightingRuleIdByCategoryId.get(categoryId);	
		} 
		// Transfer and unknown categories set nothing here, so they always fall through to the
		// portfolio level.
		WeightingRuleFieldVisitor visitor = new WeightingRuleFieldVisitor(securityReturnsOptions);
		TTransactionCategoryType.visit(categoryId, visitor);
		Integer weightingRuleId = visitor.getWeightingRuleId();
		if(weightingRuleId != null) {
			weightingRuleIdByCategoryId.put(categoryId, weightingRuleId);
			return weightingRuleId;
		}
		return null;
	}
	
	private Double getWeightOfLinkedTransaction(Integer linkId) {
		if(linkId == null) {
			return null;
		}
		// An id in this set always has an entry in the weight map, since store writes both
		// together and reset clears both.
		if(transacsDefinedAtPtfLevel.contains(linkId)) {
			isDefinedAtPtfLevel = Boolean.TRUE;
		}
		return weightComputedByTransacId.get(linkId);
	}
	
	/**
	 * Reads the security-specific option for each category; commitments get the fixed rule 3
	 * instead of an option.
	 */
	private static class WeightingRuleFieldVisitor implements TTransactionCategoryType.Visitor{
		private final SecurityReturnsOptions securityReturnsOptions;
		private Integer weightingRuleId;
		
		private WeightingRuleFieldVisitor(SecurityReturnsOptions securityReturnsOptions) {
			this.securityReturnsOptions = securityReturnsOptions;
		}
		
		public Integer getWeightingRuleId() {
			return weightingRuleId;
		}

		public void visitPurchase() {
			weightingRuleId = securityReturnsOptions.getPurchaseCashFlow();
		}

		public void visitSale() {
			weightingRuleId = securityReturnsOptions.getSaleCashFlow();
		}

		public void visitIncome() {
			weightingRuleId = securityReturnsOptions.getIncomeCashFlow();
		}

		public void visitTransfer() {
		}

		public void visitFees() {
			weightingRuleId = securityReturnsOptions.getFeesCashFlow();
		}

		public void visitSubscription() {
			weightingRuleId = securityReturnsOptions.getSubscriptionCashFlow();
		}

		public void visitRedemption() {
			weightingRuleId = securityReturnsOptions.getRedemptionCashFlow();
		}
		public void visitCommitment() {
			weightingRuleId = 3;
		}

		public void visitUnknown() {
		}
		
		
	}
	
	/**
	 * Splits categories into internal and external options: transfers, subscriptions and
	 * redemptions are external; purchases, sales, income, fees and unknown are internal;
	 * commitments use the fixed rule 3.
	 */
	private static class WeightingRuleFieldAtPtfLevelVisitor implements TTransactionCategoryType.Visitor{
		private Integer weightingRuleId;
		private final SecurityReturnsOptions securityReturnsOptions;
		
		private WeightingRuleFieldAtPtfLevelVisitor(SecurityReturnsOptions securityReturnsOptions) {
			this.securityReturnsOptions = securityReturnsOptions;
		}
		
		public Integer getWeightingRuleId() {
			return weightingRuleId;
		}

		public void visitPurchase() {
			weightingRuleId = securityReturnsOptions.getInternalCashFlow();
		}

		public void visitSale() {
			weightingRuleId = securityReturnsOptions.getInternalCashFlow();
		}

		public void visitIncome() {
			weightingRuleId = securityReturnsOptions.getInternalCashFlow();
		}

		public void visitTransfer() {
			weightingRuleId = securityReturnsOptions.getExternalCashFlow();
		}

		public void visitFees() {
			weightingRuleId = securityReturnsOptions.getInternalCashFlow();
		}

		public void visitSubscription() {
			weightingRuleId = securityReturnsOptions.getExternalCashFlow();		
		}

		public void visitRedemption() {
			weightingRuleId = securityReturnsOptions.getExternalCashFlow();
		}

		public void visitCommitment() {
			weightingRuleId = 3;
		}

		public void visitUnknown() {
			weightingRuleId = securityReturnsOptions.getInternalCashFlow();
		}
		
		
	}

	
}
