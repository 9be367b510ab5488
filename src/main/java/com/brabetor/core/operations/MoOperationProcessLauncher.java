/*
 * Starts a process for a managed object on behalf of a user, returning an execution id, and waits
 * for such an id to finish, with period and timeout arguments in seconds.
 */
package com.brabetor.core.operations;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;

public interface MoOperationProcessLauncher {

    /**
     * For contexts where operations must not start processes: both methods always throw
     * InvalidCodeException and never launch or wait.
     */
    MoOperationProcessLauncher NULL = new MoOperationProcessLauncher() {

        @Override
        public long launchProcess(ManagedObject treatmentMo, int userId) throws Exception {
            throw new InvalidCodeException("Process launching is not allowed in this context");
        }

        @Override
        public void waitForProcessToFinish(long execId, int poolingPeriodSeconds, int poolingTimeoutSeconds) throws Exception {
            throw new InvalidCodeException("Process launching is not allowed in this context");
        }
    };

    long launchProcess(ManagedObject treatmentMo, int userId) throws Exception;

    void waitForProcessToFinish(long execId, int poolingPeriodSeconds, int poolingTimeoutSeconds) throws Exception;
}
