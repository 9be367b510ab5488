package com.brabetor.treatments;

import com.brabetor.core.message.Message;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface for displaying information/errored messages (log files...).
 */
public interface TechnicalMessageHandler {

    /**
     * Log a message
     *
     * @param message the message to log
     */
    void log(Message message);

    /**
     * Log a message
     *
     * @param message   the message to log
     * @param beginDate the date the treatment or event began
     * @param endDate   the date the treatment or event ended
     */
    void log(Message message, Date beginDate, Date endDate);

    /**
     * Log a message and an exception
     *
     * @param message   the message to log
     * @param exception the associated exception
     */
    void log(Message message, Exception exception);

    /**
     * Log a message and an exception
     *
     * @param message   the message to log
     * @param exception the associated exception
     * @param beginDate the date the treatment or event began
     * @param endDate   the date the treatment or event ended
     */
    void log(Message message, Exception exception, Date beginDate, Date endDate);

    /**
     * Flush the message and close the operation if wanted.
     *
     * @param close close the operation if true
     */
    void flush(boolean close);

    /**
     * No-op by default; only implementations that rewrite levels need the context.
     */
    default void setMessageLevelContext(MessageLevelContext messageLevelContext) {
    }

    /**
     * Return the overwritten message
     *
     * @param message the origin message
     * @return the message with its overwritten level
     */
    default Message getOverwrittenMessage(Message message) {
        return message;
    }

    /**
     * Logs every message at info whatever its level, and ignores the dates.
     */
    public static final TechnicalMessageHandler DEFAULT = new TechnicalMessageHandler() {
        private final Log log = LogFactory.getLog(TechnicalMessageHandler.class);

        @Override
        public void log(Message message) {
            log.info(message);
        }

        @Override
        public void log(Message message, Date beginDate, Date endDate) {
            log.info(message);
        }

        @Override
        public void log(Message message, Exception exception) {
            log.info(message, exception);
        }

        @Override
        public void log(Message message, Exception exception, Date beginDate, Date endDate) {
            log.info(message, exception);
        }

        @Override
        public void flush(boolean close) {
        }
    };

    /**
     * Discards every message; use it where output is not wanted.
     */
    public static final TechnicalMessageHandler NULL = new TechnicalMessageHandler() {
        @Override
        public void log(Message message) {

        }

        @Override
        public void log(Message message, Date beginDate, Date endDate) {

        }

        @Override
        public void log(Message message, Exception exception) {

        }

        @Override
        public void log(Message message, Exception exception, Date beginDate, Date endDate) {

        }

        @Override
        public void flush(boolean close) {

        }
    };

}
