/*
 * Fills in default values and makes copies of total-return setting records held in an MoSet, with
 * every write going through moSet.update on the setting's key. updateDefaultValues sends a
 * benchmark, composite index or share class to its own branch. Each branch always rewrites the
 * name and entity type, and fills currency, reference and frequency only when they are missing; a
 * linked-fund portfolio additionally forces several share-class fields. duplicateSetting builds
 * one new setting from a template under an id the caller chooses. duplicateSettings copies every
 * setting of one entity onto another under consecutive ids, with change listeners paused.
 * checkIfIsNotSet holds the shared rule that null or -1 means unset.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that fill in and copy total-return settings for benchmarks (BENCHMARK), composite
 * indexes (INDEX) and share classes (PORTF_SHARE).
 */
public class PerfSettingUtils {

    /**
     * Dispatches on entity type; any type other than BENCHMARK, INDEX or PORTF_SHARE throws
     * InvalidCodeException, and a null id throws NullPointerException when unboxed by the switch.
     */
    public static void updateDefaultValues(final ManagedObject entityMo, final ManagedObject duplicatedSettingMo, final Integer entityTypeId,
            final MoSet moSet) {
        // Each branch writes only into duplicatedSettingMo's key within moSet; the entity record
        // itself is only read.
        switch (entityTypeId) {
        case TEntityTypeType.BENCHMARK:
            updateDefaultValuesForBenchmark(entityMo, duplicatedSettingMo, moSet);
            break;
        case TEntityTypeType.INDEX:
            updateDefaultValuesForIndex(entityMo, duplicatedSettingMo, moSet);
            break;
        case TEntityTypeType.PORTF_SHARE:
            updateDefaultValuesForShare(entityMo, duplicatedSettingMo, moSet);
            break;
        default:
            throw new InvalidCodeException("invalid entity type " + entityTypeId);
        }
    }

