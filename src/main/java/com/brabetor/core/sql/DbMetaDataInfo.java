/*
 * Read-only view over a JDBC DatabaseMetaData that forwards each call for the URL, user, product
 * and driver names, and version numbers. The constructor is package-private, so instances come
 * from code in com.brabetor.core.sql. Nothing is cached, so each call reads the wrapped metadata
 * again.
 */
package com.brabetor.core.sql;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class DbMetaDataInfo {

	private DatabaseMetaData postgreMetadata;

	DbMetaDataInfo (DatabaseMetaData postgres) {
		this.postgreMetadata = postgres;
	}

	public String getURL() throws SQLException {
		return postgreMetadata.getURL();
	}

	public String getUserName() throws SQLException {
		return postgreMetadata.getUserName();
	}

	public String getDatabaseProductName() throws SQLException {
		return postgreMetadata.getDatabaseProductName();
	}

	public String getDatabaseProductVersion() throws SQLException {
		return postgreMetadata.getDatabaseProductVersion();
	}

	public String getDriverName() throws SQLException {
		return postgreMetadata.getDriverName();
	}

	public String getDriverVersion() throws SQLException {
		return postgreMetadata.getDriverVersion();
	}

	/**
	 * The driver version methods are declared without SQLException, matching
	 * java.sql.DatabaseMetaData.
	 */
	public int getDriverMajorVersion() {
		return postgreMetadata.getDriverMajorVersion();
	}

	public int getDriverMinorVersion() {
		return postgreMetadata.getDriverMinorVersion();
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return postgreMetadata.getDatabaseMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return postgreMetadata.getDatabaseMinorVersion();
	}
}
