/*
 * A message handler that keeps nothing: every log overload ignores its dates and exception and
 * only checks the message level. It throws a MessageException for ERROR messages so they stop the
 * caller, while warnings and other levels are dropped. flush does nothing because nothing is
 * buffered.
 */
package com.brabetor.functionaltools.cashflow;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

class SimpleMessageHandler implements TechnicalMessageHandler {

    public void log(Message message) {
        checkMessage(message);
    }

    public void log(Message message, Date beginDate, Date endDate) {
        checkMessage(message);
    }

    public void log(Message message, Exception exception) {
        checkMessage(message);
    }

    public void log(Message message, Exception exception, Date beginDate,
            Date endDate) {
        checkMessage(message);        
    }
    
    private void checkMessage(Message message) {
        if (Message.ERROR.equals(message.getLevel())) {
            throw new MessageException(message);
        }
    }

	@Override
	public void flush(boolean close) {
	}
}
