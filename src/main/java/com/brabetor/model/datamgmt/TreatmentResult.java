/*
 * Records the outcome of one treatment run: an execution id, start and end dates, message and
 * status codes, a result value and the text of any exception. On write, exception text is split
 * across two fields of at most 255 characters each, and on read it is joined again. The result
 * value is cut to 255 characters. setResultException(Exception) renders the stack trace and hands
 * it to the String variant, which does the split.
 */
package com.brabetor.model.datamgmt;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

public class TreatmentResult implements Serializable {

    /** identifier field */
    private Long resultId;

    private Long treatmentExecutionId;

    private Date treatStartDate;

    private Date treatEndDate;

    private Integer messageId;

    private Integer status;

    private String resultValue;

    /**
     * Kept separate from status; the two Integer fields are read and written independently.
     */
    private Integer statusId;

    private String resultException1;

    private String resultException2;

    private Integer resultEntityId;

    /**
     * A primitive flag, so a new instance starts with false.
     */
    private boolean newResult;

    /**
     * Kept apart from messageId; getMessage and setMessage touch only this field.
     */
    private Integer message;

    private String serializedMessage;

    /**
     * Le message traite
     */
    private String msgKey;


    public TreatmentResult() {
    }

    public Date getTreatEndDate() {
        return this.treatEndDate;
    }

    public void setTreatEndDate(Date treatEndDate) {
        this.treatEndDate = treatEndDate;
    }

    public Date getTreatStartDate() {
        return this.treatStartDate;
    }

    public void setTreatStartDate(Date treatStartDate) {
        this.treatStartDate = treatStartDate;
    }

    public Integer getMessage() {
        return message;
    }

    public void setMessage(Integer message) {
        this.message = message;
    }

    public String getResultException1() {
        return resultException1;
    }

    public void setResultException1(String e) {
        this.resultException1 = e;
    }

    public String getResultException2() {
        return this.resultException2;
    }

    public void setResultException2(String resultException) {
        this.resultException2 = resultException;
    }

    /**
     * Rebuilds the text split by setResultException as part 1 followed by part 2. A part that is
     * null, or the text "null" in any case, counts as absent. If part 1 is absent the result is
     * empty even when part 2 holds text. For example, part 1 "abc" with part 2 "NULL" gives "abc".
     */
    public String getResultException() {
        if (this.resultException1 != null
                && !"null".equalsIgnoreCase(this.resultException1)) {
        return  this.resultException1
                + ((this.resultException2 != null&& !"null".equalsIgnoreCase(this.resultException2))?this.resultException2:"");
        } else {
            return "";
        }
    }

    /**
     * Splits the text over two 255-character columns: a 600-character string stores characters
     * 0-254 and 255-509, and the rest is dropped. Null leaves both parts as they were, and a short
     * string clears part 2.
     */
    public void setResultException(String e) {
        if (e != null){
            setResultException1(e.substring(0,Math.min(255, e.length())));
            if (e.length()>255) {
                setResultException2(e.substring(255, Math.min(510, e.length())));
            } else {
                setResultException2(null);
            }
        }
    }

    /**
     * Prints the full stack trace, causes included, into an in-memory writer. A null exception
     * leaves both parts unchanged.
     */
    public void setResultException(Exception e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Cuts the trace to 511 characters before the split. The String variant then keeps at
            // most 510 of them: characters 0-254 in part 1 and 255-509 in part 2.
            setResultException(sw.toString().substring(0,Math.min(511, sw.toString().length())));
        }
    }

    /**
     * @return the resultId
     */
    public Long getResultId() {
        return this.resultId;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setResultId(Long id) {
        this.resultId = id;
    }

    /**
     * Returns the same value as getResultId; there is no separate setter.
     */
    public Long getId() {
        return this.resultId;
    }

    public String getResultValue() {
        return resultValue;
    }

    /**
     * A null argument is ignored and the old value kept, so this setter can never clear the field.
     * A 300-character value is stored as its first 255 characters.
     */
    public void setResultValue(String resultValue) {
        if (resultValue != null){
            this.resultValue=resultValue.substring(0,
                Math.min(resultValue.length(), 255));
        }
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isNewResult() {
        return this.newResult;
    }

    public void setNewResult(boolean newResult) {
        this.newResult = newResult;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public Long getTreatmentExecutionId() {
        return treatmentExecutionId;
    }

    public void setTreatmentExecutionId(Long treatmentExecutionId) {
        this.treatmentExecutionId = treatmentExecutionId;
    }

    public Integer getResultEntityId() {
        return resultEntityId;
    }

    public void setResultEntityId(Integer resultEntityId) {
        this.resultEntityId = resultEntityId;
    }

    public String getSerializedMessage() {
        return this.serializedMessage;
    }

    public void setSerializedMessage(String serializedMessage) {
        this.serializedMessage = serializedMessage;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgKey() {
        return this.msgKey;
    }

}
