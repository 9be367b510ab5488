/*
 * Resolves calculation options for composite indices, where each index has only one configuration.
 * The configuration id is always replaced with null, so every call for the same index shares one
 * cache entry and one option map. The setting id is read from the index row itself rather than
 * from a configuration link.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.util.Map;

/**
 * Implements a calculation option manager for indices.
 */
public class IndexCalculationOptionManager extends CalculationOptionManager {

    public IndexCalculationOptionManager(Db db) {
        super(db);
    }

    @Override
    public Map<String, ManagedObject> getOptionValueMos(Integer indexId, Integer indexConfId) {
        // indexConfId is currently not used, only one index configuration per index -> use 'null'
        return getDefaultOptionValueMos(indexId, null);
    }

    @Override
    public Integer getOrLoadSettingId(Integer indexId, Integer indexConfId) {
        // indexConfId is currently not used, only one index configuration per index -> use 'null'
        final KeyPair<Integer, Integer> keyPair = new KeyPair<>(indexId, null);

        if (settingByKey.containsKey(keyPair)) {
            return settingByKey.get(keyPair);
        }

        // If no row exists for the id, indexMo is null and the setting id stays null.
        final ManagedObject indexMo = db.getQueryBuilder(CompositeIndexType.INSTANCE,
                        Constraints.equal(CompositeIndexType.ID, indexId))
                .select(CompositeIndexType.CALC_SETTING_ID)
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        Integer calcSettingId = null;

        if (indexMo != null) {
            calcSettingId = indexMo.get(CompositeIndexType.CALC_SETTING_ID);
        }

        // Covers both a missing index row and an index with no setting. For example, id 42 with no
        // row is cached as (42, null) mapped to -1.
        if (calcSettingId == null) {
            calcSettingId = DEFAULT_SETTING_ID;
        }

        settingByKey.put(keyPair, calcSettingId);
        return calcSettingId;
    }

}
