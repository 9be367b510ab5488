package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Map;

/**
 * Implements a calculation option manager for benchmarks.<br/>
 * Note that there are no different benchmark configurations at the moment,
 * therefore all getter methods behave equivalently if given a non-null
 * benchConfId.
 */
public class BenchCalculationOptionManager extends CalculationOptionManager {

    /**
     * Each manager holds its own caches, so a new instance reads from the database again.
     */
    public BenchCalculationOptionManager(Db db) {
        super(db);
    }

    @Override
    public Map<String, ManagedObject> getOptionValueMos(Integer benchId, Integer benchConfId) {
        // benchConfId is currently not used, only one benchmark configuration per benchmark -> use 'null'
        return getDefaultOptionValueMos(benchId, null);
    }

    @Override
    public Integer getOrLoadSettingId(Integer benchId, Integer benchConfId) {
        // benchConfId is currently not used, only one benchmark configuration per benchmark -> use 'null'
        final KeyPair<Integer, Integer> keyPair = new KeyPair<>(benchId, null);

        // The cache is keyed on (benchId, null) whatever benchConfId is passed, so every
        // configuration of one benchmark shares a single entry and a single database read.
        if (settingByKey.containsKey(keyPair)) {
            return settingByKey.get(keyPair);
        }

        // Only the calc setting column is selected; executeAsUniqueMo expects at most one
        // benchmark row for the id.
        final ManagedObject benchMo = db.getQueryBuilder(BenchmarkType.INSTANCE,
                        Constraints.equal(BenchmarkType.BENCH_ID, benchId))
                .select(BenchmarkType.CALC_SETTING_ID)
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        Integer calcSettingId = null;

        if (benchMo != null) {
            calcSettingId = benchMo.get(BenchmarkType.CALC_SETTING_ID);
        }

        // A missing benchmark row and a benchmark with no setting both fall back to
        // DEFAULT_SETTING_ID, so callers never receive null.
        if (calcSettingId == null) {
            calcSettingId = DEFAULT_SETTING_ID;
        }

        // The fallback is cached too, so an unknown benchId is not queried again for the lifetime
        // of this manager.
        settingByKey.put(keyPair, calcSettingId);
        return calcSettingId;
    }

}
