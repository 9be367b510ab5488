/*
 * Picks the Db implementation for a JDBC connection from the database product name its metadata
 * reports, and gets connections for the current client through ClientDatasource. getDb wraps a
 * connection in Hsqldb, OracleDb, SqlServerDb or PostgreDb. getRestrictedDb first tries the
 * restricted user and falls back to the full-rights one. visitDb runs the same name test on a
 * connection it opens and closes in a finally block, and getDAODirectory uses it once to compute
 * and cache a folder name.
 */
package com.brabetor.core.sql;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.multitenant.ClientDatasource;
import com.brabetor.core.sql.connectivity.hsqldb.Hsqldb;
import com.brabetor.core.sql.connectivity.oracle.OracleDb;
import com.brabetor.core.sql.connectivity.postgre.PostgreDb;
import com.brabetor.core.sql.connectivity.sqlserver.SqlServerDb;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbFactory {

	private static final Log log = LogFactory.getLog(DbFactory.class);
	
	public static Db getDb () {
		try {
			// Naming and SQL errors, and any failure while creating the Db, are rethrown wrapped
			// in RuntimeException.
			return getDb(getConnection());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Db getRestrictedDb () {
		try {
			return getDb(getRestrictedConnection());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Db getDb (Connection connection) {
		// The same connection is read for metadata and then handed to the chosen Db constructor.
		return createConnectionFactory(connection).create(connection);
	}


	/**
	 * Checks run in the order HSQL, Oracle, SQL Server, Postgre, each a case-insensitive prefix
	 * test. Example: "Microsoft SQL Server" upper-cases to "MICROSOFT SQL SERVER" and matches the
	 * SqlServerDb branch. An unknown name throws RuntimeException, which is not caught here; only
	 * an SQLException from reading metadata becomes InvalidCodeException.
	 */
	private static ConnectionFactory createConnectionFactory(Connection connection) {
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			String databaseProductName = metaData.getDatabaseProductName();
			// "Oracle","Microsoft SQL Server" ...
			if (isHsqlDatabase(databaseProductName)) {
				return Hsqldb::new;
			}
			if (isOracleDatabase(databaseProductName)) {
				return OracleDb::new;
			}
			if (isSqlServerDatabase(databaseProductName)) {
				return SqlServerDb::new;
			}
			if (isPostgreDatabase(databaseProductName)) {
				return PostgreDb::new;
			}
			throw new RuntimeException("No adapter implemented for database product name '" + databaseProductName + "' ");
		} catch (SQLException e) {
			throw new InvalidCodeException("Unable to retrieve metadata from connection ", e);
		}

	}

	/**
	 * "oracle"
	 */
	public static boolean isOracleDatabase(String databaseProductName) {
		// Upper-cases first, so "Oracle" and "ORACLE" both match; a null name throws
		// NullPointerException.
		return databaseProductName.toUpperCase().startsWith("ORACLE");
	}

	/**
	 * "SqlServer"
	 */
	public static boolean isSqlServerDatabase(String databaseProductName) {
		return databaseProductName.toUpperCase().startsWith("MICROSOFT");
	}

	private static boolean isHsqlDatabase(String databaseProductName) {
		return databaseProductName.toUpperCase().startsWith("HSQL DATABASE ENGINE");
	}

	/**
	 * Postgre
	 */
	public static boolean isPostgreDatabase(String databaseProductName) {
		// "PostgreSQL" becomes "POSTGRESQL", which starts with "POSTGRE".
		return databaseProductName.toUpperCase().startsWith("POSTGRE");
	}

	public static Connection getConnection() throws NamingException, SQLException {
		ClientDatasource clientDataSource = ClientDatasource.forCurrentClient();
		return clientDataSource.getConnection();
	}

	private static Connection getRestrictedConnection() throws NamingException, SQLException {
		ClientDatasource clientDataSource = ClientDatasource.forCurrentClient();
		try {
			// Any failure, not just SQL or naming ones, triggers the warning and the switch to the
			// full-rights connection.
			return clientDataSource.getRestrictedConnection();
		} catch (Exception e) {
			log.warn("Cannot use 'Restricted Rights user' for Database connection. Switching to 'Full Rights user'");
			return clientDataSource.getConnection();
		}
	}

	public static Connection getExternalDb(Integer externalDataSourceId) throws SQLException, NamingException {
		// retrieve jdbc
		try {
			ClientDatasource clientDataSource = ClientDatasource.forCurrentClient();
			return clientDataSource.getExternalDbConnection(externalDataSourceId);
		} catch (Exception e) {
			log.warn("Cannot connect to EXTERNAL_DS_" + externalDataSourceId);
			// Rethrows the original exception after logging, so callers still see the cause.
			throw e;
		}
	}

	/**
	 * Cached for the JVM after the first successful getDAODirectory call and never reset.
	 */
	private static String daoDirectory = null;

	/**
	 * "oracle","SqlServer"...
	 */
	public synchronized static String getDAODirectory() {
		// Runs under the class lock, so concurrent first callers do not both open a connection;
		// later calls return the cache without touching the database.
		if (daoDirectory != null) {
			return daoDirectory;
		}
		visitDb(new DbTypeVisitor() {
			@Override
			public void visitSqlServer() {
				daoDirectory = "sqlserver";
			}

			@Override
			public void visitOracle() {
				daoDirectory = "oracle";
			}

			@Override
			public void visitHsqlDb() {
				daoDirectory = "hsqldb";
			}

			@Override
			public void visitPostgre() {
				daoDirectory = "postgresql";
			}
		});
		return daoDirectory;
	}

	public static void visitDb(DbTypeVisitor visitor) {
		Connection connection = null;
		try {
			connection = getConnection();
			DatabaseMetaData metaData = connection.getMetaData();
			String databaseProductName = metaData.getDatabaseProductName();
			// "Oracle","Microsoft SQL Server" ...
			if(isHsqlDatabase(databaseProductName)){
				visitor.visitHsqlDb();
				return;
			}
			if(isOracleDatabase(databaseProductName)){
				visitor.visitOracle();
				return;
			}
			if(isSqlServerDatabase(databaseProductName)){
				visitor.visitSqlServer();
				return;
			}
			if (isPostgreDatabase(databaseProductName)) {
				visitor.visitPostgre();
				return;
			}
			throw new RuntimeException(
					"No adapter implemented for database product name '" + databaseProductName + "' ");
		} catch (Exception e) {
			// Also wraps two other exceptions into InvalidCodeException: the RuntimeException for
			// an unknown product and anything the visitor throws.
			throw new InvalidCodeException(e);
		} finally {
			// Null only when getConnection itself failed; a close failure is only logged, so it
			// never replaces the original outcome.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					log.error("Unable to close connection", e);
				}
			}
		}

	}

	/**
	 * Shaped so that a constructor reference taking a Connection, like Hsqldb::new, can serve as
	 * the factory.
	 */
	private interface ConnectionFactory {
		Db create(Connection connection);

	}

	/**
	 * One callback per supported product; visitDb calls exactly one of them or throws.
	 */
	public interface DbTypeVisitor {
		void visitSqlServer();

		void visitOracle();

		void visitHsqlDb();

		void visitPostgre();
	}

}
