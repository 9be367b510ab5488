/*
 * Forwards every ProcessesLoadMonitoringMBean call, including reset, to the wrapped instance, so
 * the registered MBean reports and resets whatever load data that instance keeps.
 */
package com.brabetor.monitoring;

import java.util.Map;

public class ProcessesLoadMonitoring implements ProcessesLoadMonitoringMBean {

  private final ProcessesLoadMonitoringMBean mBean;

  public ProcessesLoadMonitoring(ProcessesLoadMonitoringMBean aMBean) {
    mBean = aMBean;
  }

  @Override
  public int getMaxLoad() {
    return mBean.getMaxLoad();
  }

  @Override
  public int getCurrentLoad() {
    return mBean.getCurrentLoad();
  }

  @Override
  public Map<String, Integer> getProcessWeightByType() {
    return mBean.getProcessWeightByType();
  }

  @Override
  public Map<String, Integer> getRunningProcessCountByType() {
    return mBean.getRunningProcessCountByType();
  }

  @Override
  public void reset() {
    mBean.reset();
  }
}
