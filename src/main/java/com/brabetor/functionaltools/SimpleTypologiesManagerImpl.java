/*
 * Loads transaction-type and fixed-income-category typology rows once, in the constructor, into
 * in-memory maps and lists, and answers every lookup from them without touching the database
 * again. Transaction types give a category for each type id and the list of paydown types. Fixed
 * income categories give government and IRS membership and an optional KRD/DAM default effect,
 * looked up by the category id read from an instrument object.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleTypologiesManagerImpl implements SimpleTypologiesManager {

    // these variables are initialized before anything happens (in constructor), hence
    // there is no need to use concurrently accessible objects like ConcurrentHashMap.
    private final Map<Integer, Integer> categoryByType;
    /**
     * Category ids whose IS_GOVERNMENT flag is true; membership checks scan this list.
     */
    private final List<Integer> governmentFixedIncomeCategories;
    private final List<Integer> iRSFixedIncomeCategories;
    private final Map<Integer, Integer> krdDamDefaultEffectFixedIncomeCategories;
    private final List<Integer> paydownTypes;

    public SimpleTypologiesManagerImpl(Db db) {
        // The collections must exist before the two load calls below, which only add to them.
        categoryByType = new HashMap<>();
        governmentFixedIncomeCategories = new ArrayList<>();
        iRSFixedIncomeCategories = new ArrayList<>();
        krdDamDefaultEffectFixedIncomeCategories = new HashMap<>();
        paydownTypes = new ArrayList<>();
        loadTransactionCategories(db);
        loadAllFixedIncomeCategories(db);
    }

    @Override
    public boolean isPaydown(Integer typeId) {
        return paydownTypes.contains(typeId);
    }

    @Override
    public Integer getTransactionCategory(Integer typeId) {
        // Returns null both for an unknown type id and for a type stored with a null category.
        return categoryByType.get(typeId);
    }

    @Override
    public boolean isGovernmentCategory(ManagedObject attrInstrMo) {
        // The check goes only through the instrument's fixed income category id, so instruments
        // sharing a category always get the same answer.
        Integer fixedIncomeCategoryId = attrInstrMo.get(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
        return governmentFixedIncomeCategories.contains(fixedIncomeCategoryId);
    }

    @Override
    public boolean isIRSCategory(ManagedObject attrInstrMo) {
        Integer fixedIncomeCategoryId = attrInstrMo.get(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
        return iRSFixedIncomeCategories.contains(fixedIncomeCategoryId);
    }

    @Override
    public Integer getKrdDamDefaultEffect(ManagedObject attrInstrMo) {
        Integer fixedIncomeCategoryId = attrInstrMo.get(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
        // Null means either that the category is unknown or that it has no default effect, since
        // null effects are never stored.
        return krdDamDefaultEffectFixedIncomeCategories.get(fixedIncomeCategoryId);
    }

    /**
     * The accessor holders are bound to columns by retrieve and expose the current row's values
     * after each next(); try-with-resources closes the stream even when reading fails.
     */
    private void loadAllFixedIncomeCategories(Db db) {
        GenericAccessorHolder<Integer> fixedIncomeIdAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Boolean> isGovAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Boolean> isIrsAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Integer> krdDamDefaultEffectAccessor = new GenericAccessorHolder<>();
        try (MoStream moStream = db.getQueryBuilder(TFixedIncomeCategoryType.INSTANCE)
                .retrieve(TFixedIncomeCategoryType.ID, fixedIncomeIdAccessor)
                .retrieve(TFixedIncomeCategoryType.IS_GOVERNMENT, isGovAccessor)
                .retrieve(TFixedIncomeCategoryType.IS_IRS, isIrsAccessor)
                .retrieve(TFixedIncomeCategoryType.KRD_DAM_DEFAULT_EFFECT, krdDamDefaultEffectAccessor)
                .getQuery().executeAsStream()) {
            while (moStream.next()) {
                Integer fixeIncomeCategoryId = fixedIncomeIdAccessor.getAccessor().get();
                // Boolean.TRUE.equals treats a null flag as false.
                if (Boolean.TRUE.equals(isGovAccessor.getAccessor().get())) {
                    governmentFixedIncomeCategories.add(fixeIncomeCategoryId);
                }
                if (Boolean.TRUE.equals(isIrsAccessor.getAccessor().get())) {
                    iRSFixedIncomeCategories.add(fixeIncomeCategoryId);
                }
                Integer krdDamDefaultEffectId = krdDamDefaultEffectAccessor.getAccessor().get();
                // Only categories with an effect get a map entry.
                if (krdDamDefaultEffectId != null) {
                    krdDamDefaultEffectFixedIncomeCategories.put(fixeIncomeCategoryId, krdDamDefaultEffectId);
                }
            }
        }
    }


    private void loadTransactionCategories(Db db) {
        GenericAccessorHolder<Integer> categoryAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Integer> typeIdAccessor = new GenericAccessorHolder<>();
        GenericAccessorHolder<Boolean> payDownAccessor = new GenericAccessorHolder<>();
        try (MoStream stream = db.getQueryBuilder(TTransactionTypeType.INSTANCE)
                .retrieve(TTransactionTypeType.ID, typeIdAccessor)
                .retrieve(TTransactionTypeType.CATEGORY_TYPE_ID, categoryAccessor)
                .retrieve(TTransactionTypeType.IS_PAYDOWN, payDownAccessor)
                .getQuery().executeAsStream()) {
            while (stream.next()) {
                // Every type gets an entry, even with a null category, and a repeated type id
                // keeps the last row's category.
                categoryByType.put(typeIdAccessor.getAccessor().get(), categoryAccessor.getAccessor().get());
                // The null check comes first because unboxing a null flag would throw.
                if (payDownAccessor.getAccessor().get() != null && payDownAccessor.getAccessor().get()) {
                    paydownTypes.add(typeIdAccessor.getAccessor().get());
                }
            }
        }
    }
}