    /**
     * Share-class defaults: the name and entity type are overwritten and the other fields are
     * filled only where missing. A linked-fund portfolio then forces a fixed set of values
     * whatever was there before.
     */
    private static void updateDefaultValuesForShare(final ManagedObject entityMo, final ManagedObject duplicatedSettingMo, final MoSet moSet) {
        // The share-class name is truncated against the setting's NAME field before it is stored.
        moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.NAME,
                StringUtils.truncate(entityMo.get(PortfolioShareClassType.NAME), TotalReturnSettingType.NAME));
        moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
        if (checkIfIsNotSet(duplicatedSettingMo, TotalReturnSettingType.TARGET_CURRENCY_ID)) {
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.TARGET_CURRENCY_ID,
                    entityMo.get(PortfolioShareClassType.CURRENCY_ID));
        }
        // Unlike the other defaults, the reference is tested for null only, so a reference type of
        // -1 is kept. With a linked benchmark id of 7, the reference becomes
        // BENCHMARK_IN_PORTF_SHARE with id 7; without one it falls back to the client portfolio
        // configuration.
        if (duplicatedSettingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID) == null) {
            final Integer benchId = entityMo.get(PortfolioShareClassType.BENCHMARK_ID);
            if (benchId != null) {
                moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE);
                moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ID, benchId);
            } else {
                moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.T_PORTF_CONFIG);
                moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ID, TPortfConfigType.CLIENT_CONFIG_MO.getId());
            }
        }
        if (checkIfIsNotSet(duplicatedSettingMo, TotalReturnSettingType.NAV_PRICE_ASSOC_ID)) {
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.NAV_PRICE_ASSOC_ID, TNavPriceAssocType.MO_NAV_TO_NAV.getId());
        }
        // The share class must link to a portfolio, because portfolioMo is read below without a
        // null check, both for the frequency and for the linked-fund test.
        final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(entityMo, PortfolioShareClassType.PORTF_ID, moSet);
        if (checkIfIsNotSet(duplicatedSettingMo, TotalReturnSettingType.PERF_FREQUENCY_ID)) {
            final ManagedObject frequencyMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.FREQUENCY_ID, moSet);
            final TotalReturnSettingType.OnlyFrequenciesFilter onlyPeriodsFilter = new TotalReturnSettingType.OnlyFrequenciesFilter();
            // If the portfolio's frequency record passes OnlyFrequenciesFilter, the portfolio's
            // frequency id is copied; otherwise 1 is written.
            final boolean isAcceptable = onlyPeriodsFilter.accept(frequencyMo);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.PERF_FREQUENCY_ID,
                    isAcceptable ? (Integer) portfolioMo.get(PortfolioType.FREQUENCY_ID) : 1);
        }
        // This block runs last and does not check what is already set, so for linked funds it
        // overwrites the NAV price association that may have been defaulted just above.
        if (IntegerUtils.equals(portfolioMo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.LINKED_FUND)) {
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.SOURCE_HOLDING_ID, -1);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.NAV_TYPE_ID, -1);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.NAV_PRICE_ASSOC_ID, TNavPriceAssocType.MO_UNDEFINED.getId());
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.USE_BACKFILL, Boolean.FALSE);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.USE_B_TO_A, Boolean.FALSE);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.EXTERNAL_PERF_ID);
        }
    }

    /**
     * Passes entity type id 2 and the benchmark's name and currency fields to the shared routine.
     */
    private static void updateDefaultValuesForBenchmark(final ManagedObject benchmarkMo, final ManagedObject duplicatedSettingMo, final MoSet moSet) {
        updateDefaultValuesForOther(benchmarkMo, 2, duplicatedSettingMo, BenchmarkType.BENCH_NAME, BenchmarkType.CURRENCY_ID, moSet);
    }

    /**
     * Same as the benchmark branch, but with entity type id 4 and the composite index's name and
     * currency fields.
     */
    private static void updateDefaultValuesForIndex(final ManagedObject indexMo, final ManagedObject duplicatedSettingMo, final MoSet moSet) {
        updateDefaultValuesForOther(indexMo, 4, duplicatedSettingMo, CompositeIndexType.INDEX_NAME, CompositeIndexType.CURRENCY_ID, moSet);
    }

    /**
     * Shared defaults for benchmarks and indexes; the caller supplies the entity type id and the
     * fields that hold the name and the currency. Name and type are always written, currency and
     * frequency only when checkIfIsNotSet says they are unset, and the reference only when its
     * type is null.
     */
    private static void updateDefaultValuesForOther(final ManagedObject entityMo, final Integer entityTypeId, final ManagedObject duplicatedSettingMo,
            final StringField nameField, final Field<Integer> currencyField, final MoSet moSet) {
        moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.NAME,
                StringUtils.truncate(entityMo.get(nameField), TotalReturnSettingType.NAME));
        moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.ENTITY_TYPE_ID, entityTypeId);
        if (checkIfIsNotSet(duplicatedSettingMo, TotalReturnSettingType.TARGET_CURRENCY_ID)) {
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.TARGET_CURRENCY_ID, entityMo.get(currencyField));
        }
        // A missing reference type becomes UNDEFINED and the reference id is cleared to null,
        // instead of being derived from the entity as the share-class branch does.
        if (duplicatedSettingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID) == null) {
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.UNDEFINED);
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.REF_ID, null);
        }
        if (checkIfIsNotSet(duplicatedSettingMo, TotalReturnSettingType.PERF_FREQUENCY_ID)) {
            // 1 is the fallback frequency, the same value the share-class branch writes when the
            // portfolio frequency is rejected.
            moSet.update(duplicatedSettingMo.getKey(), TotalReturnSettingType.PERF_FREQUENCY_ID, 1);
        }
    }

    /**
     * Null and -1 both count as unset, so a TARGET_CURRENCY_ID of -1 is replaced just as a null
     * would be. The value is read twice, and the null test short-circuits before the -1
     * comparison.
     */
    private static boolean checkIfIsNotSet(final ManagedObject duplicatedSettingMo, final LinkField field) {
        return duplicatedSettingMo.get(field) == null || duplicatedSettingMo.get(field) == -1;
    }

    /**
     * Creates one setting under newSettingId for entityMo. It copies every non-key field of
     * settingToDuplicate except the fields in newSettingValues, which are written last in
     * insertion order. The entity id comes from getEntityId, so it is null for types other than
     * BENCHMARK, INDEX and PORTF_SHARE. The name is the value of the entity's naming field.
     * Returns the MO read back from moSet.
     */
    public static ManagedObject duplicateSetting(final ManagedObject entityMo, final Integer entityTypeId, final ManagedObject settingToDuplicate,
            final Integer newSettingId, final MoSet moSet) {
        final Integer refEntityTypeId = settingToDuplicate.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
        final Map<Field, Object> newSettingValues = new LinkedHashMap<Field, Object>();
        final Integer entityId = getEntityId(entityMo, entityTypeId);
        newSettingValues.put(TotalReturnSettingType.ENTITY_ID, entityId);
        newSettingValues.put(TotalReturnSettingType.ENTITY_TYPE_ID, entityTypeId);
        // Entity type id 11 also records the entity id in PORTF_SHARE_ID.
        if (Integer.valueOf(11).equals(entityTypeId)) {
            newSettingValues.put(TotalReturnSettingType.PORTF_SHARE_ID, entityId);
        }
        newSettingValues.put(TotalReturnSettingType.NAME, entityMo.get(TypeStringifiers.getNamingField(entityMo.getObjectType())));
        newSettingValues.put(TotalReturnSettingType.REF_ENTITY_TYPE_ID, refEntityTypeId);
        // A reference type of 32 takes its reference id from entityMo's BENCHMARK_ID instead of
        // the template's REF_ID; any other type keeps the template's id.
        if (Integer.valueOf(32).equals(refEntityTypeId)) {
            newSettingValues.put(TotalReturnSettingType.REF_ID, entityMo.get(PortfolioShareClassType.BENCHMARK_ID));
        } else {
            newSettingValues.put(TotalReturnSettingType.REF_ID, settingToDuplicate.get(TotalReturnSettingType.REF_ID));
        }
        // The key must be created in moSet before any field update targets it.
        final Key settingKey = KeyBuilder.createSingle(TotalReturnSettingType.INSTANCE, newSettingId);
        moSet.create(settingKey);
        final List<Field> fields = TotalReturnSettingType.INSTANCE.getFieldsWithoutKeyFields();
        for (final Field field: fields) {
            // Override fields are skipped here so that each one is written once, by the loop
            // below.
            if (newSettingValues.containsKey(field)) {
                continue;
            }
            moSet.update(settingKey, field, settingToDuplicate.get(field));
        }
        for (final Map.Entry<Field, Object> entry: newSettingValues.entrySet()) {
            moSet.update(settingKey, entry.getKey(), entry.getValue());
        }
        return moSet.getMo(settingKey);
    }

    /**
     * Copies every setting whose ENTITY_ID and ENTITY_TYPE_ID match the source onto the target
     * entity, and returns the new settings in source order. When nothing matches, nothing is
     * created and an empty list is returned.
     */
    static MoList duplicateSettings(final Integer sourceEntityId, final Integer sourceEntityTypeId, final Integer targetEntityId,
            final Integer targetEntityTypeId, final MoSet moSet, final MoAccess moAccess) {
        final MoList sourceSettingMos = moSet.getAll(TotalReturnSettingType.INSTANCE,
                new AndFilter(new MoFilter[] {new MoFieldFilter(TotalReturnSettingType.ENTITY_ID, sourceEntityId),
                        new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, sourceEntityTypeId)}));
        // The target record is found by mapping its entity type to an object type and keying that
        // on targetEntityId.
        final ManagedObject targetEntityMo = moSet.getMo(KeyBuilder.createSingle(TEntityTypeType.getObjectTypeFromEntityType(targetEntityTypeId), targetEntityId));
        // Ids are handed out consecutively from the returned value: with three source settings and
        // a returned id of 100, the copies get 100, 101 and 102.
        int settingId = moAccess.getNextId(TotalReturnSettingType.INSTANCE, sourceSettingMos.size());
        final MoList newSettingMos = new MoList();
        moSet.pauseListeners();
        try {
            int created = 0;
            for (final ManagedObject settingToDuplicate: sourceSettingMos) {
                // listeners are resumed before the last setting so that only it fires notifications
                if (created == sourceSettingMos.size() - 1) {
                    moSet.resumeListeners();
                }
                final Key settingKey = KeyBuilder.createSingle(TotalReturnSettingType.INSTANCE, settingId++);
                moSet.create(settingKey);
                final List<Field> fields = TotalReturnSettingType.INSTANCE.getFieldsWithoutKeyFields();
                // Every non-key field is copied first, including the source's entity and reference
                // fields, which the updates below then replace.
                for (final Field field: fields) {
                    moSet.update(settingKey, field, settingToDuplicate.get(field));
                }
                // Entity and name are overwritten after the field-by-field copy; the reference is
                // copied unchanged, except that a type-32 reference points to the target's own
                // benchmark.
                moSet.update(settingKey, TotalReturnSettingType.ENTITY_ID, targetEntityId);
                moSet.update(settingKey, TotalReturnSettingType.ENTITY_TYPE_ID, targetEntityTypeId);
                final String name = targetEntityMo.get(TypeStringifiers.getNamingField(targetEntityMo.getObjectType()));
                // Unlike duplicateSetting, the name here is truncated against the NAME field.
                moSet.update(settingKey, TotalReturnSettingType.NAME, StringUtils.truncate(name, TotalReturnSettingType.NAME));
                moSet.update(settingKey, TotalReturnSettingType.REF_ENTITY_TYPE_ID, settingToDuplicate.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID));
                moSet.update(settingKey, TotalReturnSettingType.REF_ID, Integer.valueOf(32).equals(settingToDuplicate.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID))
                        ? targetEntityMo.get(PortfolioShareClassType.BENCHMARK_ID) : settingToDuplicate.get(TotalReturnSettingType.REF_ID));
                newSettingMos.add(moSet.getMo(settingKey));
                created++;
            }
        } finally {
            // The finally block resumes listeners even if a copy throws or no settings matched; in
            // the empty case the loop never reaches its own resume call.
            moSet.resumeListeners();
        }
        return newSettingMos;
    }

    /**
     * Returns null for any type other than BENCHMARK, INDEX or PORTF_SHARE.
     */
    private static Integer getEntityId(final ManagedObject entityMo, final Integer entityTypeId) {
        // A null entityTypeId throws NullPointerException when the switch unboxes it.
        switch (entityTypeId) {
        case TEntityTypeType.BENCHMARK:
            return entityMo.get(BenchmarkType.BENCH_ID);
        case TEntityTypeType.INDEX:
            return entityMo.get(CompositeIndexType.ID);
        case TEntityTypeType.PORTF_SHARE:
            return entityMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
        default:
            return null;
        }
    }

}
