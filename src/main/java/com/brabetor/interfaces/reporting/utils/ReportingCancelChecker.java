package com.brabetor.interfaces.reporting.utils;

import com.brabetor.core.services.StatelessService;

public interface ReportingCancelChecker extends StatelessService<ReportingCancelChecker> {

    /**
     * A cancel checker that do nothing.
     */
    ReportingCancelChecker NULL = new ReportingCancelChecker() {

        public void checkIfAlive() throws Exception {
            // do nothing
        }
    };

    /**
     * This method checks if the running process is still considered as alive.
     * @throws  Exception if the running process should be canceled.
     */
    void checkIfAlive() throws Exception;
}
