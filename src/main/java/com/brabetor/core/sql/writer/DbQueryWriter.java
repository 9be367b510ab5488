/*
 * Implements Db without running anything: write operations become SQL text handed to an
 * AddRequest, while reads, queries, id generation, stored procedures and truncation throw
 * InvalidCodeException. The update, create and delete builders all get this writer's metadata and
 * AddRequest, so their statements reach the same sink. Commit and rollback do nothing, and closing
 * only notifies the close callback.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.utils.FormatedQueryWriter;

import java.util.Iterator;
import java.util.List;

public class DbQueryWriter implements Db {

    private final DbMetaData metaData;
    private final CloseCallback closeCallback;
    private final AddRequest addRequest;

    public DbQueryWriter(AddRequest addRequest, final DbMetaData metaData) {
        // Uses CloseCallback.NULL as the callback when none is given.
        this(addRequest, metaData, CloseCallback.NULL);
    }

    public DbQueryWriter(AddRequest addRequest, DbMetaData metaData, final CloseCallback closeCallback) {
        this.addRequest = addRequest;
        this.metaData = metaData;
        this.closeCallback = closeCallback;
    }

    @Override
    public void insert(final ManagedObject mo) {
        final FormatedQueryWriter columns = new FormatedQueryWriter();
        final FormatedQueryWriter values = new FormatedQueryWriter();

        // Every field of the object type is written in the order getFields returns, null ones
        // included, which become the NULL keyword. Columns and values share the iterator, so their
        // positions match.
        for (final Iterator<Field> iterator = mo.getObjectType().getFields().iterator(); iterator.hasNext(); ) {
            final Field field = iterator.next();
            columns.appendWith(field.getColumnName(), iterator.hasNext(), ",");
            final Object value = mo.get(field);
            final String stringifiedValue;
            // Null is handled here because the visitor methods cast or dereference the value
            // directly.
            if (value == null) {
                stringifiedValue = "NULL";
            } else {
                final FieldStringifierVisitor visitFieldValue =
                        new FieldStringifierVisitor(value, getMetaData());
                field.safeVisitField(visitFieldValue);
                stringifiedValue = visitFieldValue.getStringifiedValue();
            }
            values.appendWith(stringifiedValue, iterator.hasNext(), ",");
        }

        // insert does not call applyAll itself, so the statement stays with the AddRequest until
        // something flushes it.
        addRequest.addInsert(mo.getObjectType().getTableName(),
                columns.toString(), values.toString());
    }

    @Override
    public void populate(final List<ManagedObject> mos) {
        // Inserts in list order, one INSERT per object, and an empty list adds nothing.
        for (final ManagedObject mo : mos) {
            insert(mo);
        }
    }

    @Override
    public UpdateBuilder getUpdateBuilder(final ObjectType type, final Constraint constraint) {
        return new UpdateBuilderWriter(this.metaData, this.addRequest, type, constraint);
    }

    @Override
    public CreateBuilder getCreateBuilder(final ObjectType type) {
        return new CreateBuilderWriter(this.metaData, this.addRequest, type);
    }

    @Override
    public DeleteBuilder getDeleteBuilder(final ObjectType type, final Constraint constraint) {
        // Both getters return a fresh DeleterWriter with the same arguments, so the auto-close and
        // not-auto-close deleters behave alike.
        return new DeleteBuilder() {
            @Override
            public Deleter getDeleter() {
                return new DeleterWriter(metaData, addRequest, type, constraint);
            }

            @Override
            public Deleter getNotAutoCloseDeleter() {
                return new DeleterWriter(metaData, addRequest, type, constraint);
            }
        };
    }

    /**
     * Aggregate and joined queries are refused with InvalidCodeException because no results can be
     * read back.
     */
    @Override
    public AggregateQueryBuilder getAggregateBuilder(final ObjectType objectType, final Constraint constraint) {
        throw new InvalidCodeException("not applicable");
    }

    @Override
    public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType aliasedObjectType, final Constraint constraint) {
        throw new InvalidCodeException("Query not applicable");
    }

    /**
     * Neither commit nor rollback touches the AddRequest; both only report the close to the
     * callback.
     */
    @Override
    public void commitAndClose() {
        closeCallback.closeInProgress();
    }

    @Override
    public void rollbackAndClose() {
        closeCallback.closeInProgress();
    }

    @Override
    public DbMetaData getMetaData() {
        return metaData;
    }

    /**
     * The statement is recorded rather than run, so there is no affected-row count and 0 is
     * returned.
     */
    @Override
    public int executeUpdate(String sqlQuery) {
        addRequest.add(sqlQuery);
        return 0;
    }

    @Override
    public int executeUpdate(String sqlQuery, Object[] prepareStatementParams) {
        throw new InvalidCodeException("executeQuery not applicable");
    }

    /**
     * Each query is added in order through the single-query overload, and the result is always 0.
     */
    @Override
    public int executeUpdate(List<String> queries) {
        for (String query : queries) {
            executeUpdate(query);
        }
        return 0;
    }

    @Override
    public Result executeQuery(String sqlQuery) {
        throw new InvalidCodeException("executeQuery not applicable");
    }

    @Override
    public Result executeQuery(String sqlQuery, Object[] prepareStatementParams) {
        throw new InvalidCodeException("executeQuery not applicable");
    }

    @Override
    public List<String> getResultColumns(String sqlQuery) {
        throw new InvalidCodeException("NOT IMPLEMENTED");
    }

    @Override
    public MoList executeQueryAsMoList(String sqlQuery) {
        throw new InvalidCodeException("executeQueryAsMoList not applicable");
    }

    /**
     * No foreign keys are generated, and the call leaves the AddRequest untouched.
     */
    @Override
    public void addFk(ObjectType objectType) {
        // nothing to do
    }

    @Override
    public Integer getNextId(final ObjectType objectType, final Integer size) {
        throw new InvalidCodeException("getNextId not applicable");
    }

    @Override
    public Long getNextIdLong(ObjectType objectType, Long size) {
        throw new InvalidCodeException("getNextId not applicable");
    }

    /**
     * Statements go to the AddRequest rather than to a connection, so commit and rollback have
     * nothing to act on here.
     */
    @Override
    public void commit() {
        // nothing to do
    }

    @Override
    public void rollback() {
        // nothing to do
    }

    @Override
    public Result executeStoredProcedure(String secureSqlQuery, Object[] values, boolean isFunction) {
        throw new InvalidCodeException("executeStoredProcedure not applicable");
    }

    /**
     * Unlike executeUpdate, a patch is flushed at once: it is added and applyAll runs right after.
     */
    @Override
    public void executePatch(String sqlRequest) {
        addRequest.add(sqlRequest);
        addRequest.applyAll();
    }

    @Override
    public void executeTruncate(ObjectType objectType) {
        throw new InvalidCodeException("executeTruncate not applicable");
    }

    /**
     * The argument is ignored; only the callback given to the constructor is notified on close.
     */
    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
    }

    @Override
    public QueryBuilder getQueryBuilder(ObjectType mainObjectType) {
        throw new InvalidCodeException("Query not applicable");
    }

    @Override
    public QueryBuilder getQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
        throw new InvalidCodeException("Query not applicable");
    }
}
