/*
 * Loads all indicator to fees type associations at construction into a multi-valued map keyed by
 * fees type id. A transaction type is resolved to a fees id through FeesTypeManager, and that fees
 * id's indicators are then read from the map.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.feesratio.FeesTypeManager;
import com.brabetor.metamodel.param.IndicatorFeesTypeAssocType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class GrossReturnManagerImpl implements GrossReturnManager {

    /**
     * One fees type id can hold several indicator ids, one per association row.
     */
    private final MultiValuesHashMap<Integer, Integer> indicatorIdsByFeesId = new MultiValuesHashMap<>();

    private final FeesTypeManager feesTypeManager;

    public GrossReturnManagerImpl(ServicesRepository repository, Db db) {
        feesTypeManager = repository.get(FeesTypeManager.class);

        List<ManagedObject> indicatorFeesAssocTypeMos = db.getQueryBuilder(IndicatorFeesTypeAssocType.INSTANCE)
                .selectAll().getQuery().executeAsMoList();
        for (ManagedObject indicatorFeesAssocMo : indicatorFeesAssocTypeMos) {
            indicatorIdsByFeesId.add(
                    indicatorFeesAssocMo.get(IndicatorFeesTypeAssocType.FEES_TYPE_ID),
                    indicatorFeesAssocMo.get(IndicatorFeesTypeAssocType.INDICATOR_ID));
        }
    }

    @Override
    public Collection<Integer> getGrossReturnIndicatorIds() {
        // Gathers the indicators of all fees types into a new set, dropping duplicates when an
        // indicator belongs to several fees types.
        return new HashSet<>(indicatorIdsByFeesId.values());
    }

    @Override
    public List<Integer> getIndicatorIds(Integer transactionTypeId) {
        Integer feesId = feesTypeManager.getFeesId(transactionTypeId);
        if (feesId == null) {
            // A transaction type with no fees id yields an empty immutable list rather than null.
            return Collections.emptyList();
        }
        return indicatorIdsByFeesId.get(feesId);
    }
}
