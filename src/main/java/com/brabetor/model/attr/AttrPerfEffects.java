/*
 * Holds one attribution result row and builds it from a ManagedObject record. of() reads each
 * column through an AttrPerfEffectsType field constant, casts the value to the property's type and
 * stores it through the matching setter. It looks up the instrument in a map supplied by the
 * caller and attaches the caller's Portfolio by reference. equals and hashCode use the same ten
 * key fields: portfId, benchId, frequencyId, instrId, userDefinedGroupId, udSegmentId, beginDate,
 * endDate, childPortfId and portfConfigId. clone builds a new instance field by field, giving each
 * date a fresh object while sharing the Portfolio and the instrument reference.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.model.drim.Portfolio;
import com.brabetor.model.segmentation.Segmented;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * One attribution result row for a portfolio, benchmark and frequency over a period, optionally
 * narrowed to an instrument and a user-defined segment. Identity for equals and hashCode comes
 * from the key fields only, so two rows with different effect values but the same keys compare
 * equal.
 */
public class AttrPerfEffects implements Segmented, Serializable, Cloneable {

    Long id;
    /**
     * Key field that of() fills from BENCH_ID. If it or any other key field changes on a row
     * already held in a HashSet, or used as a HashMap key, its hash code changes and the
     * collection can no longer find it.
     */
    Integer benchId;
    /**
     * Key field, filled by of() from FREQUENCY_ID.
     */
    Integer frequencyId;
    /**
     * Not a key field, so two rows that differ only here compare equal.
     */
    Integer attribUserId;
    Integer validationStatus;
    /**
     * Not compared in equals and not printed by toString, which prints portfId instead. Setting it
     * never updates portfId, so the two can disagree.
     */
    Portfolio portfolio;
    // the instrument linked to this AttrPerfEffect
    ATTRInstrRef instrument;
    /**
     * Boxed, so it is null when IS_HEAD_STOCK is null; cloneBoolean keeps that null.
     */
    Boolean isHeadStock;
    /**
     * Filled from HEAD_STOCK_ID and not a key field.
     */
    Integer headStockId;
    Integer atinsReleaseNumber;
    Integer xtremCase;
    /**
     * Key field read from PORTFOLIO_ID by of(). It is kept apart from the portfolio reference, and
     * getPortfId() returns this field directly.
     */
    Integer portfId;
    /**
     * Key field with no setter in this class: only of() and clone() assign it. of() reads it from
     * the same INSTRUMENT_ID column it uses as the map key. It can therefore hold a value while
     * instrument is null and getInstrId() returns null, and setInstrument() never changes it.
     */
    Integer instrId;
    /**
     * Key field whose accessors override the Segmented methods, so code that works through that
     * interface reads and writes this value.
     */
    Integer userDefinedGroupId;
    /**
     * Key field exposed through Segmented like userDefinedGroupId; of() fills it from
     * UD_SEGMENT_ID.
     */
    Integer udSegmentId;
    /**
     * beginDate and endDate are key fields, and both hold mutable Date objects.
     */
    Date beginDate;
    Date endDate;
    /**
     * calculDate and attribDate are not compared, so rows that differ only in these two dates
     * compare equal.
     */
    Date calculDate;
    Date attribDate;
    /**
     * The Double values below are boxed and stay null when their source column is null. None of
     * them takes part in equals, hashCode or toString.
     */
    Double portfWeighting;
    Double portfPerf;
    Double portfRelWeighting;
    Double portfContrib;
    Double portfRelContrib;
    Double portfInstrPerf;
    Double portfInstrContrib;
    Double portfInstrRelContrib;
    Double benchWeighting;
    Double benchPerf;
    Double benchRelPerf;
    Double benchContrib;
    Double benchRelContrib;
    Double benchRelWeighting;
    Double benchInstrPerf;
    Double benchInstrContrib;
    Double benchInstrRelContrib;
    Double assetAllocation;
    Double stockPicking;
    Double interaction;
    Double currencyEffect;
    Double excessReturn;
    Double beginMarketValue;
    Double endMarketValue;
    Double purchaseTransaction;
    Double sellTransactions;
    Double incomeTransactions;
    Double transferTransactions;
    Double otherTransactions;
    Double averageBeginMarketValue;
    Double assetAllocationAbs;
    Double stockPickingAbs;
    Double interactionAbs;
    Double currencyEffectAbs;
    Double excessReturnAbs;
    Double benchWeightSegment;
    Double avgBeginMarketValue;
    /**
     * Boxed Boolean filled from IS_ELEMENTARY, so it may be null.
     */
    Boolean isElementary;
    /**
     * childPortfId and portfConfigId are key fields, so rows that differ only in one of them stay
     * distinct in hash collections.
     */
    Integer childPortfId;
    Integer portfConfigId;
    Double benchPerfPub;
    Double portfModifiedDuration;
    Double benchModifiedDuration;
    Double assetAllocationHiera;
    Double stockPickingHiera;
    Double interactionHiera;
    Double currencyEffectHiera;
    Double portfPerfCurrency;
    Double benchPerfCurrency;
    Double portfPerfBuyHold;
    Double portfPerfBuyHoldInstr;
    /**
     * Starts at 0 for rows built by the constructor. of() replaces it with the stored column
     * value, which may be null.
     */
    Integer isAggregated = 0;
    
    Double currencyXsAbs;
    Double currencyExcessReturn;
    Double fifRelResidualEffect;
    Double pureCurrencyEffectAbs;
    Double assetAllocationInstrAbs; 
    Double assetAllocationInstr; 
    Double stockPickingInstrAbs; 
    Double excessReturnInstrAbs; 
    Double benchValoEffectInstrAbs; 
    Double benchValoEffectInstr; 
    Double decomposedBenchInstrPerf; 
    Double decomposedBenchPerf; 
    Double stockPickingInstr; 
    Double excessReturnInstr; 
    Double pureCurrencyEffect; 
    Double decompBenchInstrPerfRel; 
    Double decomposedBenchPerfRel; 
    Double fifResidualInstr; 
    Double fifResidualInstrAbs; 
    Double benchValoEffect; 
    Double benchValoEffectAbs; 
    Double fifResidualEffectAbs;
    
