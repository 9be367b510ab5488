/*
 * Carries one balance-check error row as a serializable bean with fields, getters and setters and
 * no logic. It holds the portfolio's id, name and code, the begin and end quantities, buy, sell,
 * transfert, fees, cumul and ecart amounts, a currency rate, a NAV, the period dates and several
 * ids. Nothing is validated or derived: each value comes back exactly as it was set, and unset
 * fields keep Java defaults (0 for numbers, null for strings and dates).
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import java.io.Serializable;
import java.util.Date;

/**
 * Bean representing an error of sms balance validation.
 */
public class SmsError implements Serializable {

    private int    ptfId;
    private String ptfName;
    private String ptfCode;
    private double beginQty;
    private double endQty;
    private double buy;
    private double sell;
    private double transfert;
    private double fees;
    private double cumul;
    /**
     * ecart and cumul are stored as given. Nothing here computes them from the begin and end
     * quantities or from the movements, so callers must keep them consistent.
     */
    private double ecart;
    private double currencyRate;
    private double nav;
    /**
     * The date setters store the caller's Date object and the getters return that same object.
     * Changing the Date afterwards changes what this error reports.
     */
    private Date   beginDate;
    private Date   endDate;
    /**
     * Held as an int, not a boolean. This class gives no meaning to its values and no default
     * other than 0.
     */
    private int    simulated;
    private int          userId;
    private int atins_id;
    private int typeId;
    private double actifPercent;
    private String portfShareName;
    /**
     * The only long id in the bean; every other id is an int.
     */
    private long treatmentDetailId;
    
    public void setPtfId(int ptfId) {
        this.ptfId = ptfId;
    }
    
    public void setPtfName(String ptfName) {
        this.ptfName = ptfName;
    }
    
    public void setPtfCode(String ptfCode) {
        this.ptfCode = ptfCode;
    }
    
    public void setBeginQty(double beginQty) {
        this.beginQty = beginQty;
    }
    
    public void setEndQty(double endQty) {
        this.endQty = endQty;
    }
    
    public void setBuy(double buy) {
        this.buy = buy;
    }
    
    public void setSell(double sell) {
        this.sell = sell;
    }
    
    public void setTransfert(double transfert) {
        this.transfert = transfert;
    }
    
    public void setFees(double fees) {
        this.fees = fees;
    }
    
    public void setCumul(double cumul) {
        this.cumul = cumul;
    }
    
    public void setEcart(double ecart) {
        this.ecart = ecart;
    }
    
    public double getCurrencyRate() {
        return this.currencyRate;
    }

    public void setCurrencyRate(double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public double getNav() {
        return nav;
    }

    public void setNav(double nav) {
        this.nav = nav;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }
    
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    public void setSimulated(int simulated) {
        this.simulated = simulated;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAtins_id(int atins_id) {
        this.atins_id = atins_id;
    }

    public int getPtfId() {
        return ptfId;
    }
    
    public String getPtfName() {
        return ptfName;
    }

    public String getPtfCode() {
        return ptfCode;
    }

    public double getBeginQty() {
        return beginQty;
    }

    public double getEndQty() {
        return endQty;
    }

    public double getBuy() {
        return buy;
    }

    public double getSell() {
        return sell;
    }

    public double getTransfert() {
        return transfert;
    }

    public double getFees() {
        return fees;
    }

    public double getCumul() {
        return cumul;
    }

    public double getEcart() {
        return ecart;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getSimulated() {
        return simulated;
    }

    public int getUserId() {
        return userId;
    }

    public int getAtins_id() {
        return atins_id;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

	/**
	 * The percentage is stored unscaled. Nothing here checks its range or converts between
	 * fractions and percentages.
	 */
	public void setActifPercent(double actifPercent)
	{
		this.actifPercent = actifPercent;
	}

	public double getActifPercent()
	{
		return actifPercent;
	}

	/**
	 * @return the portfShareName
	 */
	public String getPortfShareName()
	{
		return portfShareName;
	}

	/**
	 * @param portfShareName the portfShareName to set
	 */
	public void setPortfShareName(String portfShareName)
	{
		this.portfShareName = portfShareName;
	}

	public void setTreatmentDetailId(long treatmentDetailId) {
		this.treatmentDetailId = treatmentDetailId;
	}

	public long getTreatmentDetailId() {
		return treatmentDetailId;
	}
}
