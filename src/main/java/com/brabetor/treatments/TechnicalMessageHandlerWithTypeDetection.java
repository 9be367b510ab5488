/*
 * Wraps another handler. Each message is passed through the wrapped handler's
 * getOverwrittenMessage before being forwarded, and the handler records whether any forwarded
 * message ended at ERROR or WARNING level. The flags only ever change from false to true. After
 * the treatment, getReturnState or checkHasError turn them into a boolean or an InternalException.
 */
package com.brabetor.treatments;

import com.brabetor.core.exception.InternalException;
import com.brabetor.core.message.Message;

import java.util.Date;

/**
 * This logger checks if the treatment has warning or error messages
 */
public class TechnicalMessageHandlerWithTypeDetection implements TechnicalMessageHandler {

    private final TechnicalMessageHandler logger;
    private boolean hasError = false;
    private boolean hasWarning = false;

    public TechnicalMessageHandlerWithTypeDetection(TechnicalMessageHandler logger) {
        this.logger = logger;
    }

    @Override
    public void log(Message message) {
        this.log(message, (Date) null, null);
    }

    @Override
    public void log(Message message, Date beginDate, Date endDate) {
        // The rewritten message, not the original, is forwarded, so the wrapped handler receives
        // the same level that set the flags.
        this.logger.log(getOverwrittenMessageAndSetStatus(message), beginDate, endDate);
    }

    @Override
    public void log(Message message, Exception exception) {
        this.log(message, exception, null, null);
    }

    @Override
    public void log(Message message, Exception exception, Date beginDate, Date endDate) {
        this.logger.log(getOverwrittenMessageAndSetStatus(message), exception, beginDate, endDate);
    }

    /**
     * Level checks use the rewritten message, so a level changed by the wrapped handler decides
     * which flag, if any, is set.
     */
    protected Message getOverwrittenMessageAndSetStatus(Message message) {
        Message overwrittenMessage = logger.getOverwrittenMessage(message);
        if (Message.ERROR.equals(overwrittenMessage.getLevel())) {
            this.hasError = true;
        }
        if (Message.WARNING.equals(overwrittenMessage.getLevel())) {
            this.hasWarning = true;
        }
        return overwrittenMessage;
    }

    @Override
    public void flush(boolean close) {
        logger.flush(close);
    }

    /**
     * Throws if any error was seen; otherwise returns true only when no warning was seen.
     */
    public boolean getReturnState() {
        checkHasError();
        return !hasWarning;
    }

    public void checkHasError() {
        if (this.hasError) {
            throw new InternalException("Treatment completed with error");
        }
    }

    public boolean hasWarning() {
        return hasWarning;
    }

    public boolean hasError() {
        return hasError;
    }


}
