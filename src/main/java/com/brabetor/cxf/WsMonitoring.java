/*
 * Turns the per-method timing statistics kept by BrabetorChronometerInterceptor into a list of
 * MethodProfile snapshots, ordered from most to least called. Each profile copies the counter
 * values at the moment monitor runs, so later calls do not change it.
 */
package com.brabetor.cxf;

import com.brabetor.cxf.interceptors.BrabetorChronometerInterceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WsMonitoring {
    /**
     * Fixed copy of one method's counters.
     */
    public static class MethodProfile {
        private final String methodName;
        private final String targetService;
        private final long count;
        private final long totalMs;
        private final long minMs;
        private final long maxMs;

        public MethodProfile(String methodName, String targetService, long count, long totalMs, long minMs, long maxMs) {
            this.methodName = methodName;
            this.targetService = targetService;
            this.count = count;
            this.totalMs = totalMs;
            this.minMs = minMs;
            this.maxMs = maxMs;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getTargetService() {
            return targetService;
        }

        public long getCount() {
            return count;
        }

        public long getTotalMs() {
            return totalMs;
        }

        /**
         * Integer division truncates: 10 ms in total over 4 calls gives 2.
         */
        public long getAvgMs() {
            return totalMs / count;
        }

        public long getMinMs() {
            return minMs;
        }

        public long getMaxMs() {
            return maxMs;
        }
    }

    public static Collection<MethodProfile> monitor() {
        List<MethodProfile> profileEntries = new ArrayList<>();
        // The map keys become each profile's methodName.
        Map<String, BrabetorChronometerInterceptor.ProfileEntry> profiles = BrabetorChronometerInterceptor.getProfileByMethod();

        for (Map.Entry<String, BrabetorChronometerInterceptor.ProfileEntry> entry : profiles.entrySet()) {
            profileEntries.add(new MethodProfile(
                    entry.getKey(),
                    entry.getValue().getTargetService(),
                    entry.getValue().getCount(),
                    entry.getValue().getTotalMs(),
                    entry.getValue().getMinMs(),
                    entry.getValue().getMaxMs()));
        }

        // Arguments are compared in reverse for descending order: with counts 5 and 12, the
        // profile with 12 comes first. Ties keep the map's iteration order because List.sort is
        // stable.
        profileEntries.sort((profile1, profile2) -> Long.compare(profile2.getCount(), profile1.getCount()));

        return profileEntries;
    }
}
