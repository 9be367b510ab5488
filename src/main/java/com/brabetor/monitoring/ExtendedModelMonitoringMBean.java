/*
 * Management interface exposing a validity flag and a message list as attributes.
 */
package com.brabetor.monitoring;

import java.util.List;

public interface ExtendedModelMonitoringMBean {

  boolean isValid();

  List<String> getMessages();
}
