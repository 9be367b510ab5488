/*
 * Reserves ids by calling a database function, run as a DeadlockHandler.Call. run gets a
 * connection from DbFactory, calls get_next_id or get_next_id_long with the table name and count,
 * stores the returned id, then commits and closes that connection. Callers read the result
 * afterwards through the getter that matches the isLong flag given at construction. Whether the
 * driver can return BIGINT through the first out parameter is detected once and cached in a static
 * field shared by all instances.
 */
package com.brabetor.core.sql;

import com.brabetor.core.exception.InvalidCodeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetNextIdCall implements DeadlockHandler.Call {

  private static final Log log = LogFactory.getLog(GetNextIdCall.class);

  private static final String SYS_KEY_VALUES_QUERY = "{ ? = call get_next_id(?,?)}";
  /**
   * Used for long ids when the driver supports BIGINT in the first out parameter.
   */
  private static final String SYS_KEY_VALUES_LONG_QUERY = "{ ? = call get_next_id_long(?,?)}";
  /**
   * Fallback long form whose id is returned through a fourth out parameter.
   */
  private static final String SYS_KEY_VALUES_LONG_QUERY_OUTPUT = "{ ? = call get_next_id_long(?,?,?)}";

  private final String tableName;
  private final int count;
  private final boolean isLong;
  /**
   * Holds the int result of the last run; nextIdLong holds the long result.
   */
  private int nextId;
  private long nextIdLong;

  /**
   * Null means not yet detected; the first run decides the value for every later instance.
   */
  private static Boolean supportOutputBigInt = null;

  public GetNextIdCall(String tableName, int count) {
    this(tableName, count, false);
  }

  public GetNextIdCall(String tableName, int count, boolean isLong) {
    this.tableName = tableName;
    this.count = count;
    this.isLong = isLong;
  }

  public int getNextId() {
    // The getter must match the isLong flag chosen at construction, or an InvalidCodeException is
    // thrown.
    if (isLong)
      throw new InvalidCodeException("You asked for long id !!");
    return nextId;
  }

  public long getNextIdLong() {
    if (!isLong)
      throw new InvalidCodeException("You asked for integer id !!");
    return nextIdLong;
  }

  @Override
  public void run() throws Exception {
    // Reset so that, if run fails before reading the int result, getNextId returns -1 instead of a
    // value from an earlier run.
    nextId = -1;
    Connection connection = null;
    try {
      connection = DbFactory.getConnection();
      // Must run before the statement is prepared, because the cached flag decides which call form
      // and out parameters to use.
      detectBigIntSupport(connection);
      CallableStatement ps;
      if (isLong) {
        if (Boolean.TRUE.equals(supportOutputBigInt)) {
          ps = connection.prepareCall(SYS_KEY_VALUES_LONG_QUERY);
          ps.registerOutParameter(1, Types.BIGINT);
        } else {
          // Parameter 1 stays registered as INTEGER, so the driver never has to return BIGINT
          // there.
          ps = connection.prepareCall(SYS_KEY_VALUES_LONG_QUERY_OUTPUT);
          // the id itself comes back through the fourth parameter
          ps.registerOutParameter(1, Types.INTEGER);
          ps.registerOutParameter(4, Types.BIGINT);
        }
      } else {
        ps = connection.prepareCall(SYS_KEY_VALUES_QUERY);
        ps.registerOutParameter(1, Types.INTEGER);
      }
      // The table name and count are the in parameters 2 and 3 in all three call forms.
      ps.setString(2, tableName);
      ps.setInt(3, count);
      ps.execute();
      if (isLong) {
        if (Boolean.TRUE.equals(supportOutputBigInt)) {
          nextIdLong = ps.getLong(1);
        } else {
          nextIdLong = ps.getLong(4);
        }
      } else {
        nextId = ps.getInt(1);
      }
      ps.close();
      // Committing before returning makes the reservation durable on this connection.
      connection.commit();
    } finally {
      // Runs on success and failure alike, and a failure while closing is only logged, so it does
      // not replace the exception from the call.
      closeConnection(connection);
    }
  }

  private void closeConnection(Connection connection) {
    try {
      if (connection != null && !connection.isClosed()) {
        connection.close();
      }
    } catch (SQLException e1) {
      log.error("SQLException when trying to close Connection", e1);
    }
  }

  /**
   * detect if current adapter supports BIG_INT as output parameter
   */
  private void detectBigIntSupport(Connection connection) {
    // Only the first call, while the flag is still null, queries the database metadata.
    if (supportOutputBigInt == null) {
      Db db = DbFactory.getDb(connection);
      DbMetaData metaData = db.getMetaData();
      supportOutputBigInt = metaData.supportOutputBigInt();
    }
  }

}
