/*
 * Two exclusion states, each carrying the integer code that `toTStatusType` returns.
 */
package com.brabetor.treatments;

import java.util.List;

public enum ExclusionStatus {

    STATUS_RUN(8),
    STATUS_WAIT(7);

    private final int status;

    ExclusionStatus(int status) {
        this.status = status;
    }

    public int toTStatusType() {
        return status;
    }

    /**
     * True when no element differs from `equalTo`, including when no values are passed. For
     * example, `allAre(STATUS_RUN, STATUS_RUN, STATUS_WAIT)` finds `STATUS_WAIT` and returns
     * false.
     */
    public static boolean allAre(ExclusionStatus equalTo, ExclusionStatus ... all) {
        return  List.of(all).stream()
                .filter(item -> item != equalTo)
                .findAny()
                .isEmpty();
    }
}
