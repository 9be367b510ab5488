/*
 * Holds one record of figures as doubles (two market values, five transaction totals and an
 * average market value) together with a modification date and an actor id, all set and read
 * through plain accessors. Instances are mutable and start zeroed, with a null date, until setters
 * run. clone gives a copy with its own Date. equals compares every field one by one, actorId
 * exactly and the rest through shared helper calls, and hashCode rests on actorId alone so that
 * equal objects share a hash.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import java.io.Serializable;
import java.util.Date;

public class FormatData implements Serializable, Cloneable {
	
	/**
	 * Primitive fields start at 0.0 when the no-argument constructor runs, so a value that was
	 * never set reads back as zero rather than as missing.
	 */
	private double marketValueB;
	private double marketValueE;
	private double purchaseTransactions;
	private double sellTransactions;
	private double incomeTransactions;
	private double transfertTransactions;
	private double feesTransactions;
	/**
	 * Stored by reference: setModifDate keeps the caller's Date and getModifDate hands out that
	 * same object, so mutating it afterwards alters this bean and can change what equals returns;
	 * only clone makes a separate Date.
	 */
	private Date modifDate;
	private double avgMarketValue;
	/**
	 * Changing actorId while the object sits in a hash-based collection moves its hash, so the
	 * collection can no longer find it there.
	 */
	private int actorId;

	
	public FormatData() {
	}
	
	public void setMarketValueB(double marketValueB) {
		this.marketValueB = marketValueB;
	}
	public void setMarketValueE(double marketValueE) {
		this.marketValueE = marketValueE;
	}
	public void setPurchaseTransactions(double purchaseTransactions) {
		this.purchaseTransactions = purchaseTransactions;
	}
	public void setSellTransactions(double sellTransactions) {
		this.sellTransactions = sellTransactions;
	}
	public void setIncomeTransactions(double incomeTransactions) {
		this.incomeTransactions = incomeTransactions;
	}
	public void setTransfertTransactions(double transfertTransactions) {
		this.transfertTransactions = transfertTransactions;
	}
	public void setFeesTransactions(double feesTransactions) {
		this.feesTransactions = feesTransactions;
	}
	public void setModifDate(Date modifDate) {
		this.modifDate = modifDate;
	}
	public void setAvgMarketValue(double avgMarketValue) {
		this.avgMarketValue = avgMarketValue;
	}
	public void setActorId(int actorId) {
		this.actorId = actorId;
	}
	public double getMarketValueB() {
		return marketValueB;
	}
	public double getMarketValueE() {
		return marketValueE;
	}
	public double getPurchaseTransactions() {
		return purchaseTransactions;
	}
	public double getSellTransactions() {
		return sellTransactions;
	}
	public double getIncomeTransactions() {
		return incomeTransactions;
	}
	public double getTransfertTransactions() {
		return transfertTransactions;
	}
	public double getFeesTransactions() {
		return feesTransactions;
	}
	public Date getModifDate() {
		return modifDate;
	}
	public double getAvgMarketValue() {
		return avgMarketValue;
	}
	public int getActorId() {
		return actorId;
	}
	/** 
     * clone method. if Objects are mutable, then these attributes must also be cloned
     * @see Cloneable 
     */ 
    public Object clone() { 
      try { 
          // Object.clone copies every field bit for bit, which is enough for the doubles and the
          // int but would leave both objects sharing one Date.
          FormatData newObj = (FormatData)super.clone(); 
          if (modifDate != null) {
              newObj.modifDate = (Date)modifDate.clone();
          }
          return newObj; 
      } catch(CloneNotSupportedException e) { 
          // Not reached in practice: the class implements Cloneable, so Object.clone does not
          // throw here.
          return null; 
      } 
    } 
	/**
	 * Compare to another FormatData object.
	 * Based on all fields.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if(o instanceof FormatData == false) {
			return false;
		}
		FormatData instanceObj = (FormatData) o;
		// actorId goes first as the only exact integer test, so records for different actors are
		// rejected before any double comparison runs.
		if(actorId != instanceObj.actorId) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(avgMarketValue,  instanceObj.avgMarketValue) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(incomeTransactions, instanceObj.incomeTransactions) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(marketValueB, instanceObj.marketValueB) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(marketValueE,  instanceObj.marketValueE) == false) {
			return false;
		}
		// Dates go through SelectedDate.compare rather than Date.equals, and any non-zero result
		// counts as a difference.
		if(com.brabetor.interfaces.datamgt.types.model.util.SelectedDate.compare(modifDate, instanceObj.modifDate) != 0) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(feesTransactions, instanceObj.feesTransactions) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(purchaseTransactions, instanceObj.purchaseTransactions) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(sellTransactions, instanceObj.sellTransactions) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(transfertTransactions,  instanceObj.transfertTransactions) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Hash code consistent with equals: only actorId is compared exactly there,
	 * so it alone is hashed.
	 */
	public int hashCode() {
		return actorId;
	}
}
