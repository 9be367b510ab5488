/*
 * Loads, per lot id, the period or indicator rows that make up a lot and keeps them in memory so
 * later calls for the same key skip the database. The two lookups follow the same steps: build a
 * key from a lot type and the id, answer from the shared map if the key is present, otherwise run
 * a join query, store each row under the key and answer from the map.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorType;

public class LotManagerImpl implements LotManager {

    /**
     * Shared by both lookups. Entries are only ever added, never removed, so once a lot's rows are
     * stored they stay for this instance's lifetime.
     */
    private final MultiValuesHashMap<Key, ManagedObject> compoByKey = new MultiValuesHashMap<>();

    private final Db db;

    public LotManagerImpl(Db db) {
        this.db = db;
    }


    @Override
    public MoList getPeriodLotCompo(int lotId) {
        Key key = KeyBuilder.createSingle(PeriodLotType.INSTANCE, lotId);
        //cache if not found
        if (compoByKey.containsKey(key)) {
            return new MoList(compoByKey.get(key));
        }
        // Joins the frequency table to the period lot composition table on matching ids and keeps
        // only rows of this lot, reading just the id column.
        MoList periodMos = db.getQueryBuilder(TFrequencyType.INSTANCE, Constraints.and(Constraints.equal(TFrequencyType.ID,
                PeriodLotCompoType.PERIOD_ID),
                Constraints.equal(PeriodLotCompoType.PERIOD_LOT_ID, lotId))).select(TFrequencyType.ID).getQuery()
                .executeAsMoList();
        for (ManagedObject periodMo : periodMos) {
            compoByKey.add(key, periodMo);
        }
        return new MoList(compoByKey.get(key));
    }

    @Override
    public MoList getIndicatorLotCompo(int lotId) {
        Key key = KeyBuilder.createSingle(IndexLotType.INSTANCE, lotId);
        //cache if not found
        if (compoByKey.containsKey(key)) {
            return new MoList(compoByKey.get(key));
        }
        // Same join pattern as the period lookup, over the indicator table and the indicator lot
        // composition table.
        MoList indicatorMos = db.getQueryBuilder(TIndicatorType.INSTANCE, Constraints.and(Constraints.equal(TIndicatorType.ID,
                IndicatorLotCompoType.INDICATOR_ID),
                Constraints.equal(IndicatorLotCompoType.INDICATOR_LOT_ID, lotId))).select(TIndicatorType.ID).getQuery()
                .executeAsMoList();
        for (ManagedObject indicatorMo : indicatorMos) {
            compoByKey.add(key, indicatorMo);
        }
        return new MoList(compoByKey.get(key));
    }


}
