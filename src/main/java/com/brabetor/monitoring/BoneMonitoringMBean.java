/*
 * Management interface of BoneMonitoring; its getters become read-only JMX attributes covering the
 * server node, the application version, and the database product and driver.
 */
package com.brabetor.monitoring;

public interface BoneMonitoringMBean {

  String getServerNodeName();

  String getServerNodeIp();

  String getServerVersion();

  String getBuildNumber();

  String getDatabaseServer();

  String getDatabaseProduct();

  String getDatabaseVersion();

  int getDatabaseMajorVersion();

  int getDatabaseMinorVersion();

  String getDatabaseDriverName();

  String getDatabaseDriverVersion();

  int getDatabaseDriverMajorVersion();

  int getDatabaseDriverMinorVersion();
}
