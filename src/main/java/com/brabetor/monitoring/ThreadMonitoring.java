/*
 * Takes a snapshot of the running JVM's thread statistics from the platform ThreadMXBean and packs
 * them, tagged with the node name from SystemMonitoring, into an immutable value holder. Each call
 * to monitor reads the bean again, so nothing is cached between calls.
 */
package com.brabetor.monitoring;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Collection;
import java.util.Collections;

public class ThreadMonitoring {

    /**
     * Immutable holder for one node's thread counts; the constructor sets every field once and the
     * getters only read them.
     */
    public static class Threads {
        private final String serverName;
        private final int threadCount;
        private final long totalStartedThreadCount;
        private final int peakThreadCount;
        /**
         * Holds the value of ThreadMXBean.getDaemonThreadCount at the time of the snapshot.
         */
        private final int deamonThreadCount;

        public Threads(String serverName, int threadCount, long totalStartedThreadCount, int peakThreadCount, int deamonThreadCount) {
            this.serverName = serverName;
            this.threadCount = threadCount;
            this.totalStartedThreadCount = totalStartedThreadCount;
            this.peakThreadCount = peakThreadCount;
            this.deamonThreadCount = deamonThreadCount;
        }

        public String getServerName() {
            return serverName;
        }

        public int getThreadCount() {
            return threadCount;
        }

        public long getTotalStartedThreadCount() {
            return totalStartedThreadCount;
        }

        public int getPeakThreadCount() {
            return peakThreadCount;
        }

        public int getDeamonThreadCount() {
            return deamonThreadCount;
        }
    }

    /**
     * Returns a one-element list from Collections.singletonList, so callers cannot add to or
     * remove from the result.
     */
    public static Collection<ThreadMonitoring.Threads> monitor() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        return Collections.singletonList(
                new Threads(SystemMonitoring.getNodeName(),
                bean.getThreadCount(),
                bean.getTotalStartedThreadCount(),
                bean.getPeakThreadCount(),
                bean.getDaemonThreadCount()));
    }
}
