/*
 * Callback contract that Audit.visit drives: the global entry, then each period from greatest to
 * least along with the period count, then each exception's stack and content, then the stream.
 * Every method may throw.
 */
package com.brabetor.interfaces.fia.types.audit;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.period.Period;

import java.util.List;

public interface AuditVisitor {
    public void enterThrowables(String stack, String content) throws Exception;

    public void enterGlobals(List<ManagedObject> mos, List<Message> messages) throws Exception;

    public void enterPeriod(Period period, List<ManagedObject> mos, List<Message> messages, int numberOfPeriods) throws Exception;

    public void enterStream(String stream) throws Exception;

}
