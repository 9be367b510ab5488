/*
 * Defines the "TTransactionWeightingRule" system typology and computes the weight a transaction
 * gets within a period under a rule. The typology has five rules with ids 1 to 5, plus an UNKNWON
 * value of -1 that has no row. The static block sets the key, the comparator and the naming and
 * code fields. It also registers a post-init callback that links the language table
 * TTransactionWeightingRuleLgType. The five MO_ constants each add themselves to the builder when
 * created. getTransactionWeight settles the two period rules directly, and otherwise combines day
 * counts with the factor from getWeightFactor. The is... predicates each test a nullable id
 * against one or two rules.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

/**
 * enum type for TTransactionWeighting
 */
public class TTransactionWeightingRuleType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTransactionWeightingRule").setNotInDatabase().setAsTypology().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	// enum values
	public static final int UNKNWON = -1;
	public static final int BEGIN_OF_THE_DAY = 1;
	public static final int MIDDLE_OF_THE_DAY = 2;
	public static final int END_OF_THE_DAY = 3;
	public static final int BEGIN_OF_PERIOD = 4;
	public static final int END_OF_PERIOD = 5;
	
	// key
	static {
		builder.addKey(ID);
		// Rule objects are compared by their ID field.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		
		
		
		// The language link is passed as a callback rather than done inline. The Lg type's ID
		// field links back to this INSTANCE, so the two classes depend on each other.
		builder.postInit(new ObjectType.CompleteInit() {
			
			@Override
			public void complete() {
				builder.createLg(TTransactionWeightingRuleLgType.INSTANCE).translateName(TTransactionWeightingRuleLgType.NAME);
			}
		});
	}

	/**
	 * The constructor adds the new row to the builder once all three fields are set. getId returns
	 * the stored ID.
	 */
	public static class MoTransactionWeightingRuleType extends WritableManagedObject {
		public MoTransactionWeightingRuleType(final int id, final String extCode, final String extName) {
			super(INSTANCE);
			set(ID, id);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			
			builder.add(this);
		}
		
		public Integer getId() {
			return this.get(ID);
		}
	}
	
	/**
	 * Declared after the static block, so the key, comparator and stringifier setup is already
	 * done when these rows are added to the builder.
	 */
	public static final MoTransactionWeightingRuleType MO_BEGIN_OF_THE_DAY = new MoTransactionWeightingRuleType(BEGIN_OF_THE_DAY, "BEGIN_OF_THE_DAY", "Beginning of Day");
	public static final MoTransactionWeightingRuleType MO_MIDDLE_OF_THE_DAY = new MoTransactionWeightingRuleType(MIDDLE_OF_THE_DAY, "MIDDLE_OF_THE_DAY", "Middle of Day");
	public static final MoTransactionWeightingRuleType MO_END_OF_THE_DAY = new MoTransactionWeightingRuleType(END_OF_THE_DAY, "END_OF_THE_DAY", "End of Day");
	public static final MoTransactionWeightingRuleType MO_BEGIN_OF_PERIOD = new MoTransactionWeightingRuleType(BEGIN_OF_PERIOD, "BEGIN_OF_PERIOD", "Beginning of Period");
	public static final MoTransactionWeightingRuleType MO_END_OF_PERIOD = new MoTransactionWeightingRuleType(END_OF_PERIOD, "END_OF_PERIOD", "End of Period");


	/**
	 * Compute the weight ratio of a transaction according to the transaction
	 * weighted rule
	 * 
	 * @param beginOfPeriodDate
	 *            the beginning of the period (date reference) to consider
	 * @param endOfPeriodDate
	 *            the end  of the period (date reference) to consider
	 * @param transactionDate
	 *            the effective date of the transaction
	 * @param transactionWeightedRule
	 *            the transaction weighted rule specified for this transaction
	 */
	public static Double getTransactionWeight(final Date beginOfPeriodDate, final Date endOfPeriodDate, final Date transactionDate, final Integer transactionWeightedRule) {
		// A null rule gives null rather than a weight.
		if (transactionWeightedRule == null) {
			return null;
		}

		// The Integer is unboxed for these comparisons. Beginning of period gives the full weight
		// 1, and end of period gives 0. Neither case looks at the dates.
		if (transactionWeightedRule == BEGIN_OF_PERIOD) {
			return 1D;
		} else if (transactionWeightedRule == END_OF_PERIOD) {
			return 0D;
		}

		// Equal begin and end dates leave no period to divide by, so null is returned before the
		// division below.
		if (DateUtils.equals(beginOfPeriodDate, endOfPeriodDate)) {
			return null;
		}

		final double weightFactor = getWeightFactor(transactionWeightedRule);

		// Example: if daysBetween(transactionDate, end) is 4 and daysBetween(begin, end) is 10,
		// middle of day gives (4 + 0.5) / 10 = 0.45. Begin of day gives 0.5, and end of day or any
		// other id gives 0.4.
		return (DateUtils.daysBetween(transactionDate, endOfPeriodDate) + weightFactor) / DateUtils.daysBetween(beginOfPeriodDate, endOfPeriodDate);
	}

	/**
	 * Returns a weight factor depending to the specified rule (no check performed
	 * on the parameter, the caller is responsible to set a correct rule id)
	 */
	public static double getWeightFactor(final int transactionWeightingRule) {
		// BOD ?
		if (transactionWeightingRule == TTransactionWeightingRuleType.BEGIN_OF_THE_DAY) {
			// Begin of day adds one full day to the remaining day count in getTransactionWeight,
			// and middle of day adds half a day. Every other id adds nothing, including the period
			// rules and UNKNWON.
			return 1D;
		}
		// MOD ?
		else if (transactionWeightingRule == TTransactionWeightingRuleType.MIDDLE_OF_THE_DAY) {
			return 0.5D;
		} else {
			// EOD rule and any other rule
			return 0D;
		}
	}
	
	/**
	 * Tests only the begin-of-day rule, not begin of period. Null gives false.
	 */
	public static boolean isBegin(final Integer transactionWeightingRuleId) {
		if (transactionWeightingRuleId == null) {
			return false;
		}
		
		return transactionWeightingRuleId.intValue() == BEGIN_OF_THE_DAY;
		
	}
	
	/**
	 * Tests only the end-of-day rule, not end of period. Null gives false.
	 */
	public static boolean isEnd(final Integer transactionWeightingRuleId) {
		if (transactionWeightingRuleId == null) {
			return false;
		}
		
		return transactionWeightingRuleId.intValue() == END_OF_THE_DAY;
		
	}

	/**
	 * True for rule 4 or rule 5. Null gives false, because both checks reject it.
	 */
	public static boolean isBeginPeriodOrEndPeriod(final Integer transactionWeightingRuleId) {
		return isBeginOfPeriod(transactionWeightingRuleId) || isEndOfPeriod(transactionWeightingRuleId);
		
	}
	
	public static boolean isBeginOfPeriod(final Integer transactionWeightingRuleId) {
		if (transactionWeightingRuleId == null) {
			return false;
		}
		
		return transactionWeightingRuleId.intValue() == BEGIN_OF_PERIOD;
		
	}
	
	public static boolean isEndOfPeriod(final Integer transactionWeightingRuleId) {
		if (transactionWeightingRuleId == null) {
			return false;
		}
		
		return transactionWeightingRuleId.intValue() == END_OF_PERIOD;
		
	}
}
