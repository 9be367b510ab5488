/*
 * Requests the workflow calendar: the request carries no real arguments, and the reply tells
 * whether a calendar exists and which days are open. Both values stay at their defaults, false and
 * null, until processOperationResult has been called with the reply.
 */
package com.brabetor.interfaces.workflow.operations;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;
import java.util.Set;

public class OpenDaysCalendarContext extends AbstractMoOperationContext {
    private boolean hasCalendar;
    private Set<Date> openDays;

    public OpenDaysCalendarContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.WF_CALENDAR_DAYS, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // A single zero byte is sent as the argument payload, since this context passes no
        // parameters.
        return new byte[]{0};
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result,
            inputStream -> {
                hasCalendar = inputStream.readBoolean();
                openDays = (Set<Date>) inputStream.readObject();
            });
    }

    public boolean hasCalendar() {
        return hasCalendar;
    }

    public Set<Date> getOpenDays() {
        return openDays;
    }
}
