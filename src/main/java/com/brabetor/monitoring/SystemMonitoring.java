/*
 * Reports operating system and JVM details for the current node as a single-element collection,
 * and provides the node name that the other monitors stamp on their rows. Values come from the
 * OperatingSystemMXBean and RuntimeMXBean at call time.
 */
package com.brabetor.monitoring;

import com.brabetor.bfw.config.BOneProperties;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Collection;
import java.util.Collections;

public class SystemMonitoring {

  /**
   * Immutable holder named System, which shadows java.lang.System anywhere inside
   * SystemMonitoring, so the JDK class must be written fully qualified there.
   */
  public static class System {

    private final String serverName;
    private final String architecture;
    private final String osName;
    private final String version;
    private final int processors;
    private final String jvmName;
    private final String jvmVersion;
    private final String jvmVendor;

    public System(String aServerName, String aArchitecture, String aOsName, String aVersion, int aProcessors, String aJvmName, String aJvmVersion, String aJvmVendor) {
      serverName = aServerName;
      architecture = aArchitecture;
      osName = aOsName;
      version = aVersion;
      processors = aProcessors;
      jvmName = aJvmName;
      jvmVersion = aJvmVersion;
      jvmVendor = aJvmVendor;
    }

    public String getServerName() {
      return serverName;
    }

    public String getArchitecture() {
      return architecture;
    }

    public String getOsName() {
      return osName;
    }

    public String getVersion() {
      return version;
    }

    public int getProcessors() {
      return processors;
    }

    public String getJvmName() {
      return jvmName;
    }

    public String getJvmVersion() {
      return jvmVersion;
    }

    public String getJvmVendor() {
      return jvmVendor;
    }
  }

  public static Collection<System> monitor() {
    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();

    String architecture = os.getArch();

    // The number of processors available to the JVM at this moment, which may be fewer than the
    // machine has.
    int processors = os.getAvailableProcessors();
    String name = os.getName();
    String version = os.getVersion();

    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    String jvmName = runtimeMXBean.getVmName();
    String jvmVersion = runtimeMXBean.getVmVersion();
    String jvmVendor = runtimeMXBean.getVmVendor();

    // Collections.singletonList is immutable, so callers cannot add to the result.
    return Collections.singletonList(new System(getNodeName(), architecture, name, version, processors, jvmName, jvmVersion,
    jvmVendor));
  }

  /**
   * Package-private so the sibling monitors share it; any exception from reading the properties is
   * swallowed and yields an empty name.
   */
  static String getNodeName() {
    String nodeName = "";
    try {
      nodeName = BOneProperties.init().getNodeName();
    } catch (Exception aE) {
      // ignore
    }
    return nodeName;
  }
}
