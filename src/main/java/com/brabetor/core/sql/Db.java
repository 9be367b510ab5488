/*
 * Database session interface: inserts managed objects, hands out create, update and delete
 * builders, runs raw SQL, updates and stored procedures, allocates ids and controls the
 * transaction. It is AutoCloseable, and closing without commitAndClose rolls back, so work done in
 * a try-with-resources block is kept only if it was committed first.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.sql.ResultSet;
import java.util.List;

public interface Db extends QueryBuilderFactory, AutoCloseable {
	/**
	 * SQL state and vendor code that DeadlockHandler retries on; that class compares the same
	 * values written as literals.
	 */
	String SQL_STATE_DEAD_LOCK = "40001";
	int SQL_CODE_DEADLOCK = 1205;

	void insert(ManagedObject managedObject);

	void populate(List<ManagedObject> managedObjects);

	UpdateBuilder getUpdateBuilder(ObjectType objectType, Constraint sqlConstraint);

	CreateBuilder getCreateBuilder(ObjectType objectType);

	DeleteBuilder getDeleteBuilder(ObjectType objectType, Constraint constraint);

	/**
	 * commit + close
	 */
	void commitAndClose();

	/**
	 * rollback + close
	 */
	void rollbackAndClose();

	/**
	 * close => rollbackAndClose
	 */
	default void close() {
		// Rolling back is the default, so an exception leaving a try-with-resources block discards
		// uncommitted changes.
		rollbackAndClose();
	}

	DbMetaData getMetaData();

	/**
	 * update without bind parameter
	 */
	int executeUpdate(String sql);

	/**
	 * update with simple bind parameters
	 */
	int executeUpdate(String sql, Object[] params);

	int executeUpdate(List<String> sqls);

	Db.Result executeQuery(String sql);

	Db.Result executeQuery(String sql, Object[] params);

	/**
	 * not using statement, take infos from metadatas...
	 */
	List<String> getResultColumns(String sql);

	MoList executeQueryAsMoList(String sql);

	void addFk(ObjectType fkMoType);


	Integer getNextId(ObjectType moType, Integer startId);

	Long getNextIdLong(ObjectType objectType, Long startId);

	void commit();

	void rollback();

	Result executeStoredProcedure(String storedProcedureName, Object[] params, boolean callable);

	void executePatch(String sql);

	void executeTruncate(ObjectType sqlTableName);

	void addCloseCallback(CloseCallback closeCallback);


	interface Result extends AutoCloseable {
		/**
		 * Result with no ResultSet and zero updated rows; closing it does nothing.
		 */
		static Result NULL = new Result() {
			@Override
			public ResultSet getResultSet() {
				return null;
			}

			@Override
			public int getUpdatedCount() {
				return 0;
			}

			@Override
			public void close() {
				// no need
			}
		};

		ResultSet getResultSet();

		int getUpdatedCount();

		/**
		 * Redeclared without throws, so callers need not catch the checked Exception of
		 * AutoCloseable.
		 */
		void close();
	}

	interface CloseCallback {
		/**
		 * Callback that does nothing when invoked.
		 */
		CloseCallback NULL = () -> {
		};

		void closeInProgress();
	}

}
