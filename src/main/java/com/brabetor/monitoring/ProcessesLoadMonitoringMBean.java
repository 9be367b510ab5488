package com.brabetor.monitoring;

import java.util.Map;

/**
 * Interface giving some load information about treatments.
 */
public interface ProcessesLoadMonitoringMBean {

  /**
   * @return the maximum load.
   */
  int getMaxLoad();

  /**
   * @return the current load.
   */
  int getCurrentLoad();

  /**
   * @return the weight for each type of process.
   */
  Map<String, Integer> getProcessWeightByType();

  /**
   * @return the current number of running processes by type of process.
   */
  Map<String, Integer> getRunningProcessCountByType();

  /**
   * Resets the counters reported by this bean.
   */
  void reset();
}
