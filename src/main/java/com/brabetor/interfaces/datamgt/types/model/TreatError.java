/*
 * Records one processing error: a message id, an error value, an entity id, a begin date, an end
 * date and a stack-trace text. Equality covers every field except the stack trace, while hashing
 * uses the message id alone. setExceptionStackTrace turns an exception into bounded text.
 */
package com.brabetor.interfaces.datamgt.types.model;

import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

public class TreatError implements Serializable {

    private Date beginDate;
    private Date endDate;
    private String errValue;
    private int msgId;
    private int entityId;
    /**
     * Starts empty, and only a non-null exception replaces it, so the getter never returns null.
     */
    private String exceptionStackTrace = "";

    public TreatError() {
        super();
    }

    public void setBeginDate(final Date _beginDate) {
        beginDate = _beginDate;
    }

    public void setEndDate(final Date _endDate) {
        endDate = _endDate;
    }

    public void setErrValue(final String _errValue) {
        errValue = _errValue;
    }

    public void setMsgId(final int _msgId) {
        msgId = _msgId;
    }

    public Date getBeginDate() {
        return this.beginDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getErrValue() {
        return this.errValue;
    }

    public int getMsgId() {
        return this.msgId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TreatError)) {
            return false;
        }
        TreatError treatErr = (TreatError) obj;
        if (this.entityId != treatErr.entityId) {
            return false;
        }
        if (this.msgId != treatErr.msgId) {
            return false;
        }
        if (!Utils.equals(this.errValue, treatErr.errValue)) {
            return false;
        }
        // Dates go through SelectedDate.compare, which must return 0 for the dates to count as
        // matching.
        if (SelectedDate.compare(beginDate, treatErr.beginDate) != 0) {
            return false;
        }
        return (SelectedDate.compare(endDate, treatErr.endDate) == 0);
    }

    public int hashCode() {
        // Uses only msgId, which equals also checks, so equal errors share a hash, while errors
        // that differ only in other fields collide.
        return this.msgId;
    }

    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    public void setExceptionStackTrace(Exception e) {
        // A null exception leaves the earlier text untouched.
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Keeps at most the first 511 characters: a 2000-character trace is cut to 511, and a
            // 300-character one is kept whole.
            exceptionStackTrace = sw.toString().substring(0, Math.min(511, sw.toString().length()));
        }
    }

}
