/*
 * Decides whether the database behind a Db counts as optimizable by passing a private visitor to
 * its metadata; the visit method that matches the database type sets one flag, which
 * isOptimizableDatabase then reads. PostgreSQL and Oracle give true, HSQLDB copies
 * Hsqldb.isOptimizable, and SQL Server depends on a system property.
 */
package com.brabetor.core.sql.utils;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.hsqldb.HsqlDbMetaData;
import com.brabetor.core.sql.connectivity.hsqldb.Hsqldb;
import com.brabetor.core.sql.connectivity.oracle.OracleDbMetaData;
import com.brabetor.core.sql.connectivity.postgre.PostgreDbMetaData;
import com.brabetor.core.sql.connectivity.sqlserver.SqlServerDbMetaData;

public class DbUtils {

	/**
	 * A null db counts as optimizable and returns true without any visit.
	 */
	public static boolean isOptimizableDatabase(Db db) {
		if (db == null) {
			return true;
		}
		final DatabaseTypeDetection visitor = new DatabaseTypeDetection();
		db.getMetaData().visit(visitor);
		return visitor.isOptimizable();
	}

	private static class DatabaseTypeDetection implements DbMetaData.MetaDataVisitor {

		private boolean isOptimizable = false;

		@Override
		public void visit(HsqlDbMetaData hsqlDbMetaData) {
			isOptimizable = Hsqldb.isOptimizable;
		}

		@Override
		public void visit(OracleDbMetaData oracleDbMetaData) {
			isOptimizable = true;
		}

		@Override
		public void visit(SqlServerDbMetaData sqlServerDbMetaData) {
			// Only the exact lowercase string true enables it, so an unset property or TRUE gives
			// false.
			isOptimizable = "true".equals(System.getProperty("mutual.exclusion.sqlserver.optimized"));
		}

		@Override
		public void visit(PostgreDbMetaData postgreDbMetaData) {
			isOptimizable = true;
		}

		public boolean isOptimizable() {
			return this.isOptimizable;
		}
	}
}
