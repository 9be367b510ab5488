package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.di.dictionaries.Dictionary;

import java.util.List;
import java.util.Map;

/**
 * SearchPlan
 * <p/>
 * Simple class containing the queries that look up existing entities by key
 * It is responsible for the links between the key entry values and the search statements
 * <p/>
 * Also, keeps track of the latest recorded alignment block
 * <p/>
 */
public class SearchPlan {

    private final Query searchQuery;
    private final Query blockSearchQuery;
    private final Map<Field, ValueOperand> keyOperandByDrimField;
    private final Dictionary.OptimisationBlock activatedBlock;
    private Key lastBlock = null;

    public SearchPlan(Query searchQuery, Query blockSearchQuery, Map<Field, ValueOperand> keyOperandByDrimField, Dictionary.OptimisationBlock activatedBlock) {
        this.searchQuery = searchQuery;
        this.blockSearchQuery = blockSearchQuery;
        this.keyOperandByDrimField = keyOperandByDrimField;
        this.activatedBlock = activatedBlock;
    }

    /**
     * Binds each key value into the shared operands, then runs either the block query or the
     * single-row query.
     */
    public ManagedObject search(Key searchedKey, CacheManager cache) {
        for (Map.Entry<Field, ValueOperand> entry : keyOperandByDrimField.entrySet()) {
            Field keyField = entry.getKey();
            ValueOperand keyOperand = entry.getValue();
            keyOperand.setValue(searchedKey.getValue(keyField));
        }
        // Block mode loads every entity of a block into the cache at once; later keys in the same
        // block are then served from the cache with no query.
        if ((blockSearchQuery != null) && (activatedBlock != null)) {
            Key blockKey = activatedBlock.getBlockKey(searchedKey);
            // blockKey is never null here or the equals call would fail; lastBlock starts null, so
            // the first search always loads.
            if (blockKey.equals(lastBlock)) {
                // nothing to do
                return cache.get(searchedKey);
            } else {
                // first clearing then fill back
                cache.clearBlock();

                List<ManagedObject> list = blockSearchQuery.executeAsMoList();

                for (ManagedObject mo : list) {
                    cache.addExitingMo(mo, true);
                }
                lastBlock = blockKey;
                return cache.get(searchedKey);
            }
        } else {
            List list = searchQuery.executeAsMoList();
            // No row means the entity does not exist yet and must be inserted.
            if (list.isEmpty()) {
                // new entity
                return null;
            } else if (list.size() > 1) {
                // too much ....
                throw new RuntimeException("Too big list " + list.size());
            } else {
                ManagedObject managedObject = (ManagedObject) list.get(0);
                cache.addExitingMo(managedObject, false);
                return managedObject;
            }
        }

    }

    public void close() {
        if (searchQuery != null) {
            searchQuery.close();
        }
        if (blockSearchQuery != null) {
            blockSearchQuery.close();
        }
    }

    // block is just a condition used on one query (one context), after that, keys for block are erased...
    public void applyAll() {
        lastBlock = null;
    }

}
