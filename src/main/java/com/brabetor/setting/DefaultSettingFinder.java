/*
 * Finds setting objects by field value. It queries the database at most once per field/value pair
 * and adds the results to a shared MoSetBuilder, which then answers every lookup. The consumer
 * receives each object the first time it enters the set. getAll merges what the set already holds
 * with a per-type database load that is cached for the finder's lifetime.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class DefaultSettingFinder implements SettingFinder {
    private final Map<ObjectType, MoList> cache;
    private final MoSetBuilder moSetBuilder;
    private final Db db;
    private final Consumer<ManagedObject> consumer;

    /**
     * Keyed by field and value only; a pair found here makes find skip the database query
     * entirely.
     */
    private final Set<KeyPair<Field, Object>> alreadyQueried = new HashSet<>();

    public DefaultSettingFinder(Db db) {
        this(MoSetBuilder.init(), db, (mo) -> {
        });
    }

    public DefaultSettingFinder(MoSetBuilder moSetBuilder, Db db, Consumer<ManagedObject> consumer) {
        this.moSetBuilder = moSetBuilder;
        this.db = db;
        this.consumer = consumer;
        cache = new HashMap<>();
    }

    @Override
    public MoList find(ObjectType settingType, Field field, Object value) {
        KeyPair queryId = new KeyPair<>(field, value);
        if (!alreadyQueried.contains(queryId)) {
            MoList resultMos = db.getQueryBuilder(settingType, Constraints.equal(field, value)).selectAll().getQuery().executeAsMoList();
            for (ManagedObject mo : resultMos) {
                // Objects whose key is already in the set are skipped, so the consumer sees each
                // key once and an existing entry is not replaced by the copy just read.
                if (!moSetBuilder.getMoSet().contains(mo.getKey())) {
                    moSetBuilder.add(mo);
                    consumer.accept(mo);
                }
            }
            alreadyQueried.add(queryId);
        }
        // The answer comes from the accumulated set rather than from resultMos, so it also
        // includes matching objects added by earlier queries or already present in the builder
        // passed in.
        return moSetBuilder.getMoSet().find(settingType, field, value);
    }

    @Override
    public MoList getAll(ObjectType settingType) {
        Set<ManagedObject> allFromDependancy = new HashSet<>(moSetBuilder.getMoSet().getAll(settingType));
        // Each type's database result is loaded once into cache and reused by later calls; the
        // HashSet union relies on ManagedObject equality to drop objects present in both sources.
        allFromDependancy.addAll(cache.computeIfAbsent(settingType, (objectType) -> db.getQueryBuilder(settingType).selectAll().getQuery().executeAsMoList()));
        return new MoList(allFromDependancy);
    }
}
