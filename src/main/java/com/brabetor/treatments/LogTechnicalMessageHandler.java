/*
 * Writes messages to a Commons Logging Log, choosing info, warn or error from the message level.
 * Begin and end dates are accepted but unused, and flush does nothing.
 */
package com.brabetor.treatments;

import com.brabetor.core.message.Message;

import java.util.Date;

import org.apache.commons.logging.Log;

public class LogTechnicalMessageHandler implements TechnicalMessageHandler {

    private final Log log;

    public LogTechnicalMessageHandler(Log log) {
        this.log = log;
    }

    @Override
    public void log(Message message) {
        log(message, (Date) null, null);
    }

    @Override
    public void log(Message message, Date beginDate, Date endDate) {
        if (Message.INFO.equals(message.getLevel())) {
            log.info(message.toString());
        } else if (Message.WARNING.equals(message.getLevel())) {
            log.warn(message.toString());
        } else {
            // Any level that equals neither INFO nor WARNING is logged as an error.
            log.error(message.toString());
        }
    }

    @Override
    public void log(Message message, Exception exception) {
        this.log(message, exception, null, null);
    }

    @Override
    public void log(Message message, Exception exception, Date beginDate, Date endDate) {
        if (Message.INFO.equals(message.getLevel())) {
            // Uses the same level mapping as the date-only overload and passes the exception along
            // so the logger can print its stack trace.
            log.info(message.toString(), exception);
        } else if (Message.WARNING.equals(message.getLevel())) {
            log.warn(message.toString(), exception);
        } else {
            log.error(message.toString(), exception);
        }
    }

    @Override
    public void flush(boolean close) {

    }

}
