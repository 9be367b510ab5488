/*
 * Mutable serializable record of five values: an int id, a date and three doubles. Each value has
 * a plain setter and getter with no checks or conversions.
 */
package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;
import java.util.Date;

public class NetValueError implements Serializable {

    // ///////////////////
    // Attributes //
    // //////////////////

    private int ptfId;
    /**
     * Stored as the given reference, so later changes to that Date object show through getDate.
     */
    private Date date;
    /**
     * The doubles default to 0.0 and ptfId to 0, so a fresh object reports zeros and a null date
     * until the setters run.
     */
    private double netValue;
    private double eccart;
    private double holding;

    // ///////////////////
    // Constructors //
    // //////////////////

    public NetValueError() {
    }

    // //////////////////////////
    // Public methods //
    // //////////////////////////

    public void setPtfId(final int _ptfId) {
        ptfId = _ptfId;
    }

    public void setDate(final Date _date) {
        date = _date;
    }

    public void setNetValue(final double _netValue) {
        netValue = _netValue;
    }

    public void setHolding(final double _holding) {
        holding = _holding;
    }

    public void setEccart(final double _eccart) {
        eccart = _eccart;
    }

    public int getPtfId() {
        return ptfId;
    }

    public Date getDate() {
        return date;
    }

    public double getNetValue() {
        return netValue;
    }

    public double getEccart() {
        return eccart;
    }

    public double getHolding() {
        return holding;
    }
}
