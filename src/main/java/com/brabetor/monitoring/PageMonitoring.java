/*
 * Monitor pages show unless the system property com.brabetor.monitoring.disabled is "true" in any
 * letter case; if the property is absent, the pages show.
 */
package com.brabetor.monitoring;

public class PageMonitoring {

  public static boolean shouldDisplayMonitorPages() {
    return !monitoringDisabled();
  }

  private static boolean monitoringDisabled() {
    return "true".equalsIgnoreCase(System.getProperty("com.brabetor.monitoring.disabled"));
  }
}
