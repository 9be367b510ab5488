/*
 * Mutable holder for one set of performance figures, kept as floats except benchRelWeight, which
 * is a double, together with a head-stock flag and id, a modification date, an actor id and an
 * untyped audit collection. Every value is set and read through plain accessors, and none is
 * computed here. clone duplicates the object and gives the copy its own Date. equals compares the
 * figures, the date, the actor and the flag, and hashCode uses only actorId and the flag so that
 * equal objects hash alike.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class PerfCalc implements Serializable, Cloneable{
		
	/**
	 * Every float field starts at 0.0f; float keeps about seven significant digits, so a figure a
	 * caller narrows from a double loses any precision beyond that.
	 */
	private float benchContrib;
	private float benchPerf;
	private float benchWeight;
	private float perf;
	private float perfContrib;
	private float ptfRelContrib;
	private float ptfRelWeight;
	private float ptfWeight;
	private float benchRelContrib;
	/**
	 * The one double among the figures: its setter and getter take and return double, so it keeps
	 * full double precision, unlike its neighbours.
	 */
	private double benchRelWeight;
	private float ptfInstrContrib;
	private float ptfInstrRelContrib;	
	private float ptfInstrPerf;
	private float benchInstrContrib;
	private float benchInstrRelContrib;
	private float benchInstrPerf;
	
	// currency impact in portfolio perf.
	private float portfPerfCurrency;
	// currency impact in benchmark perf.
	private float benchPerfCurrency;
	
	private float portfPerfBuyHold;
	private float portfPerfBuyHoldInstr;
	
	/**
	 * Held by reference like the other objects here, so setModifDate and getModifDate share the
	 * caller's Date.
	 */
	private Date modifDate;
	private int actorId;
	/**
	 * Raw Collection with no element type; clone leaves the copy pointing at the same collection,
	 * and equals and hashCode ignore it.
	 */
	private Collection audits;
	

	//indicates if the instrument is part of the headstock
	private boolean isHeadStock;
	/**
	 * Not used by equals or hashCode, so two objects that differ only here compare equal.
	 */
	private int headStockId;

    
	/***********************************************************
	 * Properties from special perf contribution computation 
	 ***********************************************************/
	
	private float decomposedBenchInstrPerf;
	// bench total perf
	private float decomposedBenchPerf;
	// relative bench performance
	private float decompBenchInstrPerfRel;
	// bench total rel performance
	private float decomposedBenchPerfRel;

	public void setBenchContrib(float benchContrib) {
		this.benchContrib = benchContrib;
	}
	public void setBenchPerf(float benchPerf) {
		this.benchPerf = benchPerf;
	}
	public void setBenchWeight(float benchWeight) {
		this.benchWeight = benchWeight;
	}
	/**
	 * Setters store the value as given with no range check, so negative or NaN figures are
	 * accepted.
	 */
	public void setPerf(float perf) {
		this.perf = perf;
	}
	public void setPerfContrib(float perfContrib) {
		this.perfContrib = perfContrib;
	}
	public void setPtfRelContrib(float ptfRelContrib) {
		this.ptfRelContrib = ptfRelContrib;
	}
	public void setPtfRelWeight(float ptfRelWeight) {
		this.ptfRelWeight = ptfRelWeight;
	}
	public void setPtfWeight(float ptfWeight) {
		this.ptfWeight = ptfWeight;
	}
	public void setBenchRelContrib(float benchRelContrib) {
		this.benchRelContrib = benchRelContrib;
	}
	public void setBenchRelWeight(double benchRelWeight) {
		this.benchRelWeight = benchRelWeight;
	}
	public void setModifDate(Date modifDate) {
		this.modifDate = modifDate;
	}
	public void setActorId(int actorId) {
		this.actorId = actorId;
	}
	/**
	 * Stores the given collection itself, so later changes the caller makes to it show up here.
	 */
	public void setAudits(Collection audits) {
		this.audits = audits;
	}
	public float getBenchContrib() { 
		return benchContrib;
	}
	public float getBenchPerf() {
		return benchPerf;
	}
	public float getBenchWeight() {
		return benchWeight;
	}
	public float getPerf() {
		return perf;
	}
	public float getPerfContrib() {
		return perfContrib;
	}
	public float getPtfRelContrib() {
		return ptfRelContrib;
	}
	public float getPtfRelWeight() {
		return ptfRelWeight;
	}
	public float getPtfWeight() {
		return ptfWeight;
	}
	public float getBenchRelContrib() {
		return benchRelContrib;
	}
	public double getBenchRelWeight() {
		return benchRelWeight;
	}

	public float getBenchInstrContrib() {
		return benchInstrContrib;
	}
	public void setBenchInstrContrib(float benchInstrContrib) {
		this.benchInstrContrib = benchInstrContrib;
	}
	public float getBenchPerfCurrency() {
		return benchPerfCurrency;
	}
	public void setBenchPerfCurrency(float benchPerfCurrency) {
		this.benchPerfCurrency = benchPerfCurrency;
	}
	public float getPortfPerfBuyHold() {
		return portfPerfBuyHold;
	}
	public void setPortfPerfBuyHold(float portfPerfBuyHold) {
		this.portfPerfBuyHold = portfPerfBuyHold;
	}
	public float getPortfPerfBuyHoldInstr() {
		return portfPerfBuyHoldInstr;
	}
	public void setPortfPerfBuyHoldInstr(float portfPerfBuyHoldInstr) {
		this.portfPerfBuyHoldInstr = portfPerfBuyHoldInstr;
	}
	public float getPortfPerfCurrency() {
		return portfPerfCurrency;
	}
	public void setPortfPerfCurrency(float portfPerfCurrency) {
		this.portfPerfCurrency = portfPerfCurrency;
	}
	public float getBenchInstrPerf() {
		return benchInstrPerf;
	}
	public void setBenchInstrPerf(float benchInstrPerf) {
		this.benchInstrPerf = benchInstrPerf;
	}
	public float getBenchInstrRelContrib() {
		return benchInstrRelContrib;
	}
	public void setBenchInstrRelContrib(float benchInstrRelContrib) {
		this.benchInstrRelContrib = benchInstrRelContrib;
	}
	
	public float getPtfInstrContrib() {
		return ptfInstrContrib;
	}
	
	public void setPtfInstrContrib(float ptfInstrContrib) {
		this.ptfInstrContrib = ptfInstrContrib;
	}
	
	/**
	 * @return the ptfInstrPerf
	 */
	public float getPtfInstrPerf() {
		return ptfInstrPerf;
	}
	/**
	 * @param ptfInstrPerf the ptfInstrPerf to set
	 */
	public void setPtfInstrPerf(float ptfInstrPerf) {
		this.ptfInstrPerf = ptfInstrPerf;
	}
	
	public float getPtfInstrRelContrib() {
		return ptfInstrRelContrib;
	}
	
	public void setPtfInstrRelContrib(float ptfInstrRelContrib) {
		this.ptfInstrRelContrib = ptfInstrRelContrib;
	}

	public boolean getIsHeadStock() {
		return isHeadStock;
	}
	
	public void setIsHeadStock(boolean isHeadStock) {
		this.isHeadStock = isHeadStock;
	}
	
	public int getHeadStockId() {
		return headStockId;
	}
	
	public void setHeadStockId(int headStockId) {
		this.headStockId = headStockId;
	}
	
	public Date getModifDate() {
		return modifDate;
	}
	public int getActorId() {
		return actorId;
	}	
	public Collection getAudits() {
		return audits;
	}
	public float getDecomposedBenchInstrPerf() {
		return decomposedBenchInstrPerf;
	}
	public void setDecomposedBenchInstrPerf(float decomposedBenchInstrPerf) {
		this.decomposedBenchInstrPerf = decomposedBenchInstrPerf;
	}
	public float getDecompBenchInstrPerfRel() {
		return decompBenchInstrPerfRel;
	}
	public void setDecompBenchInstrPerfRel(float decompBenchInstrPerfRel) {
		this.decompBenchInstrPerfRel = decompBenchInstrPerfRel;
	}
	public float getDecomposedBenchPerf() {
		return decomposedBenchPerf;
	}
	public void setDecomposedBenchPerf(float decomposedBenchPerf) {
		this.decomposedBenchPerf = decomposedBenchPerf;
	}
	public float getDecomposedBenchPerfRel() {
		return decomposedBenchPerfRel;
	}
	public void setDecomposedBenchPerfRel(float decomposedBenchPerfRel) {
		this.decomposedBenchPerfRel = decomposedBenchPerfRel;
	}
	/** 
     * clone method. if Objects are mutable, then these attributes must also be cloned
     * @see Cloneable 
     */ 
    public Object clone() { 
      try { 
          // super.clone copies every field, so the floats, the int, the boolean and the audits
          // reference carry over as they are; only modifDate is replaced next.
          PerfCalc newObj = (PerfCalc)super.clone(); 
          if (modifDate != null) {
              // A separate Date means that changing the copy's date, for example with setTime,
              // leaves the original untouched.
              newObj.modifDate = (Date)modifDate.clone();
          }
          return newObj; 
      } catch(CloneNotSupportedException e) { 
          // Only reached if Object.clone throws, which it does not for a class implementing
          // Cloneable; callers still receive an Object to cast.
          return null; 
      } 
    } 
	/**
	 * Compare to another PerfCalc object.
	 * Based on all fields except audits and headStockId.
	 */
	public boolean equals(Object o) {
		// There is no identity shortcut, so comparing an object with itself still walks every
		// check below.
		if (o == null) {
			return false;
		}
		if(o instanceof PerfCalc == false) {
			return false;
		}
		PerfCalc instanceObj = (PerfCalc) o;
		// actorId is tested first with plain inequality, so objects for different actors fail
		// before any float comparison.
		if(actorId != instanceObj.actorId) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchContrib,  instanceObj.benchContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchPerf,  instanceObj.benchPerf) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchRelContrib,  instanceObj.benchRelContrib) == false) {
			return false;
		}
		// This call passes two doubles, where the neighbouring calls pass floats.
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchRelWeight,  instanceObj.benchRelWeight) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchWeight,  instanceObj.benchWeight) == false) {
			return false;
		}
		// Dates are compared through SelectedDate.compare; any non-zero result is treated as a
		// difference, so the ordering it returns is not otherwise used.
		if(com.brabetor.interfaces.datamgt.types.model.util.SelectedDate.compare(modifDate, instanceObj.modifDate) != 0) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(perf,  instanceObj.perf) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(perfContrib,  instanceObj.perfContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfRelContrib,  instanceObj.ptfRelContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfRelWeight,  instanceObj.ptfRelWeight) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfWeight,  instanceObj.ptfWeight) == false) {
			return false;
		}
		// The instrument-level portfolio figures follow, then the benchmark instrument figures;
		// the order of checks only affects how soon a mismatch returns, not the result.
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfInstrContrib, instanceObj.ptfInstrContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfInstrRelContrib,  instanceObj.ptfInstrRelContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(ptfInstrPerf,  instanceObj.ptfInstrPerf) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchInstrContrib, instanceObj.benchInstrContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchInstrRelContrib,  instanceObj.benchInstrRelContrib) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchInstrPerf,  instanceObj.benchInstrPerf) == false) {
			return false;
		}
		//la performance de la devise
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(portfPerfCurrency,  instanceObj.portfPerfCurrency) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(benchPerfCurrency,  instanceObj.benchPerfCurrency) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(portfPerfBuyHold,  instanceObj.portfPerfBuyHold) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(portfPerfBuyHoldInstr,  instanceObj.portfPerfBuyHoldInstr) == false) {
			return false;
		}
		//decomposed benchmark
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(decomposedBenchInstrPerf,  instanceObj.decomposedBenchInstrPerf) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(decomposedBenchPerf,  instanceObj.decomposedBenchPerf) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(decompBenchInstrPerfRel,  instanceObj.decompBenchInstrPerfRel) == false) {
			return false;
		}
		if(com.brabetor.interfaces.datamgt.types.model.util.Comparators.equals(decomposedBenchPerfRel,  instanceObj.decomposedBenchPerfRel) == false) {
			return false;
		}
		// HeadStock
		if (isHeadStock == !instanceObj.isHeadStock) {
			return false;
		}
		// Reaching here means all the checks above passed, in particular the same actorId and
		// head-stock flag, which is what hashCode relies on.
		return true;
	}

	/**
	 * Hash code consistent with equals. Only fields that equals compares exactly are used, since
	 * the metrics and modifDate are compared through tolerance or precision rules.
	 */
	public int hashCode() {
		// Example: actorId 7 with isHeadStock true gives 31 * 7 + 1 = 218, and with false gives
		// 217; for large ids the int multiplication wraps, which keeps the result deterministic.
		return 31 * actorId + (isHeadStock ? 1 : 0);
	}
}