    /**
     * These are primitives, so they are never null and start as false. of() does not set them, so
     * they keep false unless set later.
     */
    boolean isPtfFullPeriod = false;
    boolean isBmkFullPeriod = false;
    /**
     * Primary key of the stored row, filled by of() from the ID column. It takes no part in equals
     * or hashCode.
     */
    public Long getId() {
        return id;
    }
    /**
     * Changes only the stored primary key. Equality and hashing ignore it, so a row keeps its
     * place in any hash collection.
     */
    public void setId(Long id) {
        this.id = id;
    }
    public ATTRInstrRef getInstrument() {
        return instrument;
    }
    /**
     * Replacing the reference changes getInstrId() at once but leaves instrId, and so equals and
     * hashCode, as they were. A null argument is stored as null.
     */
    public void setInstrument(ATTRInstrRef instrRef) {
        this.instrument = instrRef;
    }
    public Portfolio getPortfolio() {
        return portfolio;
    }
    /**
     * Stores the reference as given, null included. portfId is not touched, so getPortfId() keeps
     * its old value.
     */
    public void setPortfolio(Portfolio ptf) {
        this.portfolio = ptf;
    }
    /**
     * Filled by of() from ATINS_RELEASE_NUMBER and copied by clone through cloneInteger.
     */
    public Integer getAtinsReleaseNumber() {
        return atinsReleaseNumber;
    }
    public void setAtinsReleaseNumber(Integer value) {
        this.atinsReleaseNumber = value;
    }
    public Integer getBenchId() {
        return benchId;
    }
    public void setBenchId(Integer benchId) {
        this.benchId = benchId;
    }
    /**
     * Returns the stored Date object itself, not a copy, so calling setTime on the result changes
     * this row's equality and hash code. Only clone() makes fresh Date instances.
     */
    public Date getBeginDate() {
        return beginDate;
    }
    /**
     * Keeps the caller's Date object. Any later change the caller makes to that object shows up in
     * this row.
     */
    public void setBeginDate(Date date) {
        this.beginDate = date;
    }
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date date) {
        this.endDate = date;
    }
    public Date getCalculDate() {
        return calculDate;
    }
    public void setCalculDate(Date date) {
        this.calculDate = date;
    }
    public Integer getFrequencyId() {
        return frequencyId;
    }
    public void setFrequencyId(Integer frequency) {
        this.frequencyId = frequency;
    }

    /**
     * Implements Segmented, so code that segments rows reads the group through this getter.
     */
    @Override
    public Integer getUserDefinedGroupId() {
        return userDefinedGroupId;
    }
    @Override
    public void setUserDefinedGroupId(Integer groupId) {
        this.userDefinedGroupId = groupId;
    }

    public Integer getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(Integer validationStatus) {
        this.validationStatus = validationStatus;
    }
    @Override
    public Integer getUdSegmentId() {
        return udSegmentId;
    }
    @Override
    public void setUdSegmentId(Integer udSegmentId) {
        this.udSegmentId = udSegmentId;
    }
    @Override
    public Integer getInstrId() {
        // This is derived from the linked instrument rather than read from the instrId field. It
        // returns null whenever no instrument is set, for example when of() found no entry in its
        // map.
        return instrument == null ? null : instrument.getId();
    }
    /**
     * Unlike getInstrId(), this returns the stored field and never consults the linked Portfolio.
     * It can be non-null while getPortfolio() returns null.
     */
    public Integer getPortfId(){
    	return portfId;
    }
    public void setPortfId(Integer portfId) {
		this.portfId = portfId;
	}
	/**
	 * Returns a boxed Double that is null when the ASSET_ALLOCATION column was null. Assigning it
	 * to a primitive double unboxes it and throws NullPointerException in that case, and the same
	 * holds for every Double getter here.
	 */
	public Double getAssetAllocation() {
		return assetAllocation;
	}
	public void setAssetAllocation(Double value) {
		this.assetAllocation = value;
	}
	/**
	 * Paired with assetAllocation. of() fills the two from ASSET_ALLOCATION_ABS and
	 * ASSET_ALLOCATION, and nothing here derives one from the other.
	 */
	public Double getAssetAllocationAbs() {
		return assetAllocationAbs;
	}
	public void setAssetAllocationAbs(Double value) {
		this.assetAllocationAbs = value;
	}
	public Date getAttribDate() {
		return attribDate;
	}
	public void setAttribDate(Date value) {
		this.attribDate = value;
	}
	/**
	 * Reads avgBeginMarketValue, which of() fills from AVG_BEGIN_MARKET_VALUE.
	 * averageBeginMarketValue is a separate field that these accessors do not touch.
	 */
	public Double getAvgBeginMarketValue() {
		return avgBeginMarketValue;
	}
	public void setAvgBeginMarketValue(Double value) {
		this.avgBeginMarketValue = value;
	}
	public Double getBeginMarketValue() {
		return beginMarketValue;
	}
	public void setBeginMarketValue(Double value) {
		this.beginMarketValue = value;
	}
	public Double getBenchContrib() {
		return benchContrib;
	}
	public void setBenchContrib(Double value) {
		this.benchContrib = value;
	}
	public Double getBenchPerf() {
		return benchPerf;
	}
	public void setBenchPerf(Double value) {
		this.benchPerf = value;
	}
	public Double getBenchRelContrib() {
		return benchRelContrib;
	}
	public void setBenchRelContrib(Double value) {
		this.benchRelContrib = value;
	}
	public Double getBenchRelWeighting() {
		return benchRelWeighting;
	}
	public void setBenchRelWeighting(Double value) {
		this.benchRelWeighting = value;
	}
	public Double getBenchWeighting() {
		return benchWeighting;
	}
	public void setBenchWeighting(Double value) {
		this.benchWeighting = value;
	}
	/**
	 * The benchInstr and portfInstr accessors come in three pairs each, for perf, contrib and
	 * relContrib. of() fills all of them from columns with matching names.
	 */
	public Double getBenchInstrPerf() {
		return benchInstrPerf;
	}
	public void setBenchInstrPerf(Double benchInstrPerf) {
		this.benchInstrPerf = benchInstrPerf;
	}
	public Double getBenchInstrContrib() {
		return benchInstrContrib;
	}
	public void setBenchInstrContrib(Double benchInstrContrib) {
		this.benchInstrContrib = benchInstrContrib;
	}
	public Double getBenchInstrRelContrib() {
		return benchInstrRelContrib;
	}
	public void setBenchInstrRelContrib(Double benchInstrRelContrib) {
		this.benchInstrRelContrib = benchInstrRelContrib;
	}
	public Double getPortfInstrPerf() {
		return portfInstrPerf;
	}
	public void setPortfInstrPerf(Double portfInstrPerf) {
		this.portfInstrPerf = portfInstrPerf;
	}
	public Double getPortfInstrContrib() {
		return portfInstrContrib;
	}
	public void setPortfInstrContrib(Double portfInstrContrib) {
		this.portfInstrContrib = portfInstrContrib;
	}
	public Double getPortfInstrRelContrib() {
		return portfInstrRelContrib;
	}
	public void setPortfInstrRelContrib(Double portfInstrRelContrib) {
		this.portfInstrRelContrib = portfInstrRelContrib;
	}
	public Double getCurrencyEffect() {
		return currencyEffect;
	}
	public void setCurrencyEffect(Double value) {
		this.currencyEffect = value;
	}
	public Double getCurrencyEffectAbs() {
		return currencyEffectAbs;
	}
	public void setCurrencyEffectAbs(Double value) {
		this.currencyEffectAbs = value;
	}
	public Double getEndMarketValue() {
		return endMarketValue;
	}
	public void setEndMarketValue(Double value) {
		this.endMarketValue = value;
	}
	public Double getExcessReturn() {
		return excessReturn;
	}
	public void setExcessReturn(Double value) {
		this.excessReturn = value;
	}
	public Double getExcessReturnAbs() {
		return excessReturnAbs;
	}
	public void setExcessReturnAbs(Double value) {
		this.excessReturnAbs = value;
	}
	public Double getIncomeTransactions() {
		return incomeTransactions;
	}
	public void setIncomeTransactions(Double value) {
		this.incomeTransactions = value;
	}
	public Double getInteraction() {
		return interaction;
	}
	public void setInteraction(Double value) {
		this.interaction = value;
	}
	public Double getInteractionAbs() {
		return interactionAbs;
	}
	public void setInteractionAbs(Double value) {
		this.interactionAbs = value;
	}
	public Double getOtherTransactions() {
		return otherTransactions;
	}
	public void setOtherTransactions(Double value) {
		this.otherTransactions = value;
	}
	public Double getPortfContrib() {
		return portfContrib;
	}
	public void setPortfContrib(Double value) {
		this.portfContrib = value;
	}
	public Double getPortfPerf() {
		return portfPerf;
	}
	public void setPortfPerf(Double value) {
		this.portfPerf = value;
	}
	public Double getPortfRelContrib() {
		return portfRelContrib;
	}
	public void setPortfRelContrib(Double value) {
		this.portfRelContrib = value;
	}
	public Double getPortfRelWeighting() {
		return portfRelWeighting;
	}
	public void setPortfRelWeighting(Double value) {
		this.portfRelWeighting = value;
	}
	public Double getPortfWeighting() {
		return portfWeighting;
	}
	public void setPortfWeighting(Double value) {
		this.portfWeighting = value;
	}
	/**
	 * Reads and writes the field purchaseTransaction, which is singular, although the accessor
	 * name is plural.
	 */
	public Double getPurchaseTransactions() {
		return purchaseTransaction;
	}
	public void setPurchaseTransactions(Double value) {
		this.purchaseTransaction = value;
	}
	public Double getSellTransactions() {
		return sellTransactions;
	}
	public void setSellTransactions(Double value) {
		this.sellTransactions = value;
	}
	public Double getStockPicking() {
		return stockPicking;
	}
	public void setStockPicking(Double value) {
		this.stockPicking = value;
	}
	public Double getStockPickingAbs() {
		return stockPickingAbs;
	}
	public void setStockPickingAbs(Double value) {
		this.stockPickingAbs = value;
	}
	public Double getTransferTransactions() {
		return transferTransactions;
	}
	public void setTransferTransactions(Double value) {
		this.transferTransactions = value;
	}
	public Double getBenchModifiedDuration() {
		return benchModifiedDuration;
	}
	public void setBenchModifiedDuration(Double benchModifiedDuration) {
		this.benchModifiedDuration = benchModifiedDuration;
	}
	public Double getPortfModifiedDuration() {
		return portfModifiedDuration;
	}
	public void setPortfModifiedDuration(Double portfModifiedDuration) {
		this.portfModifiedDuration = portfModifiedDuration;
	}
	/**
	 * Returns the boxed Boolean, so null is possible. Testing the result directly in an if unboxes
	 * it and throws NullPointerException when it is null.
	 */
	public Boolean getIsElementary() {
		return isElementary;
	}
	public void setIsElementary(Boolean isElementary) {
		this.isElementary = isElementary;
	}
	/**
	 * Filled by of() from XTREM_CASE and passed through as stored, with no range check here.
	 */
	public Integer getXtremCase() {
		return xtremCase;
	}
	public void setXtremCase(Integer xtremCase) {
		this.xtremCase = xtremCase;
	}
	public Integer getAttribUserId() {
		return attribUserId;
	}
	public void setAttribUserId(Integer attribUserId) {
		this.attribUserId = attribUserId;
	}
	/**
	 * of() fills the four Hiera values (asset allocation, stock picking, interaction and currency
	 * effect) from the matching HIERA columns, and clone copies them like the other Doubles.
	 */
	public Double getAssetAllocationHiera() {
		return assetAllocationHiera;
	}
	public void setAssetAllocationHiera(Double value) {
		this.assetAllocationHiera = value;
	}
	public Double getStockPickingHiera() {
		return stockPickingHiera;
	}
	public void setStockPickingHiera(Double value) {
		this.stockPickingHiera = value;
	}
	public Double getInteractionHiera() {
		return interactionHiera;
	}
	public void setInteractionHiera(Double value) {
		this.interactionHiera = value;
	}
	public Double getCurrencyEffectHiera() {
		return currencyEffectHiera;
	}
	public void setCurrencyEffectHiera(Double value) {
		this.currencyEffectHiera = value;
	}
	/**
	 * Two rows are equal when all ten key fields match, with null matching only null. The effect
	 * values, id, calculDate, attribDate, portfolio and instrument are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact class is compared rather than using instanceof, so an instance of a subclass
		// is never equal to a plain AttrPerfEffects, even with the same keys.
		if (o == null || getClass() != o.getClass()) return false;
	
		AttrPerfEffects that = (AttrPerfEffects) o;
	
		// Each test follows the same pattern: when this side is null the other must be null too,
		// and otherwise equals() decides. For example, a null beginDate here against a set one
		// there returns false at once, while two nulls pass on to the next field. Date.equals
		// compares millisecond instants, so two Date objects for the same instant match.
		if (beginDate != null ? !beginDate.equals(that.beginDate) : that.beginDate != null) return false;
		if (benchId != null ? !benchId.equals(that.benchId) : that.benchId != null) return false;
		if (childPortfId != null ? !childPortfId.equals(that.childPortfId) : that.childPortfId != null) return false;
		if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) return false;
		if (frequencyId != null ? !frequencyId.equals(that.frequencyId) : that.frequencyId != null) return false;
		// This compares the instrId field directly, not getInstrId(), so the instrument reference
		// plays no part in equality.
		if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
		if (portfConfigId != null ? !portfConfigId.equals(that.portfConfigId) : that.portfConfigId != null) return false;
		if (portfId != null ? !portfId.equals(that.portfId) : that.portfId != null) return false;
		if (udSegmentId != null ? !udSegmentId.equals(that.udSegmentId) : that.udSegmentId != null) return false;
		// The last key returns its own test result instead of using another if, so reaching it
		// means every earlier key matched.
		return userDefinedGroupId != null ? userDefinedGroupId.equals(that.userDefinedGroupId) : that.userDefinedGroupId == null;
	
	}
	
	/**
	 * Combines the same ten fields that equals compares, so equal rows always produce equal
	 * hashes; the order differing from equals does not affect that. Each step multiplies the
	 * running result by 29 and adds the next field's hash, with null counting as 0, and int
	 * overflow wraps silently.
	 */
	@Override
	public int hashCode() {
		// Integer.hashCode is the value itself. With benchId 2 and frequencyId 3 the first two
		// steps give 2 and then 29*2+3 = 61, and if every later field is null each further step
		// only multiplies by 29.
		int result = benchId != null ? benchId.hashCode() : 0;
		result = 29 * result + (frequencyId != null ? frequencyId.hashCode() : 0);
		result = 29 * result + (portfId != null ? portfId.hashCode() : 0);
		result = 29 * result + (instrId != null ? instrId.hashCode() : 0);
		result = 29 * result + (userDefinedGroupId != null ? userDefinedGroupId.hashCode() : 0);
		result = 29 * result + (udSegmentId != null ? udSegmentId.hashCode() : 0);
		result = 29 * result + (beginDate != null ? beginDate.hashCode() : 0);
		result = 29 * result + (endDate != null ? endDate.hashCode() : 0);
		result = 29 * result + (childPortfId != null ? childPortfId.hashCode() : 0);
		result = 29 * result + (portfConfigId != null ? portfConfigId.hashCode() : 0);
		return result;
	}

	/**
	 * Prints only five values. getInstrument() is appended as an object, so the output shows the
	 * instrument's own toString, or the text null when none is linked. No dates or effect values
	 * appear.
	 */
	@Override
	public String toString() {
    	return new StringBuilder()
    	   .append("portfId = ").append(getPortfId())
    	   .append(" benchId = ").append(getBenchId())
    	   .append(" instrument = ").append(getInstrument())
    	   .append(" groupId = ").append(getUserDefinedGroupId())
    	   .append(" frequencyId = ").append(getFrequencyId()).toString();
	}
	 /**
	  * Filled from CHILD_PORTF_ID. Because it is a key, rows for different child portfolios stay
	  * distinct even when portfolio, benchmark and period match.
	  */
	 public Integer getChildPortfId()
	 {
	     return childPortfId;
	    }
	    public void setChildPortfId(Integer childPortfId)
	    {
	        this.childPortfId = childPortfId;
	    }
	    /**
	     * Key field filled from PORTF_CONFIG_ID.
	     */
	    public Integer getPortfConfigId()
	    {
	        return portfConfigId;
	    }
	    public void setPortfConfigId(Integer portfConfigId)
	    {
	        this.portfConfigId = portfConfigId;
	    }
	    /**
	     * Filled from BENCH_PERF_PUB and held apart from benchPerf, which has its own column.
	     */
	    public Double getBenchPerfPub()
	    {
	        return benchPerfPub;
	    }
	    public void setBenchPerfPub(Double benchPerfPub)
	    {
	        this.benchPerfPub = benchPerfPub;
	    }
		public Double getCurrencyXsAbs() {
			return currencyXsAbs;
		}
		public void setCurrencyXsAbs(Double currencyXsAbs) {
			this.currencyXsAbs = currencyXsAbs;
		}
		public Double getCurrencyExcessReturn() {
			return currencyExcessReturn;
		}
		public void setCurrencyExcessReturn(Double currencyExcessReturn) {
			this.currencyExcessReturn = currencyExcessReturn;
		}
	    /**
	     * Returns a primitive, so false covers both an explicit false and a flag that was never
	     * set.
	     */
	    public boolean getIsPtfFullPeriod() {
			return isPtfFullPeriod;
		}
		public void setIsPtfFullPeriod(boolean ptfFullPeriod) {
			this.isPtfFullPeriod = ptfFullPeriod;
		}
		public boolean getIsBmkFullPeriod() {
			return isBmkFullPeriod;
		}
		public void setIsBmkFullPeriod(boolean bmkFullPeriod) {
			this.isBmkFullPeriod = bmkFullPeriod;
		}
		/**
		 * Builds the copy with the no-argument constructor instead of super.clone(), so it throws
		 * no CloneNotSupportedException and always returns a plain AttrPerfEffects. A clone of a
		 * subclass instance is therefore not equal to its source, because equals compares exact
		 * classes.
		 */
		@Override
	    public Object clone()
	    {
	        // The new instance starts with isAggregated at 0 and both full-period flags false. The
	        // assignments below overwrite all three.
	        AttrPerfEffects clone = new AttrPerfEffects();
	        // The clone carries the same primary key as its source unless the caller changes it
	        // afterwards.
	        clone.id = cloneLong(this.id);
	        clone.benchId = cloneInteger(this.benchId);
	        clone.frequencyId = cloneInteger(this.frequencyId);
	        clone.attribUserId = cloneInteger(this.attribUserId);
	        // Integer is immutable, so sharing the reference behaves the same as copying the
	        // value.
	        clone.validationStatus = this.validationStatus;
	        // portfolio and instrument are shared with the original, not copied, so a change made
	        // through either object shows in both.
	        clone.portfolio = this.portfolio;
	        clone.instrument = this.instrument;
	        clone.atinsReleaseNumber = cloneInteger(this.atinsReleaseNumber);
	        clone.headStockId =cloneInteger(this.headStockId);
	        clone.isHeadStock =cloneBoolean(this.isHeadStock);
	        clone.xtremCase = cloneInteger(this.xtremCase);
	        clone.portfId = cloneInteger(this.portfId);
	        // Copying instrId along with the other key fields makes the clone equal to its source,
	        // with the same hash code.
	        clone.instrId = cloneInteger(this.instrId);
	        clone.userDefinedGroupId = cloneInteger(this.userDefinedGroupId);
	        clone.udSegmentId = cloneInteger(this.udSegmentId);
	        // Date is mutable, so each date gets a fresh instance. Without that, calling setTime
	        // on the copy's date would change the original.
	        clone.beginDate = cloneDate(this.beginDate);
	        clone.endDate = cloneDate(this.endDate);
	        clone.calculDate = cloneDate(this.calculDate);
	        clone.attribDate = cloneDate(this.attribDate);
	        clone.portfWeighting = cloneDouble(this.portfWeighting);
	        clone.portfPerf = cloneDouble(this.portfPerf);
	        clone.portfRelWeighting = cloneDouble(this.portfRelWeighting);
	        clone.portfContrib = cloneDouble(this.portfContrib);
	        clone.portfRelContrib = cloneDouble(this.portfRelContrib);
	        clone.portfInstrPerf = cloneDouble(this.portfInstrPerf);
	        clone.portfInstrContrib = cloneDouble(this.portfInstrContrib);
	        clone.portfInstrRelContrib = cloneDouble(this.portfInstrRelContrib);
	        clone.benchWeighting = cloneDouble(this.benchWeighting);
	        clone.benchPerf = cloneDouble(this.benchPerf);
	        clone.benchRelPerf = cloneDouble(this.benchRelPerf);
	        clone.benchContrib = cloneDouble(this.benchContrib);
	        clone.benchRelContrib = cloneDouble(this.benchRelContrib);
	        clone.benchRelWeighting = cloneDouble(this.benchRelWeighting);
	        clone.benchInstrPerf = cloneDouble(this.benchInstrPerf);
	        clone.benchInstrContrib = cloneDouble(this.benchInstrContrib);
	        clone.benchInstrRelContrib = cloneDouble(this.benchInstrRelContrib);
	        clone.assetAllocation = cloneDouble(this.assetAllocation);
	        clone.stockPicking = cloneDouble(this.stockPicking);
	        clone.interaction = cloneDouble(this.interaction);
	        clone.currencyEffect = cloneDouble(this.currencyEffect);
	        clone.excessReturn = cloneDouble(this.excessReturn);
	        clone.beginMarketValue = cloneDouble(this.beginMarketValue);
	        clone.endMarketValue = cloneDouble(this.endMarketValue);
	        clone.purchaseTransaction = cloneDouble(this.purchaseTransaction);
	        clone.sellTransactions = cloneDouble(this.sellTransactions);
	        clone.incomeTransactions = cloneDouble(this.incomeTransactions);
	        clone.transferTransactions = cloneDouble(this.transferTransactions);
	        clone.otherTransactions = cloneDouble(this.otherTransactions);
	        clone.averageBeginMarketValue = cloneDouble(this.averageBeginMarketValue);
	        clone.assetAllocationAbs = cloneDouble(this.assetAllocationAbs);
	        clone.stockPickingAbs = cloneDouble(this.stockPickingAbs);
	        clone.interactionAbs = cloneDouble(this.interactionAbs);
	        clone.currencyEffectAbs = cloneDouble(this.currencyEffectAbs);
	        clone.excessReturnAbs = cloneDouble(this.excessReturnAbs);
	        clone.benchWeightSegment = cloneDouble(this.benchWeightSegment);
	        clone.avgBeginMarketValue = cloneDouble(this.avgBeginMarketValue);
	        clone.isElementary =cloneBoolean(this.isElementary);
	        clone.childPortfId = cloneInteger(this.childPortfId);
	        clone.portfConfigId = cloneInteger(this.portfConfigId);
	        clone.benchPerfPub = cloneDouble(this.benchPerfPub);
	        clone.benchModifiedDuration = cloneDouble(this.benchModifiedDuration);
	        clone.portfModifiedDuration = cloneDouble(this.portfModifiedDuration);
	        clone.assetAllocationHiera = cloneDouble(this.assetAllocationHiera);
	        clone.stockPickingHiera = cloneDouble(this.stockPickingHiera);
	        clone.interactionHiera = cloneDouble(this.interactionHiera);
	        clone.currencyEffectHiera = cloneDouble(this.currencyEffectHiera); 
	        // These are primitives, so plain assignment already copies the value.
	        clone.isBmkFullPeriod = this.isBmkFullPeriod;
	        clone.isPtfFullPeriod = this.isPtfFullPeriod;
	        clone.portfPerfCurrency=cloneDouble(this.portfPerfCurrency);
	        clone.benchPerfCurrency=cloneDouble(this.benchPerfCurrency);
	        clone.portfPerfBuyHold=cloneDouble(this.portfPerfBuyHold);
	        clone.portfPerfBuyHoldInstr=cloneDouble(this.portfPerfBuyHoldInstr);
	        // Copies the current value, which may be null for a row built by of(), so the
	        // constructor's 0 does not survive here.
	        clone.isAggregated=cloneInteger(this.isAggregated);
	        clone.currencyXsAbs = cloneDouble(this.currencyXsAbs);
	        clone.currencyExcessReturn = cloneDouble(this.currencyExcessReturn);
	        clone.fifRelResidualEffect = cloneDouble(this.fifRelResidualEffect);
	        clone.pureCurrencyEffectAbs = cloneDouble(this.pureCurrencyEffectAbs);
	        clone.assetAllocationInstrAbs = cloneDouble(this.assetAllocationInstrAbs);
	        clone.assetAllocationInstr = cloneDouble(this.assetAllocationInstr);
	        clone.stockPickingInstrAbs = cloneDouble(this.stockPickingInstrAbs);
	        clone.excessReturnInstrAbs = cloneDouble(this.excessReturnInstrAbs);
	        clone.benchValoEffectInstrAbs = cloneDouble(this.benchValoEffectInstrAbs);
	        clone.benchValoEffectInstr = cloneDouble(this.benchValoEffectInstr);
	        clone.decomposedBenchInstrPerf = cloneDouble(this.decomposedBenchInstrPerf);
	        clone.decomposedBenchPerf = cloneDouble(this.decomposedBenchPerf);
	        clone.stockPickingInstr = cloneDouble(this.stockPickingInstr);
	        clone.excessReturnInstr = cloneDouble(this.excessReturnInstr);
	        clone.pureCurrencyEffect = cloneDouble(this.pureCurrencyEffect);
	        clone.decompBenchInstrPerfRel = cloneDouble(this.decompBenchInstrPerfRel);
	        clone.decomposedBenchPerfRel = cloneDouble(this.decomposedBenchPerfRel);
	        clone.fifResidualInstr = cloneDouble(this.fifResidualInstr);
	        clone.fifResidualInstrAbs = cloneDouble(this.fifResidualInstrAbs);
	        clone.benchValoEffect = cloneDouble(this.benchValoEffect);
	        clone.benchValoEffectAbs = cloneDouble(this.benchValoEffectAbs);
	        clone.fifResidualEffectAbs = cloneDouble(this.fifResidualEffectAbs);
	        // A field added to the class needs a matching assignment above, or the copy keeps that
	        // field's default.
	        return clone;
	           }
	    /**
	     * Null stays null. Otherwise the value is unboxed and reboxed. Autoboxing goes through
	     * Integer.valueOf, so small values may come back as the same cached instance; that is
	     * harmless because Integer is immutable.
	     */
	    private Integer cloneInteger(Integer original)
	    	{
	        Integer value = null;

	        if (original != null)
	        	{
	            value = original.intValue();
	        	}
	        return value;
	  	}
	    /**
	     * Follows the same pattern as cloneInteger for the id. Null stays null, and otherwise the
	     * long value is reboxed through Long.valueOf.
	     */
	    private  Long cloneLong(Long original)
    	{
	        Long value = null;

	        if (original != null)
	        	{
	            value = original.longValue();
	        	}
	        return value;
	  	}
	    /**
	     * Null stays null. Otherwise the result is always one of the two canonical constants,
	     * Boolean.TRUE or Boolean.FALSE.
	     */
	    private Boolean cloneBoolean(Boolean original)
	    	{
	        Boolean value = null;

	        if (original != null)
	        	{
	            value = original.booleanValue() ? Boolean.TRUE:Boolean.FALSE;
	        	}
	        return value;
	  	}
	    /**
	     * Null stays null. Otherwise the value is reboxed; Double is immutable, so the copy is
	     * only a new wrapper holding an equal value.
	     */
	    private  Double cloneDouble(Double original)
    	{
	        Double value = null;

	        if (original != null)
	        	{
	            value = original.doubleValue();
	        	}
	        return value;
	  	}


	    /**
	     * Null stays null. Otherwise a new Date is created holding the same millisecond instant.
	     * That gives the copy its own mutable object.
	     */
	    private  Date cloneDate(Date original)
 	   	{
	        Date value = null;

	        if (original != null)
	        	{
	            value = new Date(original.getTime());
	        	}
	        return value;
	  	   }
	    public Double getPortfPerfCurrency() {
			return portfPerfCurrency;
		}
	    public void setPortfPerfCurrency(Double portfPerfCurrency) {
			this.portfPerfCurrency = portfPerfCurrency;
		}
		/**
		 * portfPerfBuyHold and portfPerfBuyHoldInstr are filled by of() from PORTF_PERF_BUY_HOLD
		 * and PORTF_PERF_BUY_HOLD_INSTR. Nothing here relates them to portfPerf.
		 */
		public Double getPortfPerfBuyHoldInstr() {
			return portfPerfBuyHoldInstr;
		}
		public void setPortfPerfBuyHoldInstr(Double portfPerfBuyHoldInstr) {
			this.portfPerfBuyHoldInstr = portfPerfBuyHoldInstr;
		}
		public Double getPortfPerfBuyHold() {
			return portfPerfBuyHold;
		}
		public void setPortfPerfBuyHold(Double portfPerfBuyHold) {
			this.portfPerfBuyHold = portfPerfBuyHold;
		}
		public Double getBenchPerfCurrency() {
			return benchPerfCurrency;
		}
		public void setBenchPerfCurrency(Double benchPerfCurrency) {
			this.benchPerfCurrency = benchPerfCurrency;
		}

	    public Boolean getIsHeadStock() {
			return isHeadStock;
		}
	    public void setIsHeadStock(Boolean headStock) {
			isHeadStock = headStock;
		}
		public Integer getHeadStockId() {
			return headStockId;
		}
		public void setHeadStockId(Integer headStockId) {
			this.headStockId = headStockId;
		}
		/**
		 * Returns null for a row built by of() when IS_AGGREGATED is null, while a row from the
		 * constructor alone returns 0. Comparing the result with an int literal unboxes it and
		 * throws NullPointerException in the null case.
		 */
		public Integer getIsAggregated() {
			return isAggregated;
		}
		/**
		 * Accepts null, which clone() then copies as null.
		 */
		public void setIsAggregated(Integer aggregated) {
			isAggregated = aggregated;
		}
		/**
		 * Each one-line accessor below reads or writes one field that of() fills from the column
		 * with the matching name and clone() copies through cloneDouble.
		 */
		public Double getFifResidualEffectAbs() { return fifResidualEffectAbs; }
		
		public void setFifResidualEffectAbs(Double fifResidualEffectAbs) {this.fifResidualEffectAbs=fifResidualEffectAbs;}
		
		public Double getBenchValoEffectAbs() { return benchValoEffectAbs; }
		
		public void setBenchValoEffectAbs(Double benchValoEffectAbs) { this.benchValoEffectAbs=benchValoEffectAbs; }
		
		public Double getBenchValoEffect() { return benchValoEffect;	}
		
		public void setBenchValoEffect(Double benchValoEffect) { this.benchValoEffect=benchValoEffect; }
		
		public Double getFifResidualInstrAbs() { return fifResidualInstrAbs; }
		
		public void setFifResidualInstrAbs(Double fifResidualInstrAbs) { this.fifResidualInstrAbs=fifResidualInstrAbs; }
		
		public Double getFifResidualInstr()	{ return fifResidualInstr; }
		
		public void setFifResidualInstr(Double fifResidualInstr) {this.fifResidualInstr=fifResidualInstr; }
		
		public Double getDecomposedBenchPerfRel()	{ return decomposedBenchPerfRel; }
		
		public void setDecomposedBenchPerfRel(Double decomposedBenchPerfRel) {	this.decomposedBenchPerfRel=decomposedBenchPerfRel;	}
		
		/**
		 * Its field is filled from DECOMPOSED_BENCH_INSTR_PERF_REL, whose name is spelled out in
		 * full, unlike the property's.
		 */
		public Double getDecompBenchInstrPerfRel() { return decompBenchInstrPerfRel; }
		
		public void setDecompBenchInstrPerfRel(Double decompBenchInstrPerfRel) { this.decompBenchInstrPerfRel=decompBenchInstrPerfRel; }
		
		public Double getPureCurrencyEffect() {	return pureCurrencyEffect; }
		
		public void setPureCurrencyEffect(Double pureCurrencyEffect) { this.pureCurrencyEffect=pureCurrencyEffect; }
		
		public Double getExcessReturnInstr() {	return excessReturnInstr; }
		
		public void setExcessReturnInstr(Double excessReturnInstr) { this.excessReturnInstr=excessReturnInstr;	}
		
		public Double getStockPickingInstr() { return stockPickingInstr; }
		
		public void setStockPickingInstr(Double stockPickingInstr) { this.stockPickingInstr=stockPickingInstr; }
		
		public Double getDecomposedBenchPerf() { return decomposedBenchPerf; }
		
		public void setDecomposedBenchPerf(Double decomposedBenchPerf) { this.decomposedBenchPerf=decomposedBenchPerf;	}
		
		public Double getDecomposedBenchInstrPerf()	{ return decomposedBenchInstrPerf; }
		
		public void setDecomposedBenchInstrPerf(Double decomposedBenchInstrPerf) {	this.decomposedBenchInstrPerf=decomposedBenchInstrPerf;	}
		
		public Double getBenchValoEffectInstr()	{ return benchValoEffectInstr; }
		
		public void setBenchValoEffectInstr(Double benchValoEffectInstr) {	this.benchValoEffectInstr=benchValoEffectInstr;	}
		
		public Double getBenchValoEffectInstrAbs() { return benchValoEffectInstrAbs; }
		
		public void setBenchValoEffectInstrAbs(Double benchValoEffectInstrAbs) { this.benchValoEffectInstrAbs=benchValoEffectInstrAbs;	}
		
		public Double getExcessReturnInstrAbs()	{ return excessReturnInstrAbs; }
		
		public void setExcessReturnInstrAbs(Double excessReturnInstrAbs) {	this.excessReturnInstrAbs=excessReturnInstrAbs;	}
		
		public Double getStockPickingInstrAbs()	{ return stockPickingInstrAbs;	}
		
		public void setStockPickingInstrAbs(Double stockPickingInstrAbs) {	this.stockPickingInstrAbs=stockPickingInstrAbs;	}
		
		public Double getAssetAllocationInstrAbs() { return assetAllocationInstrAbs; }

		public void setAssetAllocationInstrAbs(Double assetAllocationInstrAbs) {	this.assetAllocationInstrAbs=assetAllocationInstrAbs;	}
		
		public Double getAssetAllocationInstr()	{ return assetAllocationInstr; }
		
		public void setAssetAllocationInstr(Double assetAllocationInstr) {	this.assetAllocationInstr=assetAllocationInstr;	}
		
		public Double getPureCurrencyEffectAbs() { return pureCurrencyEffectAbs; }
		
		public void setPureCurrencyEffectAbs(Double pureCurrencyEffectAbs) {	this.pureCurrencyEffectAbs=pureCurrencyEffectAbs;}
		
		public Double getFifRelResidualEffect()	{ return fifRelResidualEffect; }
		
		public void setFifRelResidualEffect(Double fifRelResidualEffect) {	this.fifRelResidualEffect=fifRelResidualEffect;	}

		/**
		 * Builds a row from one ManagedObject. mo and idToInstrRef must not be null, because
		 * methods are called on both; portfolio may be null. Each value is cast to the setter's
		 * type, so a column that returns another type, such as an Integer for ID, throws
		 * ClassCastException. A null column simply leaves the property null.
		 */
		@NotNull
  public static AttrPerfEffects of(ManagedObject mo, Map<Integer, ATTRInstrRef> idToInstrRef, Portfolio portfolio) {
    // The instrument is resolved through the caller's map, keyed by the row's INSTRUMENT_ID. If
    // the key is missing or null, the map gives no entry, so instrument stays null and
    // getInstrId() returns null.
    ATTRInstrRef attrInstrRef = idToInstrRef.get(mo.get((Field) AttrPerfEffectsType.INSTRUMENT_ID));
    AttrPerfEffects aOfInstr = new AttrPerfEffects();
    // ID must come back as a Long to match the id field; the cast fails for any other numeric
    // wrapper.
    aOfInstr.setId((Long) mo.get((Field) AttrPerfEffectsType.ID));
    aOfInstr.setInstrument(attrInstrRef);
    // Read again from INSTRUMENT_ID and assigned directly, because instrId has no setter. It holds
    // the column value even when the map lookup found nothing, so instrId and getInstrId() can
    // differ.
    aOfInstr.instrId = (Integer) mo.get((Field) AttrPerfEffectsType.INSTRUMENT_ID);
    // The caller's Portfolio is stored by reference, so every row built with the same argument
    // shares one Portfolio object.
    aOfInstr.setPortfolio(portfolio);
    aOfInstr.setAtinsReleaseNumber((Integer) mo.get((Field) AttrPerfEffectsType.ATINS_RELEASE_NUMBER));
    aOfInstr.setBenchId((Integer) mo.get((Field) AttrPerfEffectsType.BENCH_ID));
    // setBeginDate and setEndDate keep the exact objects that mo.get returns, and no copy is made
    // here.
    aOfInstr.setBeginDate((Date) mo.get((Field) AttrPerfEffectsType.BEGIN_DATE));
    aOfInstr.setEndDate((Date) mo.get((Field) AttrPerfEffectsType.END_DATE));
    aOfInstr.setCalculDate((Date) mo.get((Field) AttrPerfEffectsType.CALCUL_DATE));
    aOfInstr.setFrequencyId((Integer) mo.get((Field) AttrPerfEffectsType.FREQUENCY_ID));
    aOfInstr.setUserDefinedGroupId((Integer) mo.get((Field) AttrPerfEffectsType.USER_DEFINED_GROUP_ID));

    // The VALIDATION_STATUS_ID column feeds validationStatus, so the column name and the property
    // name differ here.
    aOfInstr.setValidationStatus((Integer) mo.get((Field) AttrPerfEffectsType.VALIDATION_STATUS_ID));
    aOfInstr.setUdSegmentId((Integer) mo.get((Field) AttrPerfEffectsType.UD_SEGMENT_ID));
    aOfInstr.setPortfId((Integer) mo.get((Field) AttrPerfEffectsType.PORTFOLIO_ID));

    aOfInstr.setAssetAllocation((Double) mo.get((Field) AttrPerfEffectsType.ASSET_ALLOCATION));
    aOfInstr.setAssetAllocationAbs((Double) mo.get((Field) AttrPerfEffectsType.ASSET_ALLOCATION_ABS));
    aOfInstr.setAttribDate((Date) mo.get((Field) AttrPerfEffectsType.ATTRIB_DATE));
    aOfInstr.setAvgBeginMarketValue((Double) mo.get((Field) AttrPerfEffectsType.AVG_BEGIN_MARKET_VALUE));
    aOfInstr.setBeginMarketValue((Double) mo.get((Field) AttrPerfEffectsType.BEGIN_MARKET_VALUE));
    aOfInstr.setBenchContrib((Double) mo.get((Field) AttrPerfEffectsType.BENCH_CONTRIB));
    aOfInstr.setBenchPerf((Double) mo.get((Field) AttrPerfEffectsType.BENCH_PERF));
    aOfInstr.setBenchRelContrib((Double) mo.get((Field) AttrPerfEffectsType.BENCH_REL_CONTRIB));
    aOfInstr.setBenchRelWeighting((Double) mo.get((Field) AttrPerfEffectsType.BENCH_REL_WEIGHTING));
    aOfInstr.setBenchWeighting((Double) mo.get((Field) AttrPerfEffectsType.BENCH_WEIGHTING));
    aOfInstr.setBenchInstrPerf((Double) mo.get((Field) AttrPerfEffectsType.BENCH_INSTR_PERF));
    aOfInstr.setBenchInstrContrib((Double) mo.get((Field) AttrPerfEffectsType.BENCH_INSTR_CONTRIB));
    aOfInstr.setBenchInstrRelContrib((Double) mo.get((Field) AttrPerfEffectsType.BENCH_INSTR_REL_CONTRIB));
    aOfInstr.setPortfInstrPerf((Double) mo.get((Field) AttrPerfEffectsType.PORTF_INSTR_PERF));
    aOfInstr.setPortfInstrContrib((Double) mo.get((Field) AttrPerfEffectsType.PORTF_INSTR_CONTRIB));
    aOfInstr.setPortfInstrRelContrib((Double) mo.get((Field) AttrPerfEffectsType.PORTF_INSTR_REL_CONTRIB));
    aOfInstr.setCurrencyEffect((Double) mo.get((Field) AttrPerfEffectsType.CURRENCY_EFFECT));
    aOfInstr.setCurrencyEffectAbs((Double) mo.get((Field) AttrPerfEffectsType.CURRENCY_EFFECT_ABS));
    aOfInstr.setEndMarketValue((Double) mo.get((Field) AttrPerfEffectsType.END_MARKET_VALUE));
    aOfInstr.setExcessReturn((Double) mo.get((Field) AttrPerfEffectsType.EXCESS_RETURN));
    aOfInstr.setExcessReturnAbs((Double) mo.get((Field) AttrPerfEffectsType.EXCESS_RETURN_ABS));
    aOfInstr.setIncomeTransactions((Double) mo.get((Field) AttrPerfEffectsType.INCOME_TRANSACTIONS));
    aOfInstr.setInteraction((Double) mo.get((Field) AttrPerfEffectsType.INTERACTION));
    aOfInstr.setInteractionAbs((Double) mo.get((Field) AttrPerfEffectsType.INTERACTION_ABS));
    aOfInstr.setOtherTransactions((Double) mo.get((Field) AttrPerfEffectsType.OTHER_TRANSACTIONS));
    aOfInstr.setPortfContrib((Double) mo.get((Field) AttrPerfEffectsType.PORTF_CONTRIB));
    aOfInstr.setPortfPerf((Double) mo.get((Field) AttrPerfEffectsType.PORTF_PERF));
    aOfInstr.setPortfRelContrib((Double) mo.get((Field) AttrPerfEffectsType.PORTF_REL_CONTRIB));
    aOfInstr.setPortfRelWeighting((Double) mo.get((Field) AttrPerfEffectsType.PORTF_REL_WEIGHTING));
    aOfInstr.setPortfWeighting((Double) mo.get((Field) AttrPerfEffectsType.PORTF_WEIGHTING));
    aOfInstr.setPurchaseTransactions((Double) mo.get((Field) AttrPerfEffectsType.PURCHASE_TRANSACTIONS));
    aOfInstr.setSellTransactions((Double) mo.get((Field) AttrPerfEffectsType.SELL_TRANSACTIONS));
    aOfInstr.setStockPicking((Double) mo.get((Field) AttrPerfEffectsType.STOCK_PICKING));
    aOfInstr.setStockPickingAbs((Double) mo.get((Field) AttrPerfEffectsType.STOCK_PICKING_ABS));
    aOfInstr.setTransferTransactions((Double) mo.get((Field) AttrPerfEffectsType.TRANSFER_TRANSACTIONS));
    aOfInstr.setBenchModifiedDuration((Double) mo.get((Field) AttrPerfEffectsType.BENCH_MODIFIED_DURATION));
    aOfInstr.setPortfModifiedDuration((Double) mo.get((Field) AttrPerfEffectsType.PORTF_MODIFIED_DURATION));
    // The Boolean cast keeps null, so isElementary is null whenever the column is.
    aOfInstr.setIsElementary((Boolean) mo.get((Field) AttrPerfEffectsType.IS_ELEMENTARY));
    aOfInstr.setXtremCase((Integer) mo.get((Field) AttrPerfEffectsType.XTREM_CASE));
    aOfInstr.setAttribUserId((Integer) mo.get((Field) AttrPerfEffectsType.ATTRIB_USER_ID));
    aOfInstr.setAssetAllocationHiera((Double) mo.get((Field) AttrPerfEffectsType.ASSET_ALLOCATION_HIERA));
    aOfInstr.setStockPickingHiera((Double) mo.get((Field) AttrPerfEffectsType.STOCK_PICKING_HIERA));
    aOfInstr.setInteractionHiera((Double) mo.get((Field) AttrPerfEffectsType.INTERACTION_HIERA));
    aOfInstr.setCurrencyEffectHiera((Double) mo.get((Field) AttrPerfEffectsType.CURRENCY_EFFECT_HIERA));
    // These two key fields, together with the others, decide whether rows built here compare
    // equal.
    aOfInstr.setChildPortfId((Integer) mo.get((Field) AttrPerfEffectsType.CHILD_PORTF_ID));
    aOfInstr.setPortfConfigId((Integer) mo.get((Field) AttrPerfEffectsType.PORTF_CONFIG_ID));
    aOfInstr.setBenchPerfPub((Double) mo.get((Field) AttrPerfEffectsType.BENCH_PERF_PUB));
    // The CURRENCY_EXCESS_RETURN_ABS column feeds the currencyXsAbs property.
    aOfInstr.setCurrencyXsAbs((Double) mo.get((Field) AttrPerfEffectsType.CURRENCY_EXCESS_RETURN_ABS));
    aOfInstr.setCurrencyExcessReturn((Double) mo.get((Field) AttrPerfEffectsType.CURRENCY_EXCESS_RETURN));
    aOfInstr.setPortfPerfCurrency((Double) mo.get((Field) AttrPerfEffectsType.PORTF_PERF_CURRENCY));
    aOfInstr.setPortfPerfBuyHoldInstr((Double) mo.get((Field) AttrPerfEffectsType.PORTF_PERF_BUY_HOLD_INSTR));
    aOfInstr.setPortfPerfBuyHold((Double) mo.get((Field) AttrPerfEffectsType.PORTF_PERF_BUY_HOLD));
    aOfInstr.setBenchPerfCurrency((Double) mo.get((Field) AttrPerfEffectsType.BENCH_PERF_CURRENCY));
    aOfInstr.setIsHeadStock((Boolean) mo.get((Field) AttrPerfEffectsType.IS_HEAD_STOCK));
    aOfInstr.setHeadStockId((Integer) mo.get((Field) AttrPerfEffectsType.HEAD_STOCK_ID));
    // This overwrites the default of 0 with whatever the column holds, including null.
    aOfInstr.setIsAggregated((Integer) mo.get((Field) AttrPerfEffectsType.IS_AGGREGATED));
    aOfInstr.setFifResidualEffectAbs((Double) mo.get((Field) AttrPerfEffectsType.FIF_RESIDUAL_EFFECT_ABS));
    aOfInstr.setBenchValoEffectAbs((Double) mo.get((Field) AttrPerfEffectsType.BENCH_VALO_EFFECT_ABS));
    aOfInstr.setBenchValoEffect((Double) mo.get((Field) AttrPerfEffectsType.BENCH_VALO_EFFECT));
    aOfInstr.setFifResidualInstrAbs((Double) mo.get((Field) AttrPerfEffectsType.FIF_RESIDUAL_INSTR_ABS));
    aOfInstr.setFifResidualInstr((Double) mo.get((Field) AttrPerfEffectsType.FIF_RESIDUAL_INSTR));
    aOfInstr.setDecomposedBenchPerfRel((Double) mo.get((Field) AttrPerfEffectsType.DECOMPOSED_BENCH_PERF_REL));
    aOfInstr.setDecompBenchInstrPerfRel((Double) mo.get((Field) AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF_REL));
    aOfInstr.setPureCurrencyEffect((Double) mo.get((Field) AttrPerfEffectsType.PURE_CURRENCY_EFFECT));
    aOfInstr.setExcessReturnInstr((Double) mo.get((Field) AttrPerfEffectsType.EXCESS_RETURN_INSTR));
    aOfInstr.setStockPickingInstr((Double) mo.get((Field) AttrPerfEffectsType.STOCK_PICKING_INSTR));
    aOfInstr.setDecomposedBenchPerf((Double) mo.get((Field) AttrPerfEffectsType.DECOMPOSED_BENCH_PERF));
    aOfInstr.setDecomposedBenchInstrPerf((Double) mo.get((Field) AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF));
    aOfInstr.setBenchValoEffectInstr((Double) mo.get((Field) AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR));
    aOfInstr.setBenchValoEffectInstrAbs((Double) mo.get((Field) AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR_ABS));
    aOfInstr.setExcessReturnInstrAbs((Double) mo.get((Field) AttrPerfEffectsType.EXCESS_RETURN_INSTR_ABS));
    aOfInstr.setStockPickingInstrAbs((Double) mo.get((Field) AttrPerfEffectsType.STOCK_PICKING_INSTR_ABS));
    aOfInstr.setAssetAllocationInstrAbs((Double) mo.get((Field) AttrPerfEffectsType.ASSET_ALLOCATION_INSTR_ABS));
    aOfInstr.setAssetAllocationInstr((Double) mo.get((Field) AttrPerfEffectsType.ASSET_ALLOCATION_INSTR));
    aOfInstr.setPureCurrencyEffectAbs((Double) mo.get((Field) AttrPerfEffectsType.PURE_CURRENCY_EFFECT_ABS));
    aOfInstr.setFifRelResidualEffect((Double) mo.get((Field) AttrPerfEffectsType.FIF_REL_RESIDUAL_EFFECT));
    // The returned row is never null, in line with @NotNull, and all its key fields come from mo.
    return aOfInstr;
  }

  /**
   * Creates a Portfolio with the no-argument constructor and passes the given id to setId, a null
   * id included; nothing else is set here.
   */
  @NotNull
  private static Portfolio portfolio(Integer portfolioId) {
    Portfolio ptf = new Portfolio();
    ptf.setId(portfolioId);
    return ptf;
  }
}
