/*
 * Signals a failure while reading report input data; the cause-only constructor attaches the
 * generic input-data error message so callers need not build one themselves.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import com.brabetor.core.message.Message;
import com.brabetor.interfaces.reporting.types.ReportGeneratorException;

public class InputDataException extends ReportGeneratorException {

    public InputDataException(Exception cause) {
        this(Message.error("msg.reportGenerator.inputDataError"), cause);
    }

    public InputDataException(Message message) {
        super(message);
    }

    public InputDataException(Message message, Exception e) {
        super(message, e);
    }
}
