/*
 * Reads every transaction type row once in the constructor and caches, per type id, its category,
 * weighting rule, negative fee sign, fee PIC flag and return-of-capital type. The getters then
 * answer from these maps without going back to the database. Category and weighting rule lookups
 * fall back to the NA category id for null or unknown types. The other lookups give null or false
 * instead.
 */
package com.brabetor.functionaltools.transaction;

import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFeesSignType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransactionCategoryManagerImpl implements TransactionCategoryManager {

	private final Map<Integer, Integer> categoryByTransactionType = new HashMap<>();

	private final Map<Integer, Integer> weightingRuleByTransactionType = new HashMap<>();

	/**
	 * Holds only the type ids whose fee sign is the minus value; membership is the whole flag.
	 */
	private final Set<Integer> negativesTransactionTypeIds = new HashSet<>();

	private final Map<Integer, Boolean> picForFeeByTransactionType = new HashMap<>();
	private final Map<Integer, Integer> rocTypeByTransactionType = new HashMap<>();

	public TransactionCategoryManagerImpl(final Db connection) {
		// Each holder is bound to a column by retrieve below and is read for the current row on
		// every stream.next().
		final GenericAccessorHolder<Integer> categoryAccessor = new GenericAccessorHolder<>();
		final GenericAccessorHolder<Integer> weightingRuleAccessor = new GenericAccessorHolder<>();
		final GenericAccessorHolder<Integer> typeIdAccessor = new GenericAccessorHolder<>();
		final GenericAccessorHolder<Integer> signAccessor = new GenericAccessorHolder<>();
		final GenericAccessorHolder<Boolean> picForFees = new GenericAccessorHolder<>();
		final GenericAccessorHolder<Integer> rocTypeAccessor = new GenericAccessorHolder<>();

		// try-with-resources closes the stream even if reading a row fails.
		try (MoStream stream = connection.getQueryBuilder(TTransactionTypeType.INSTANCE)
				.retrieve(TTransactionTypeType.ID, typeIdAccessor)
				.retrieve(TTransactionTypeType.CATEGORY_TYPE_ID, categoryAccessor)
				.retrieve(TTransactionTypeType.WEIGHTING_RULE_ID, weightingRuleAccessor)
				.retrieve(TTransactionTypeType.FEES_SIGN_ID, signAccessor)
				.retrieve(TTransactionTypeType.PIC_FOR_FEES, picForFees)
				.retrieve(TTransactionTypeType.RETURN_OF_CAPITAL_ID, rocTypeAccessor)
				.getQuery()
				.executeAsStream()) {

			while (stream.next()) {
				categoryByTransactionType.put(typeIdAccessor.getAccessor().get(), categoryAccessor.getAccessor().get());
				weightingRuleByTransactionType.put(typeIdAccessor.getAccessor().get(),
						weightingRuleAccessor.getAccessor().get());
				// The constant is compared first, so a null sign simply counts as not negative.
				if (TFeesSignType.MO_MINUS.getId().equals(signAccessor.getAccessor().get())) {
					negativesTransactionTypeIds.add(typeIdAccessor.getAccessor().get());
				}

				picForFeeByTransactionType.put(typeIdAccessor.getAccessor().get(), picForFees.getAccessor().get());
				rocTypeByTransactionType.put(typeIdAccessor.getAccessor().get(), rocTypeAccessor.getAccessor().get());
			}
		}
	}

	@Override
	public Integer getTransactionCategory(final Integer typeId) {
		// A null type id yields the NA category id without touching the map.
		if (typeId == null) {
			return TTransactionCategoryType.NA.getId();
		}
		if (categoryByTransactionType.containsKey(typeId)) {
			return categoryByTransactionType.get(typeId);
		}

		return TTransactionCategoryType.NA.getId();
	}

	@Override
	public Integer getWeightingRuleOnTransactionType(final Integer typeId) {
		if (typeId != null && weightingRuleByTransactionType.containsKey(typeId)) {
			return weightingRuleByTransactionType.get(typeId);
		}
		// Null or unknown types also fall back to the NA category id.
		return TTransactionCategoryType.NA.getId();
	}

	@Override
	public boolean isFeesSignNegative(final Integer typeId) {
		// A null or unknown id gives false.
		return negativesTransactionTypeIds.contains(typeId);
	}

	@Override
	public Boolean getPicForFee(final Integer typeId) {
		// Returns null both for unknown type ids and when the stored column value was null.
		return picForFeeByTransactionType.get(typeId);
	}

	@Override
	public Integer getRocTypeId(final Integer typeId) {
		return rocTypeByTransactionType.get(typeId);
	}
}
