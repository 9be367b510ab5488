/*
 * JMX MBean reporting the server node's name and address, the application version and build, and
 * database product and driver details. The node values and the database info live in static fields
 * that the constructor overwrites, so every instance reports what the most recent construction
 * captured. Version values are read again from VersionManager on each call, while database values
 * are fixed at construction.
 */
package com.brabetor.monitoring;

import com.brabetor.bfw.VersionManager;

import java.util.Collection;

public class BoneMonitoring implements BoneMonitoringMBean {

  /**
   * Set from the first entry of DatabaseMonitoring.monitor(); every database getter reads from it.
   */
  private static DatabaseMonitoring.DatabaseInfo databaseInfo = null;

  /**
   * Placeholder reported until a constructor runs.
   */
  private static String serverNodeIp = "???";
  private static String serverNodeName = "???";

  public BoneMonitoring(String aServerNodeIp, String aServerNodeName) {
    serverNodeIp = aServerNodeIp;
    serverNodeName = aServerNodeName;
    Collection<DatabaseMonitoring.DatabaseInfo> monitor = DatabaseMonitoring.monitor();
    // Takes only the first entry; if the database lookup failed the collection is empty and no
    // database info is kept.
    databaseInfo = monitor.isEmpty() ? null : monitor.iterator().next();
  }

  @Override
  public String getServerNodeName() {
    return serverNodeName;
  }

  @Override
  public String getServerNodeIp() {
    return serverNodeIp;
  }

  @Override
  public String getServerVersion() {
    // Uses the internal version, while getBuildNumber reads the public version.
    return VersionManager.init().internalVersion().getVersion();
  }

  @Override
  public String getBuildNumber() {
    return VersionManager.init().publicVersion().getBuildReference();
  }

  @Override
  public String getDatabaseServer() {
    return databaseInfo.getServer();
  }

  @Override
  public String getDatabaseProduct() {
    return databaseInfo.getDatabaseProductName();
  }

  @Override
  public String getDatabaseVersion() {
    return databaseInfo.getProductVersion();
  }

  @Override
  public int getDatabaseMajorVersion() {
    return databaseInfo.getMajorVersion();
  }

  @Override
  public int getDatabaseMinorVersion() {
    return databaseInfo.getMinorVersion();
  }

  @Override
  public String getDatabaseDriverName() {
    return databaseInfo.getDriverName();
  }

  @Override
  public String getDatabaseDriverVersion() {
    return databaseInfo.getDriverVersion();
  }

  @Override
  public int getDatabaseDriverMajorVersion() {
    return databaseInfo.getDriverMajorVersion();
  }

  @Override
  public int getDatabaseDriverMinorVersion() {
    return databaseInfo.getDriverMinorVersion();
  }

}
