/*
 * Adds tracking of INFO-level messages and changes the end-of-treatment rules. An error raises
 * InternalException only when no information and no warning were logged. The return state is true
 * when an error came with information or when any warning was seen.
 */
package com.brabetor.treatments;

import com.brabetor.core.exception.InternalException;
import com.brabetor.core.message.Message;

import java.util.Date;

public class TechnicalMessageHandlerWithTypeDetectionForRepository extends TechnicalMessageHandlerWithTypeDetection {

    private boolean hasInformation = false;

    public TechnicalMessageHandlerWithTypeDetectionForRepository(TechnicalMessageHandler logger) {
        super(logger);
    }

    @Override
    public void log(Message message, Date beginDate, Date endDate) {
        Message overwrittenMessage = getOverwrittenMessageAndSetStatus(message);
        if (Message.INFO.equals(overwrittenMessage.getLevel())) {
            this.hasInformation = true;
        }
        // Passes the original message to super.log, which rewrites it and sets the error and
        // warning flags again. The information flag is set only along this date path, which
        // log(Message) also reaches, while the exception overloads never set it.
        super.log(message, beginDate, endDate);
    }

    @Override
    public boolean getReturnState() {
        checkHasError();
        if (super.hasError() && this.hasInformation) {
            return true;
        }
        // Example: with no error and no warning this returns false; with a warning alone it
        // returns true.
        return super.hasWarning();
    }

    @Override
    public void checkHasError() {
        if (super.hasError() && !this.hasInformation && !super.hasWarning()) {
            throw new InternalException("Treatment completed with error");
        }
    }

}
