/*
 * Fixed JMX view of a validity flag and its messages; the list is kept by reference, so later
 * changes by the caller show through.
 */
package com.brabetor.monitoring;

import java.util.List;

public class ExtendedModelMonitoring implements ExtendedModelMonitoringMBean {

  private final boolean isValid;

  private final List<String> messages;

  public ExtendedModelMonitoring(boolean isValid, List<String> messages) {
    this.isValid = isValid;
    this.messages = messages;
  }

  @Override
  public boolean isValid() {
    return isValid;
  }

  @Override
  public List<String> getMessages() {
    return messages;
  }
}
