/*
 * Abstract Db that runs SQL over a single JDBC Connection, with subclasses supplying the
 * dialect-specific column converter. Updates and queries share one internal path per kind, and a
 * Functor picks between prepareStatement and prepareCall, so stored procedures reuse the same
 * binding and error handling. Query methods hand back a Result that owns the open statement and
 * result set until the caller closes it. commitAndClose and rollbackAndClose run the registered
 * close callbacks, then close the connection and null it. After that, every transaction method
 * returns at once.
 */
package com.brabetor.core.sql;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.internal.ObjectTypeFromMetaData;
import com.brabetor.core.sql.internal.ResultSetConverter;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SqlAggregateQueryBuilderImpl;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.sql.update.SqlCreateBuilder;
import com.brabetor.core.sql.update.SqlDeleteQuery;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class JdbcDb implements Db {

    private static final Log log = LogFactory.getLog(JdbcDb.class);

    /**
     * Becomes null once a close method or a failed commit/rollback has closed it. commit, rollback
     * and both close methods treat null as already closed and return immediately.
     */
    private Connection connection;
    /**
     * Filled by addCloseCallback and run by invokeCallbacks just before the connection closes.
     * Both close methods clear the list in finally, whether or not closing succeeded, so each
     * callback runs at most once per registration.
     */
    private final List<CloseCallback> callbacks = new ArrayList<>();

    protected JdbcDb(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Used by getAggregateBuilder and convertCurrentResultSetLine to turn result-set columns into
     * field values.
     */
    protected abstract ResultSetFieldConverter getFieldConverter();

    /**
     * Runs one ALTER TABLE per entry of the type's additional constraints, each executed at once
     * in its own statement. The first SQL failure closes that statement and throws
     * InvalidDataException with the table and SQL. Constraints from earlier entries have already
     * been executed by then.
     */
    @Override
	public void addFk(ObjectType type) {
        Map<String, ObjectType.Constraint> additionnalConstraint = type.getAdditionnalConstraint();
        for (Map.Entry<String, ObjectType.Constraint> entry : additionnalConstraint.entrySet()) {
            List<ObjectType.FieldPairConstraint> fieldsPair = entry.getValue().getFieldsPair();
            Object constraintName = entry.getValue().getName();
            QueryWriter request = createAddFkRequest(type, constraintName, fieldsPair);
            String query = request.getQuery();
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = connection.prepareStatement(query);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException e) {
                silentClose(preparedStatement);
                throw new InvalidDataException(Message.error("msg.sql.addFKError").set("TABLE", type.getTableName())
                        .set("SQL", query), e);
            }
        }
    }

    /**
     * Runs a GetNextIdCall through DeadlockHandler.callWithRetry and then reads the id from the
     * call object. Any exception, from the call or the retry handler, is logged and rethrown as
     * InvalidDataException naming the table.
     */
    @Override
	public Integer getNextId(ObjectType objectType, Integer range) {
        try {
            GetNextIdCall call = new GetNextIdCall(objectType.getTableName(), range);
            DeadlockHandler.callWithRetry(call);
            return call.getNextId();
        } catch (Exception e) {
        	log.error("Exception", e);
            throw new InvalidDataException(Message.error("msg.sql.getNextIdError")
                    .set("TABLE", objectType.getTableName()), e);
        }
    }

    /**
     * Same path as getNextId, but the call is built with the extra true flag and the range is
     * passed as an int.
     */
    @Override
    public Long getNextIdLong(ObjectType objectType, Long range) {
        try {
            GetNextIdCall call = new GetNextIdCall(objectType.getTableName(), range.intValue(), true);
            DeadlockHandler.callWithRetry(call);
            return call.getNextIdLong();
        } catch (Exception e) {
            log.error("Exception", e);
            throw new InvalidDataException(Message.error("msg.sql.getNextIdError")
                    .set("TABLE", objectType.getTableName()), e);
        }
    }

    /**
     * The referenced type comes from the first pair, so fieldsPair must be non-empty. Builds ALTER
     * TABLE t ADD CONSTRAINT name FOREIGN KEY (from columns) REFERENCES target(to columns).
     */
    private QueryWriter createAddFkRequest(ObjectType type, Object constraintName,
            List<ObjectType.FieldPairConstraint> fieldsPair) {

        ObjectType targetObjectType = fieldsPair.get(0).getToField().getObjectType();
        List<Field> keyFields = targetObjectType.getKeyFields();

        // Pairs are reordered to follow the target's key field order, matching by identity, so
        // both column lists line up. Pairs whose to-field is not a key field are dropped. Example:
        // key (A,B) with pairs given as y->B, x->A yields FOREIGN KEY (x, y) REFERENCES target(A,
        // B).
        List<ObjectType.FieldPairConstraint> orderedFieldPairConstraint = new ArrayList<>();
        for (Field field : keyFields) {
            for (ObjectType.FieldPairConstraint fieldPairConstraint : fieldsPair) {
                if (fieldPairConstraint.getToField() == field) {
                    orderedFieldPairConstraint.add(fieldPairConstraint);
                }
            }
        }

        QueryWriter request = new FormatedQueryWriter();
        request.append("ALTER TABLE ").append(type.getTableName())
                .append(" ADD CONSTRAINT " + constraintName + " FOREIGN KEY (");
        // hasNext is passed so the writer knows whether another column follows the one being
        // appended.
        for (Iterator<ObjectType.FieldPairConstraint> fields = orderedFieldPairConstraint.iterator(); fields.hasNext();) {
            ObjectType.FieldPairConstraint fieldPairConstraint = fields.next();
            request.appendWithComma(fieldPairConstraint.getFromField().getColumnName(), fields.hasNext());
        }
        request.append(") REFERENCES ").append(targetObjectType.getTableName()).append("(");
        for (Iterator<ObjectType.FieldPairConstraint> fields = orderedFieldPairConstraint.iterator(); fields.hasNext();) {
            ObjectType.FieldPairConstraint fieldPairConstraint = fields.next();
            request.appendWithComma(fieldPairConstraint.getToField().getColumnName(), fields.hasNext());
        }
        request.append(")");
        return request;
    }

	/**
	 * Drops each table returned by the advanced metadata, in that order, with one DROP TABLE per
	 * table and each statement closed in finally. currentTableName lives outside the loop so the
	 * error names the table that failed. The first failure ends the run, and later tables are not
	 * touched.
	 */
	public void dropAllTables() {
		String currentTableName = null;
		try {
			Collection<String> allTableNames = getMetaData().getAdvancedMetaData().getAllTables();
			for (String tableName : allTableNames) {
				currentTableName = tableName;
				PreparedStatement dropStatement = connection.prepareStatement("DROP TABLE " + currentTableName);
				try {
					dropStatement.execute();
				} finally {
					silentClose(dropStatement);
				}
			}
		} catch (SQLException e) {
			throw new InvalidDataException(Message.error("msg.sql.UnableToDropTable").set("TABLE", currentTableName), e);
		}
	}

    /**
     * Inserts one object at a time in list order with no batching. A failure stops the run
     * partway, with earlier objects already inserted.
     */
    @Override
    public void populate(List<ManagedObject> mos) {
        for (ManagedObject managedObject : mos) {
            insert(managedObject);
        }
    }

    /**
     * Copies every field into a create builder and runs it. A null value in a field that forbids
     * null is replaced by the field's default, while nullable fields keep null.
     */
    @Override
    public void insert(ManagedObject managedObject) {
        ObjectType objectType = managedObject.getObjectType();
        CreateBuilder createBuilder = getCreateBuilder(objectType);
        for (Field field : objectType.getFields()) {
            Object value = managedObject.get(field);
            if (value == null && !field.isNullAllowed()) {
                createBuilder.insert(field, field.getDefaultValue());
            } else {
                createBuilder.insert(field, value);
            }
        }
        createBuilder.getCreator().create();
    }

    @Override
    public QueryBuilder getQueryBuilder(ObjectType objectType) {
        return getQueryBuilder(objectType, null);
    }

    @Override
    public CreateBuilder getCreateBuilder(ObjectType type) {
        return new SqlCreateBuilder(this, type);
    }

    /**
     * Commits only when auto-commit is off, since with auto-commit on each statement is already
     * committed. Callbacks then run before close, so they still see an open connection, but they
     * are skipped if the commit throws. On SQLException the connection is still closed and nulled
     * and commitError is thrown. If that close fails too, closeError is thrown instead.
     */
    @Override
    public void commitAndClose() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
            invokeCallbacks();
            connection.close();
            connection = null;
        } catch (SQLException e) {
            try {
                connection.close();
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.commitError"), e);
            } catch (SQLException e1) {
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.closeError"), e);
            }
        } finally {
            callbacks.clear();
        }

    }

    /**
     * Same commit step as commitAndClose but without closing, so the connection stays usable on
     * success. A failed commit closes and nulls it, which turns later transaction calls into
     * no-ops.
     */
    @Override
	public void commit() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            try {
                connection.close();
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.commitError"), e);
            } catch (SQLException e1) {
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.closeError"), e);
            }
        }
    }

    /**
     * Mirrors commit: a failed rollback closes and nulls the connection and throws rollbackError,
     * or closeError if closing also fails.
     */
    @Override
    public void rollback() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            try {
                connection.close();
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.rollbackError"), e);
            } catch (SQLException e1) {
                connection = null;
                throw new InvalidDataException(Message.error("msg.sql.closeError"), e);
            }
        }
    }

    /**
     * Unlike commitAndClose, failures here are only logged, never thrown, so a caller in a finally
     * block is not interrupted. The connection ends null on every path.
     */
    @Override
    public void rollbackAndClose() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
            invokeCallbacks();
            connection.close();
            connection = null;
        } catch (SQLException e) {
            try {
                connection.close();
                connection = null;
                log.error("during rollback ", e);
            } catch (SQLException e1) {
                connection = null;
                log.error("during close in rollback failed ", e);
            }
        } finally {
            callbacks.clear();
        }
    }

    /**
     * Each callback's exception is logged and swallowed, so one failing callback does not stop the
     * rest or the close that follows.
     */
    private void invokeCallbacks() {
        for (CloseCallback callback : callbacks) {
            try {
                callback.closeInProgress();
            } catch (Exception e) {
                log.error("Invoking close callback failed", e);
            }
        }
    }

    /**
     * The two deleters differ only in the boolean passed to SqlDeleteQuery: true for getDeleter,
     * false for getNotAutoCloseDeleter.
     */
    @Override
    public DeleteBuilder getDeleteBuilder(final ObjectType type, final Constraint constraint) {
        return new DeleteBuilder() {

            @Override
            public Deleter getDeleter() {
                return new SqlDeleteQuery(JdbcDb.this, type, constraint, true);
            }

            @Override
            public Deleter getNotAutoCloseDeleter() {
                return new SqlDeleteQuery(JdbcDb.this, type, constraint, false);
            }

        };
    }

    /**
     * Captures the connection reference current at this call, not the field, so the builder keeps
     * that connection even if this Db later closes.
     */
    @Override
    public AggregateQueryBuilder getAggregateBuilder(ObjectType objectType, Constraint constraint) {
        return new SqlAggregateQueryBuilderImpl(objectType, constraint, connection, getFieldConverter());
    }

    /**
     * Both branches prepare through prepareCall. For updates the statement is already closed on
     * return, so the Result holds only the count, has no result set, and its close does nothing.
     * For queries the Result owns the open statement and result set, and the caller must close it.
     */
    @Override
    public Result executeStoredProcedure(String sqlQuery, Object[] values, final boolean isExecuteUpdate) {
        if (isExecuteUpdate) {
            final int updatedCount = executeUpdateInternal(sqlQuery, values, callableStatementFunctor);
            return new Result() {
                @Override
                public ResultSet getResultSet() {
                    return null;
                }

                @Override
                public int getUpdatedCount() {
                    return updatedCount;
                }

                @Override
                public void close() {

                }
            };
        } else {
            return executeQueryInternal(sqlQuery, values, callableStatementFunctor);
        }
    }

    @Override
    public void executePatch(String sql) {
        executeUpdate(sql);
    }

    @Override
    public void executeTruncate(ObjectType objectType) {
        executePatch("TRUNCATE TABLE " + objectType.getTableName());
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public int executeUpdate(String sql) {
        return executeUpdate(sql, new Object[0]);
    }

    @Override
    public int executeUpdate(String sql, Object[] values) {
        return executeUpdateInternal(sql, values, preparedStatementFunctor);
    }

    /**
     * values must not be null; parameterless callers pass an empty array, as executeUpdate(String)
     * does. Values bind by position from index 1, so values[0] fills the first '?'. The statement
     * is closed in finally on both success and failure, and a failed close is only logged. Errors
     * carry the SQL, the printable values and the reason.
     */
    protected int executeUpdateInternal(String sql, Object[] values, Functor functor) {
        String printableValues = getPrintableParameters(values);
        PreparedStatement preparedStatement = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("executing " + sql + " with arguments " + printableValues);
            }
            preparedStatement = functor.getPreparedStatement(sql);
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }
            return preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new InvalidDataException(Message.error("msg.sql.executeQueryWithArgsError").set("SQL", sql)
                    .set("VALUES", printableValues).set("REASON", e.toString()), e);
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    log.error("Unable to close connection after Update", e);
                }
            }
        }
    }

    /**
     * Runs the statements in order and sums their counts, so counts of 2 and 3 return 5. A failure
     * aborts the loop with earlier statements already executed.
     */
    @Override
	public int executeUpdate(List<String> sqls) {
        int count = 0;
        for (String sql : sqls) {
            count += executeUpdate(sql);
        }
        return count;
    }

    @Override
    public Result executeQuery(String sql) {
        return executeQuery(sql, new Object[0]);
    }

    @Override
    public Result executeQuery(String sql, Object[] values) {
        return executeQueryInternal(sql, values, preparedStatementFunctor);
    }

    /**
     * Unlike the update path, the statement stays open on success because the returned Result
     * needs it. The statement is closed here only if preparing, binding or executing throws.
     */
    protected Result executeQueryInternal(String sql, Object[] values, Functor functor) {
        PreparedStatement preparedStatement = null;
        String printableValues = getPrintableParameters(values);
        final ResultSet rs;
        try {
            if (log.isDebugEnabled()) {
                log.debug("executing " + sql + " with arguments " + printableValues);
            }
            preparedStatement = functor.getPreparedStatement(sql);
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }
            rs = preparedStatement.executeQuery();
        } catch (SQLException e) {
        	silentClose(preparedStatement);
            throw new InvalidDataException(Message.error("msg.sql.executeQueryWithArgsError").set("SQL", sql)
                    .set("VALUES", printableValues).set("REASON", e.toString()), e);
        }
        final PreparedStatement finalStatement = preparedStatement;
        return new Result() {

            @Override
            public int getUpdatedCount() {
                return 0;
            }

            @Override
            public ResultSet getResultSet() {
                return rs;
            }

            // Closes the statement first, then the result set. Each failure is logged on its own,
            // so the second close is still attempted.
            @Override
            public void close() {
                try {
                    finalStatement.close();
                } catch (Exception e) {
                    log.error("Error occurred while closing JDBC Statement", e);
                }
                try {
                    rs.close();
                } catch (Exception e) {
                    log.error("Error occurred while closing JDBC ResultSet", e);
                }
            }
        };
    }

    /**
     * Runs sql on a plain Statement only to read its result metadata. setMaxRows(0) is JDBC's "no
     * limit". Column names are read from 1-based metadata indexes. Closing the statement also
     * releases its result set.
     */
    @Override
    public List<String> getResultColumns(String sql) {
        Statement statement = null;
        try {
            log.debug("executing " + sql);
            statement = connection.createStatement();
            statement.setMaxRows(0);
            statement.execute(sql);
            ResultSetMetaData metaData = statement.getResultSet().getMetaData();
            List<String> columns = new ArrayList<>(metaData.getColumnCount());
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                columns.add(metaData.getColumnName(i + 1));
            }
            statement.close();
            return columns;
        } catch (SQLException e) {
            silentClose(statement);
            throw new InvalidDataException(Message.error("msg.sql.executeQueryError").set("SQL", sql)
                    .set("REASON", e.toString()), e);
        }
    }

    /**
     * Builds a temporary ObjectType from the result's column metadata and converts every row
     * before the finally closes the Result. Because of that, the returned list never depends on
     * the open cursor.
     */
    @Override
    public MoList executeQueryAsMoList(String sql) {
        Result result = null;
        try {
            result = executeQuery(sql);
            ObjectType tmpObjectType = ObjectTypeFromMetaData.createObjectType(result.getResultSet().getMetaData());
            return convert(tmpObjectType, result.getResultSet());
        } catch (SQLException e) {
            throw new InvalidDataException(Message.error("msg.sql.executeQueryError").set("SQL", sql)
                    .set("REASON", e.toString()), e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Makes one builder per row and fills every field of the temporary type, so each row becomes
     * one ManagedObject in result order. An empty result yields an empty list.
     */
    private MoList convert(ObjectType tmpObjectType, ResultSet resultSet) throws SQLException {
        MoList moList = new MoList();
        Collection<Field> fields = tmpObjectType.getFields();
        while (resultSet.next()) {
            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(tmpObjectType);
            for (Field field : fields) {
                convertCurrentResultSetLine(resultSet, managedObjectBuilder, field);
            }
            moList.add(managedObjectBuilder.getMo());
        }

        return moList;
    }

    /**
     * The column index was stored on the field by ObjectTypeFromMetaData. SQL NULL is checked with
     * getObject first and set explicitly, so the visitor-based converter only ever sees non-null
     * columns.
     */
    private void convertCurrentResultSetLine(ResultSet resultSet, ManagedObjectBuilder managedObjectBuilder,
            Field field) throws SQLException {
        int columnIndex = ObjectTypeFromMetaData.COLUMN_NAME.getAdditionalData(field);
        boolean isNull = resultSet.getObject(columnIndex) == null;
        if (!isNull) {
            field.safeVisitField(new ResultSetConverter(managedObjectBuilder, resultSet, columnIndex, getFieldConverter()));
        } else {
            managedObjectBuilder.set(field, null);
        }
    }

	public void closeResultSet(ResultSet rs) {
		try {
			if(rs!=null) {
				rs.close();
			}
		} catch (SQLException e) {
			log.error("Exception in closeResultSet", e);
		}
	}

	/**
	 * Used on error paths so that a close failure is logged and does not replace the original
	 * exception. It accepts null because the failure can occur before a statement exists.
	 */
	private static void silentClose(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
				log.warn("Unable to close statement", e);
			}
		}
	}

	/**
	 * Builds the text used in debug logs and error messages, for example {1, null, "a"} becomes
	 * [1,null,a], and an empty array becomes []. It is computed before execution, so it is
	 * available in the catch.
	 */
	private String getPrintableParameters(Object[] parameters) {
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				buffer.append(',');
			}
			Object o = parameters[i];
			buffer.append(o == null ? "null" : o.toString());
		}
		buffer.append(']');
		return buffer.toString();
	}

    /**
     * Lets the update and query paths share their code while varying only how the statement is
     * prepared. CallableStatement extends PreparedStatement, so the callable version can be used
     * wherever a prepared one is expected.
     */
    private interface Functor {
        PreparedStatement getPreparedStatement(String sql) throws SQLException;
    }

    /**
     * Both functors read the connection field at call time, so they always prepare on the current
     * connection.
     */
    protected final Functor preparedStatementFunctor = new Functor() {
        @Override
        public PreparedStatement getPreparedStatement(String sql) throws SQLException {
            return connection.prepareStatement(sql);
        }
    };

    protected final Functor callableStatementFunctor = new Functor() {
        @Override
        public CallableStatement getPreparedStatement(String sql) throws SQLException {
            return connection.prepareCall(sql);
        }
    };

}
