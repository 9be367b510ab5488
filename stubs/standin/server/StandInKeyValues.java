/*
 * Stand-in of the application server (the client's host, which is not part of this code): the id
 * counters of its database, behind the functions get_next_id / get_next_id_long that GetNextIdCall calls.
 */
package standin.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The counters are the rows of SYS_KEY_VALUES (SysKeyValuesType), one per table: a call reserves
 * {@code count} ids and returns the first one. A table without row starts at 1000000, the column's
 * default. HSQLDB runs these methods as the Java functions made by {@link StandInDatabase}; they work
 * in their own session, committed before they return, as the reservation is meant to outlive the
 * caller's transaction.
 */
public class StandInKeyValues {
	static final int FIRST_NEXT_KEY_VALUE = 1000000;

	private static DataSource dataSource;

	static void setDataSource(DataSource dataSource) {
		StandInKeyValues.dataSource = dataSource;
	}

	public static synchronized int getNextId(String tableName, int count) throws SQLException {
		try (Connection connection = dataSource.getConnection()) {
			connection.setAutoCommit(false);
			Integer next = null;
			try (PreparedStatement select = connection.prepareStatement("SELECT NEXT_KEY_VALUE FROM SYS_KEY_VALUES WHERE TABLE_NAME = ?")) {
				select.setString(1, tableName);
				try (ResultSet resultSet = select.executeQuery()) {
					if (resultSet.next()) {
						next = resultSet.getInt(1);
					}
				}
			}
			if (next == null) {
				next = FIRST_NEXT_KEY_VALUE;
				try (PreparedStatement insert = connection.prepareStatement(
						"INSERT INTO SYS_KEY_VALUES (TABLE_NAME, COLUMN_NAME, NEXT_KEY_VALUE) VALUES (?, ?, ?)")) {
					insert.setString(1, tableName);
					insert.setString(2, "ID");
					insert.setInt(3, next + count);
					insert.executeUpdate();
				}
			} else {
				try (PreparedStatement update = connection.prepareStatement("UPDATE SYS_KEY_VALUES SET NEXT_KEY_VALUE = ? WHERE TABLE_NAME = ?")) {
					update.setInt(1, next + count);
					update.setString(2, tableName);
					update.executeUpdate();
				}
			}
			connection.commit();
			return next;
		}
	}

	public static long getNextIdLong(String tableName, int count) throws SQLException {
		return getNextId(tableName, count);
	}
}
