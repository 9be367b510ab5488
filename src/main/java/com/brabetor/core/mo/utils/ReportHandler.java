/*
 * Receives per-operation reports (class name, raw result bytes and two durations) and can read its
 * state from an object stream.
 */
package com.brabetor.core.mo.utils;

import java.io.ObjectInputStream;

public interface ReportHandler {
    /**
     * A shared handler whose two methods do nothing, for callers that need a handler but want
     * nothing recorded.
     */
    ReportHandler NULL = new ReportHandler() {
        @Override
        public void read(ObjectInputStream objectInputStream) {
        }

        @Override
        public void appendOperationReport(String operationClassName, byte[] result, double operationDuration, double resultProcessing) {
        }
    };

    void read(ObjectInputStream objectInputStream);

    void appendOperationReport(String operationClassName, byte[] result, double operationDuration, double resultProcessing);
}
