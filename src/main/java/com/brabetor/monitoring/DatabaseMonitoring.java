/*
 * Reads product, version, driver and URL metadata from one database connection obtained from
 * DbFactory and returns it as a list of at most one DatabaseInfo. Any failure yields an empty
 * list, and the connection is released in every case.
 */
package com.brabetor.monitoring;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.DbMetaDataInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseMonitoring {

  /**
   * Immutable holder of database metadata; all values are set at construction and only read
   * afterwards.
   */
  public static class DatabaseInfo {
    /**
     * Holds the node name passed by monitor, not a host read from the database metadata.
     */
    private final String server;
    private final String databaseProductName;
    private final String productVersion;
    private final int majorVersion;
    private final int minorVersion;
    private final String driverName;
    private final String driverVersion;
    private final int driverMajorVersion;
    private final int driverMinorVersion;
    private final String url;

    public DatabaseInfo(String server, String aDatabaseProductName, String aProductVersion, int aMajorVersion, int aMinorVersion,
    String aDriverName, String aDriverVersion, int aDriverMajorVersion, int aDriverMinorVersion, String aUrl) {
      this.server = server;
      databaseProductName = aDatabaseProductName;
      productVersion = aProductVersion;
      majorVersion = aMajorVersion;
      minorVersion = aMinorVersion;
      driverName = aDriverName;
      driverVersion = aDriverVersion;
      driverMajorVersion = aDriverMajorVersion;
      driverMinorVersion = aDriverMinorVersion;
      url = aUrl;
    }

    public String getDatabaseProductName() {
      return databaseProductName;
    }

    public String getProductVersion() {
      return productVersion;
    }

    public int getMajorVersion() {
      return majorVersion;
    }

    public int getMinorVersion() {
      return minorVersion;
    }

    public String getDriverName() {
      return driverName;
    }

    public String getDriverVersion() {
      return driverVersion;
    }

    public int getDriverMajorVersion() {
      return driverMajorVersion;
    }

    public int getDriverMinorVersion() {
      return driverMinorVersion;
    }

    public String getUrl() {
      return url;
    }

    public String getServer() {
      return server;
    }
  }

  /**
   * The entry is added only after every metadata value has been read, so the list holds either one
   * complete entry or none.
   */
  public static Collection<DatabaseInfo> monitor() {
    List<DatabaseInfo> databases = new ArrayList<>();
    Db db = null;
    try {
      // Assigned inside the try so that the finally block sees null if obtaining the connection
      // fails.
      db = DbFactory.getDb();
      DbMetaDataInfo data = db.getMetaData().getAdvancedMetaData().getDbMetaDataInfo();
      String databaseProductName = data.getDatabaseProductName();
      String aProductVersion = data.getDatabaseProductVersion();
      int aMajorVersion = data.getDatabaseMajorVersion();
      int aMinorVersion = data.getDatabaseMinorVersion();

      String aDriverName = data.getDriverName();
      String aDriverVersion = data.getDriverVersion();
      int aDriverMajorVersion = data.getDriverMajorVersion();
      int aDriverMinorVersion = data.getDriverMinorVersion();

      String aUrl = data.getURL();
      databases.add(new DatabaseInfo(SystemMonitoring.getNodeName(), databaseProductName, aProductVersion, aMajorVersion, aMinorVersion,
      aDriverName, aDriverVersion, aDriverMajorVersion, aDriverMinorVersion, aUrl));
    } catch (Exception e) {
      // The finally block still runs before this return, so the connection is closed on failure
      // too.
      return databases;
    } finally {
      closeDb(db);
    }
    return databases;
  }

  /**
   * Rolls back and closes, discarding any open transaction. The null check covers a failed getDb,
   * and errors during close are ignored so they never replace the result of monitor.
   */
  private static void closeDb(Db aDb) {
    if (aDb != null) {
      try {
        aDb.rollbackAndClose();
      } catch (Exception ignored) {
      }
    }
  }
}
