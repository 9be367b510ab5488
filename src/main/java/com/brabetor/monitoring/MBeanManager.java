/*
 * Registers three MBeans with the platform MBeanServer under fixed object names. Each call builds
 * a new instance, and JMX rejects a second registration under a name already in use, so each
 * method succeeds once per server.
 */
package com.brabetor.monitoring;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MBeanManager {

  public static final String MBEAN_NAME = "com.brabetor.monitoring:type=BoneMonitoring";
  private static final String PROCESSES_LOAD_MBEAN_NAME = "com.brabetor.treatments.exclusion:type=ProcessesLoadMonitoring";
  private static final String EXTENDED_MODEL_MBEAN_NAME = "com.brabetor.extended.model:type=ExtendedModelMonitoring";

  private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

  public void registerMBeans(String aServerNodeIp, String aServerNodeName) throws Exception {
    mbeanServer.registerMBean(new BoneMonitoring(aServerNodeIp, aServerNodeName),
        new ObjectName(MBEAN_NAME));
  }

  public void registerProcessesLoadMonitoringMBean(ProcessesLoadMonitoringMBean aMBean) throws Exception {
    // Wrapping the given bean gives the registered object a class whose name matches its
    // ProcessesLoadMonitoringMBean interface, as the standard MBean naming convention requires.
    mbeanServer.registerMBean(new ProcessesLoadMonitoring(aMBean),
        new ObjectName(PROCESSES_LOAD_MBEAN_NAME));
  }

  public void registerExtendedModelMonitoringMBean(boolean isValid, List<String> messages) throws Exception {
    mbeanServer.registerMBean(new ExtendedModelMonitoring(isValid, messages), new ObjectName(EXTENDED_MODEL_MBEAN_NAME));
  }
}
