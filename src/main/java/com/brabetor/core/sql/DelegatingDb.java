/*
 * Wraps an existing Db and forwards every connection, query, update and builder call to it
 * unchanged. Only id generation is redirected: getNextId and getNextIdLong take their ids from the
 * supplied NextIdCounterDb and do not pass the range argument on. Any caller holding this wrapper
 * therefore shares the wrapped Db's connection and transaction but draws ids from a separately
 * reserved pool.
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

import java.util.List;

/**
 * delegate connections related commands to an existing Db, as commit, rollback, close, etc 
 * but define it's own nextid counters to reserve a bunch of ids 
 */
class DelegatingDb implements Db {

    /**
     * Target of every forwarded call; commit, rollback and close act on it, so they affect every
     * other user of the same Db.
     */
    private final Db db;
    /**
     * Source of ids for both getNextId variants, in place of the wrapped Db's own counters.
     */
    private final NextIdCounterDb reservationIds;

    DelegatingDb(Db db, NextIdCounterDb reservationIds) {
        this.db = db;
        this.reservationIds = reservationIds;
    }

    // methods below should not interact with nextId handling
    
    public void insert(ManagedObject mo) {db.insert(mo);}
    public void populate(List<ManagedObject> mos) {db.populate(mos);}
    public UpdateBuilder getUpdateBuilder(ObjectType objectType, Constraint constraint) {
        return db.getUpdateBuilder(objectType, constraint);
    }
    public CreateBuilder getCreateBuilder(ObjectType objectType) {
        return db.getCreateBuilder(objectType);
    }
    public DeleteBuilder getDeleteBuilder(ObjectType objectType, Constraint constraint) {
        return db.getDeleteBuilder(objectType, constraint);
    }
    public AggregateQueryBuilder getAggregateBuilder(ObjectType objectType, Constraint constraint) {
        return db.getAggregateBuilder(objectType, constraint);
    }
    public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
        return db.getJoinedQueryBuilder(mainObjectType, constraint);
    }
    /**
     * Commits and closes the wrapped Db itself, not just this wrapper.
     */
    public void commitAndClose() {db.commitAndClose();}
    public void rollbackAndClose() {db.rollbackAndClose();}
    public DbMetaData getMetaData() {return db.getMetaData();}
    /**
     * Script execution runs on the wrapped Db's connection, inside its current transaction.
     */
    public int executeUpdate(String script) {return db.executeUpdate(script);}
    public int executeUpdate(String script, Object[] values) {return db.executeUpdate(script, values);}
    public int executeUpdate(List<String> sqls) {return db.executeUpdate(sqls);}
    public Result executeQuery(String script) {return db.executeQuery(script);}
    public Result executeQuery(String script, Object[] values) {return db.executeQuery(script, values);}
    public List<String> getResultColumns(String sql) {return db.getResultColumns(sql);}
    public MoList executeQueryAsMoList(String sql) {return db.executeQueryAsMoList(sql);}
    public void addFk(ObjectType type) {db.addFk(type);}
    public void commit() {db.commit();}
    public void rollback() {db.rollback();}
    public Result executeStoredProcedure(String sqlQuery, Object[] values, boolean isExecuteUpdate) {
        return db.executeStoredProcedure(sqlQuery, values, isExecuteUpdate);
    }
    public void executePatch(String sql) {db.executePatch(sql);}
    /**
     * Delegates executeTruncate to db.
     */
    public void executeTruncate(ObjectType objectType) {db.executeTruncate(objectType);}
    /**
     * The callback is registered on the wrapped Db, so it fires when that Db closes.
     */
    public void addCloseCallback(CloseCallback callback) {db.addCloseCallback(callback);}
    public QueryBuilder getQueryBuilder(ObjectType objectType) {return db.getQueryBuilder(objectType);}
    public QueryBuilder getQueryBuilder(ObjectType objectType, Constraint constraint) {return db.getQueryBuilder(objectType, constraint);}
        
    // methods below should interact with nextId handling

    public Integer getNextId(ObjectType objectType, Integer range) { return reservationIds.getNextId(objectType);}
    /**
     * The range argument is not forwarded; each call takes the next long id for the type from
     * reservationIds.
     */
    public Long getNextIdLong(ObjectType objectType, Long range) { return reservationIds.getNextLongId(objectType);}
    
}
