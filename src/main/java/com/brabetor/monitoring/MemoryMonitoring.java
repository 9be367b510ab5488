/*
 * Builds a list of JVM memory usage rows: a heap total, then each heap pool, then a non-heap
 * total, then each non-heap pool. Every row carries the node name, converts byte counts to
 * mebibytes and derives a usage percentage. The total flag separates the summary rows from the
 * per-pool ones.
 */
package com.brabetor.monitoring;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Monitor memory usage.
 */
public class MemoryMonitoring {

  /**
   * Bytes per mebibyte, held as a double so the divisions below keep fractions.
   */
  private static final double MO = 1024 * 1024;

  public static class Usage {
    private final double maxMo;
    private final double usedMo;
    private final double usedPercent;
    private final String serverName;
    private final String memoryName;
    private final String type;
    private final boolean total;

    public Usage(String aServerName, String aMemoryName, String aType, long aMax, long aUsed, boolean aTotal) {
      serverName = aServerName;
      memoryName = aMemoryName;
      type = aType;
      total = aTotal;
      maxMo = aMax / MO;
      usedMo = aUsed / MO;
      // Example: a max of 536870912 and a used count of 134217728 bytes give 512.0 and 128.0, so
      // 25.0 percent. MemoryUsage reports -1 for an undefined max, which makes maxMo and the
      // percentage negative.
      usedPercent = (usedMo * 100) / maxMo;

    }

    public String getServerName() {
      return serverName;
    }

    public double getMaxMo() {
      return maxMo;
    }

    public double getUsedMo() {
      return usedMo;
    }

    public double getUsedPercent() {
      return usedPercent;
    }

    public String getMemoryName() {
      return memoryName;
    }

    public String getType() {
      return type;
    }

    public boolean isTotal() {
      return total;
    }
  }

  public static Collection<Usage> monitor() {
    List<Usage> usages = new ArrayList<>();
    // Heap and non-heap totals are read from the MemoryMXBean and the pool rows are read
    // afterwards, so the figures can shift between them.
    MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
    MemoryUsage heapMemoryUsage = bean.getHeapMemoryUsage();
    usages.add(new Usage(SystemMonitoring.getNodeName(), "Total Heap", MemoryType.HEAP.toString(), heapMemoryUsage.getMax(), heapMemoryUsage.getUsed(), true));
    addMemoryDetails(usages, MemoryType.HEAP);
    MemoryUsage nonHeapMemoryUsage = bean.getNonHeapMemoryUsage();
    usages.add(new Usage(SystemMonitoring.getNodeName(), "Total Non Heap", MemoryType.NON_HEAP.toString(), nonHeapMemoryUsage.getMax(),
        nonHeapMemoryUsage.getUsed(), true));
    addMemoryDetails(usages, MemoryType.NON_HEAP);
    return usages;
  }

  /**
   * Walks all memory pools on each call and adds a row for each pool of the requested type.
   */
  private static void addMemoryDetails(List<Usage> aUsages, MemoryType aType) {
    List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
    for (MemoryPoolMXBean pool : pools) {
      MemoryUsage memory = pool.getUsage();
      if (aType == pool.getType()) {
        aUsages.add(new Usage(SystemMonitoring.getNodeName(), pool.getName(), pool.getType().toString(), memory.getMax(),
            memory.getUsed(), false));
      }
    }
  }
}
