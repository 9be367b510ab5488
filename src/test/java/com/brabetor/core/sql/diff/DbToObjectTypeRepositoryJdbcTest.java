/*
 * Creates the table and its two indexes over plain JDBC in an in-memory HSQLDB database. It then
 * reads the schema back with DbToObjectTypeRepositoryJdbc and checks the index type recorded under
 * each index name.
 */
package com.brabetor.core.sql.diff;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

/**
 * An in-memory ACCOUNT table with a unique index on CODE and a plain index on NAME, read back as a
 * metamodel.
 */
public class DbToObjectTypeRepositoryJdbcTest {

	@Test
	public void uniqueAndPlainIndexesKeepTheirKind() throws Exception {
		// A database name of its own keeps this table apart from other in-memory HSQLDB databases
		// in the same JVM.
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:dbToObjectTypeTest", "SA", "")) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE ACCOUNT (ID INTEGER NOT NULL, CODE VARCHAR(10), NAME VARCHAR(20), PRIMARY KEY (ID))");
				statement.execute("CREATE UNIQUE INDEX IDX_ACCOUNT_CODE ON ACCOUNT (CODE)");
				statement.execute("CREATE INDEX IDX_ACCOUNT_NAME ON ACCOUNT (NAME)");
			}

			// The reader is given a null log handler and an empty set. The table is looked up in
			// upper case, the case in which HSQLDB stores unquoted names.
			ObjectType account = DbToObjectTypeRepositoryJdbc
					.readDatabase(DbFactory.getDb(connection), LoggHandler.NULL, Collections.emptySet())
					.getObjectTypeFromTable("ACCOUNT");

			// Index names are upper case for the same reason; a missing name would fail here with
			// a NullPointerException.
			assertEquals(ObjectType.Index.IndexType.UNIQUE, account.getIndexes().get("IDX_ACCOUNT_CODE").getIndexType());
			assertEquals(ObjectType.Index.IndexType.STANDARD, account.getIndexes().get("IDX_ACCOUNT_NAME").getIndexType());
		}
	}
}
