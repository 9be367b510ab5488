package com.brabetor.checks.entities.writer;

class WriterInspectionUtils {
    /**
     * Only status 3 maps to Error; any other value, including unknown codes, is reported as
     * Warning.
     */
    static String dumpStatus(int status) {
        // 3 is the error status code
        if (3 == status) return "Error";
        return "Warning";
    }
}
