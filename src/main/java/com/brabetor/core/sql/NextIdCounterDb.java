/*
 * Db that counts id demand without touching data. Writes, DDL, patches, transaction control and
 * stored procedures do nothing here, while queries, builders for reads and metadata go to the
 * wrapped db. The public getNextId methods only add each request's range to a per-type total and
 * return a local counter. The package-private getNextId(ObjectType) and getNextLongId then reserve
 * blocks sized by those totals from the wrapped db and hand ids out one at a time. Counting must
 * happen before drawing, otherwise each reserved block has size 1.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextIdCounterDb implements Db {

    /**
     * Total ids requested per type during counting. It is reset to null when that type's reserved
     * block runs out.
     */
    private final Map<ObjectType, Integer> rangeByObjectType = new HashMap<ObjectType, Integer>();
    private final Map<ObjectType, Long> rangeLongByObjectType = new HashMap<ObjectType, Long>();
    /**
     * Next id to return from the current block. Null means a new block must be reserved from the
     * wrapped db.
     */
    private final Map<ObjectType, Integer> idByObjectType = new HashMap<ObjectType, Integer>();
    private final Map<ObjectType, Long> idLongByObjectType = new HashMap<ObjectType, Long>();
    /**
     * Last id in the current block, computed as first id + range - 1.
     */
    private final Map<ObjectType, Integer> maxIdByObjectType = new HashMap<ObjectType, Integer>();
    private final Map<ObjectType, Long> maxIdLongByObjectType = new HashMap<ObjectType, Long>();
    private final Db db;

    /**
     * One counter shared by every type, so counting-phase answers are unique across types rather
     * than per type.
     */
    private int id = 0;
    private long idLong = 0L;

    public NextIdCounterDb(Db db) {
        this.db = db;
    }

    public Db getNextIdOptimizedDb() {
        return new DelegatingDb(db, this);
    }

    @Override
    public void insert(ManagedObject mo) {
        // do nothing
    }

    @Override
    public void populate(List mos) {
        // do nothing
    }

    /**
     * Returns do-nothing builders, so code that builds inserts, updates or deletes runs to
     * completion with no effect on data.
     */
    @Override
    public UpdateBuilder getUpdateBuilder(ObjectType objectType, Constraint constraint) {
        return new DoNothingUpdateBuilder();
    }

    @Override
    public CreateBuilder getCreateBuilder(ObjectType objectType) {
        return new DoNothingCreateBuilder();
    }

    @Override
    public DeleteBuilder getDeleteBuilder(ObjectType objectType, Constraint constraint) {
        return new DoNothingDeleteBuilder();
    }

    @Override
    public AggregateQueryBuilder getAggregateBuilder(ObjectType objectType, Constraint constraint) {
        return db.getAggregateBuilder(objectType, constraint);
    }

    @Override
    public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
        return db.getJoinedQueryBuilder(mainObjectType, constraint);
    }

    @Override
    public void commitAndClose() {
        // do nothing
    }

    @Override
    public void rollbackAndClose() {
        // do nothing
    }

    @Override
    public DbMetaData getMetaData() {
        return db.getMetaData();
    }

    /**
     * Every update variant reports 0 rows affected.
     */
    @Override
    public int executeUpdate(String script) {
        return 0;
    }

    @Override
    public int executeUpdate(String script, Object[] values) {
        return 0;
    }

    @Override
	public int executeUpdate(List<String> sqls) {
        return 0;
    }

    @Override
    public Result executeQuery(String script) {
        return db.executeQuery(script);
    }

    @Override
    public Result executeQuery(String script, Object[] values) {
        return db.executeQuery(script, values);
    }

    @Override
    public List<String> getResultColumns(String sql) {
        return db.getResultColumns(sql);
    }

    @Override
    public MoList executeQueryAsMoList(String sql) {
        return db.executeQueryAsMoList(sql);
    }

    @Override
    public void addFk(ObjectType type) {
        // do nothing
    }

    /**
     * Records demand instead of reserving ids. The first call for a type stores range and later
     * calls add to it. For one type, ranges 3 then 2 leave a total of 5 and return 0 then 1,
     * assuming no earlier calls.
     */
    @Override
    public Integer getNextId(ObjectType objectType, Integer range) {
        Integer count = rangeByObjectType.get(objectType);
        if (count == null) {
            count = range;
        } else {
            count += range;
        }
        rangeByObjectType.put(objectType, count);
        return id++;
    }

    /**
     * Long counterpart of getNextId, with its own total map and counter.
     */
    @Override
    public Long getNextIdLong(ObjectType objectType, Long range) {
        Long count = rangeLongByObjectType.get(objectType);
        if (count == null) {
            count = range;
        } else {
            count += range;
        }
        rangeLongByObjectType.put(objectType, count);
        return idLong++;
    }

    @Override
    public void commit() {
        // do nothing
    }

    @Override
    public void rollback() {
        // do nothing
    }

    /**
     * Returns null instead of a Result, so callers must not dereference it.
     */
    @Override
    public Result executeStoredProcedure(String sqlQuery, Object[] values, boolean isExecuteUpdate) {
        return null;
    }

    @Override
    public void executePatch(String sql) {
        // do nothing
    }

    @Override
    public void executeTruncate(ObjectType objectType) {
        // do nothing
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        db.addCloseCallback(callback);
    }

    @Override
    public QueryBuilder getQueryBuilder(ObjectType objectType) {
        return db.getQueryBuilder(objectType);
    }

    @Override
    public QueryBuilder getQueryBuilder(ObjectType objectType, Constraint constraint) {
        return db.getQueryBuilder(objectType, constraint);
    }

    /**
     * Reserves a block on the first call or after exhaustion, sized by the counted total, or 1 if
     * the type was never counted. Example: total 5 and the wrapped db returns 100 gives a max of
     * 104, and successive calls return 100 through 104. On 104, next becomes 105, which is past
     * max, so the current id and the total are cleared. The next call then reserves a fresh block
     * of size 1 unless more demand has been counted since.
     */
    Integer getNextId(ObjectType objectType) {
        Integer tmp = idByObjectType.get(objectType);
        if (tmp == null) {
            Integer range = rangeByObjectType.get(objectType);
            if (range == null) {
                range = 1;
            }
            tmp = db.getNextId(objectType, range);
            maxIdByObjectType.put(objectType, tmp + range - 1);
        }
        Integer next = tmp + 1;
        Integer max = maxIdByObjectType.get(objectType);
        if (next <= max) {
            idByObjectType.put(objectType, next);
        } else {
            idByObjectType.put(objectType, null);
            rangeByObjectType.put(objectType, null);
        }
        return tmp;
    }

    /**
     * Long version of getNextId(ObjectType) with the same block logic. Example: total 2 and the
     * wrapped db returns 50 gives a max of 51, so calls return 50 and then 51 before a new block
     * is needed.
     */
    Long getNextLongId(ObjectType objectType) {
        Long tmp = idLongByObjectType.get(objectType);
        if (tmp == null) {
            Long range = rangeLongByObjectType.get(objectType);
            if (range == null) {
                range = 1L;
            }
            tmp = db.getNextIdLong(objectType, range);
            maxIdLongByObjectType.put(objectType, tmp + range - 1);
        }
        Long next = tmp + 1;
        Long max = maxIdLongByObjectType.get(objectType);
        if (next <= max) {
            idLongByObjectType.put(objectType, next);
        } else {
            idLongByObjectType.put(objectType, null);
            rangeLongByObjectType.put(objectType, null);
        }
        return tmp;
    }

}
