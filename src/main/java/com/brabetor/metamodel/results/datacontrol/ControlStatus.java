/*
 * A three-valued control outcome, with a helper that folds statuses together and a decoder from
 * stored integers.
 */
package com.brabetor.metamodel.results.datacontrol;

import com.brabetor.core.util.IntegerUtils;

import java.io.Serializable;

public enum ControlStatus implements Serializable {

    UNKNOWN,
    PASSED,
    FAILED;

    /**
     * FAILED on either side wins; otherwise a PASSED current value replaces the accumulator;
     * otherwise the accumulator is kept. Folding UNKNOWN, PASSED, UNKNOWN from UNKNOWN gives
     * PASSED, and any FAILED forces FAILED.
     */
    public static ControlStatus reduceStatus(ControlStatus reducedControlStatus, ControlStatus currentControlControlStatus) {
        ControlStatus status;

        if (reducedControlStatus == FAILED || currentControlControlStatus == FAILED) {
            status = FAILED;
        } else if (currentControlControlStatus == PASSED) {
            status = PASSED;
        } else {
            status = reducedControlStatus;
        }

        return status;
    }

    /**
     * Decodes 1 to PASSED and 2 to FAILED; any other value gives UNKNOWN.
     */
    public static ControlStatus toStatus(Integer status) {

        final ControlStatus controlStatus;

        if (IntegerUtils.equals(1, status)) {
            controlStatus = PASSED;
        } else if (IntegerUtils.equals(2, status)) {
            controlStatus = FAILED;
        } else {
            controlStatus = UNKNOWN;
        }

        return controlStatus;
    }
}
