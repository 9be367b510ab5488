package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;

/**
 * Holds optional counts per kind of row; any count may be null until set, so the getters return
 * null while the ForInstrument methods read null as zero.
 */
public class AssimilationAudit implements Serializable {

    private Integer holdingCount;
    private Integer transactionCount;
    private Integer cashTransactionCount;
    private Integer indexCount;

    /**
     * @param cashTransactionCount The cashTransactionCount to set.
     */
    public void setCashTransactionCount(Integer cashTransactionCount) {
        this.cashTransactionCount = cashTransactionCount;
    }

    /**
     * @param holdingCount The holdingCount to set.
     */
    public void setHoldingCount(Integer holdingCount) {
        this.holdingCount = holdingCount;
    }

    /**
     * @param indexCount The indexCount to set.
     */
    public void setIndexCount(Integer indexCount) {
        this.indexCount = indexCount;
    }

    /**
     * @param transactionCount The transactionCount to set.
     */
    public void setTransactionCount(Integer transactionCount) {
        this.transactionCount = transactionCount;
    }

    /**
     * @return Returns the cashTransactionCount.
     */
    public Integer getCashTransactionCount() {
        return cashTransactionCount;
    }

    /**
     * @return Returns the holdingCount.
     */
    public Integer getHoldingCount() {
        return holdingCount;
    }

    /**
     * @return Returns the indexCount.
     */
    public Integer getIndexCount() {
        return indexCount;
    }

    /**
     * @return Returns the transactionCount.
     */
    public Integer getTransactionCount() {
        return transactionCount;
    }

    /**
     * Null means the count was never set, and it is reported as 0 so callers can add counts
     * without null checks.
     */
    public int getCashTransactionCountForInstrument() {
        return cashTransactionCount == null ? 0 : cashTransactionCount.intValue();
    }

    public int getHoldingCountForInstrument() {
        return holdingCount == null ? 0 : holdingCount.intValue();
    }

    public int getIndexCountForInstrument() {
        return indexCount == null ? 0 : indexCount.intValue();
    }

    public int getTransactionCountForInstrument() {
        return transactionCount == null ? 0 : transactionCount.intValue();
    }
}
