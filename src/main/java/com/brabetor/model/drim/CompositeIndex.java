/*
 * Models one composite index record as a bean whose accessors each read or write a single
 * CompositeIndexType field through one HibernateMoWrapper. An instance starts either with an empty
 * wrapper or seeded from an existing ManagedObject's cloned builder, and getMo hands the wrapped
 * object back out. Most properties go through getField and setField with the constant cast to
 * Field. Six Integer flags use the wrapper's converted-boolean accessors instead. Ordering,
 * equality and hashing all depend on the id field alone, and the class-wide sentinel is filled in
 * once when the class loads, before any caller can see it.
 */
package com.brabetor.model.drim;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Row object for one composite index; every property lives in a HibernateMoWrapper built on
 * CompositeIndexType, so this class holds no field values of its own.
 */
public class CompositeIndex implements Comparable, Serializable
{
	/**
	 * Being final, this is assigned exactly once in each constructor and never swapped afterwards.
	 * No accessor checks it for null, and every getter and setter in the class delegates to this
	 * one wrapper.
	 */
	private final HibernateMoWrapper compositeIndexMoWrapper;
	/**
	 * Shared sentinel instance with id -1 and name and code "-". It is one mutable object for the
	 * whole JVM, so calling a setter on it changes it for every caller.
	 */
	public static final CompositeIndex NULL_COMPOSITE_INDEX = new CompositeIndex();
	/**
	 * This runs after the field initializer above because static members initialize in source
	 * order. If the block is moved above the field, it will see a null instance.
	 */
	static
	{
		// Because equals and hashCode use only the id, any other instance whose id is set to -1
		// equals the sentinel and hashes to the same value, Integer.valueOf(-1).hashCode() being
		// -1.
		NULL_COMPOSITE_INDEX.setId(-1);
		NULL_COMPOSITE_INDEX.setIndexName("-");
		NULL_COMPOSITE_INDEX.setIndexCode("-");
	}
	
	/**
	 * The sentinel is built through this path, so its wrapper starts empty before the static block
	 * writes its id, name and code.
	 */
	public CompositeIndex()
	{
		compositeIndexMoWrapper = new HibernateMoWrapper(CompositeIndexType.INSTANCE);
	}

	/**
	 * Starts from the builder returned by compositeIndexMo.cloneBuilder(). Later setters write
	 * into that builder, not through the passed object.
	 */
	public CompositeIndex(ManagedObject compositeIndexMo)
	{
		// The metamodel type must match the one used by the no-arg constructor so that both paths
		// expose the same fields.
		compositeIndexMoWrapper = new HibernateMoWrapper(CompositeIndexType.INSTANCE); 
		// A null compositeIndexMo throws NullPointerException here when cloneBuilder is called,
		// after the wrapper has already been created but before any builder is installed.
		compositeIndexMoWrapper.setMoBuilder(compositeIndexMo.cloneBuilder());
	  }

	/**
	 * Paired with the ManagedObject constructor, new CompositeIndex(x.getMo()) builds a second
	 * instance from a cloned builder, so that instance has its own wrapper and its setters do not
	 * reach x's wrapper.
	 */
	public ManagedObject getMo()
	{
		return compositeIndexMoWrapper.getMo();
	}

	/**
	 * This value drives equals, hashCode and compareTo. The sentinel uses -1.
	 */
	public Integer getId()
	{
		// getField's result is assigned to Integer, String, Date or Double across this class
		// without an explicit cast, so its type is inferred at each call. A stored value of
		// another type fails with ClassCastException in the accessor that returns it.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.ID);
	}

	/**
	 * Changing the id changes equality and the hash, so avoid doing it while the object sits in a
	 * hash-based collection.
	 */
	public void setId(Integer id)
	{
		 // Setting null here makes equals fall back to reference identity and hashCode to the
		 // identity hash, so a null id is not a neutral value for collections.
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.ID,id);
	}

	public String getIndexName()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_NAME);
	}

	/**
	 * toString returns this value, so it is also what lists and logs display. Setting it on the
	 * sentinel changes the "-" shown for every user of that shared instance.
	 */
	public void setIndexName(String indexName)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_NAME, indexName);
	}

	public String getIndexCode()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_CODE);
	}

	public void setIndexCode(String indexCode)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_CODE,indexCode);
	}

	public Integer getCurrencyId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CURRENCY_ID);
	}

	public void setCurrencyId(Integer currencyId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CURRENCY_ID,currencyId);
	}

	/**
	 * Maps to PRODUCER_ID even though the accessor drops the Id suffix.
	 */
	public Integer getProducer()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.PRODUCER_ID);
	}

	public void setProducer(Integer producer)
	{
		 // Takes a raw Integer for PRODUCER_ID. The class offers no object-typed producer
		 // accessor, so resolving the number is left to callers.
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.PRODUCER_ID,producer);
	}

	public Integer getIndexClassId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_CLASS_ID);
	}

	public Integer getIndexTypeId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_TYPE_ID);
	}

	public void setIndexClassId(Integer indexClassId)
	{
		 // The class and type setters follow both getters rather than sitting next to them. Each
		 // setter writes its own constant, INDEX_CLASS_ID here and INDEX_TYPE_ID below.
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_CLASS_ID,indexClassId);
	}

	public void setIndexTypeId(Integer indexTypeId)
	{
		compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_TYPE_ID,indexTypeId);
	}

	public Date getCloseDate()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CLOSE_DATE);
	}

	public void setCloseDate(Date closeDate)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CLOSE_DATE,closeDate);
	}

	/**
	 * The property name differs from the metamodel field. This reads and writes CE_METHOD_TYPE_ID.
	 */
	public Integer getCompoType()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CE_METHOD_TYPE_ID);
	}

	public void setCompoType(Integer compoType)
	{
		 // Whatever Integer is passed lands in CE_METHOD_TYPE_ID. Nothing in this class checks it
		 // against any list of allowed values.
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CE_METHOD_TYPE_ID,compoType);
	}

	public Integer getIdxFilteredMethodTypeId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID);
	}

	public void setIdxFilteredMethodTypeId(Integer idxFilteredMethodTypeId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID,idxFilteredMethodTypeId);
	}

	public Date getCreationDate()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CREATION_DATE);
	}

	public void setCreationDate(Date creationDate)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CREATION_DATE,creationDate);
	}

	public Date getInceptionDate()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INCEPTION_DATE);
	}

	public void setInceptionDate(Date inceptionDate)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INCEPTION_DATE, inceptionDate);
	}

	public Date getFirstCompoDate()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FIRST_COMPO_DATE);
	}

	public void setFirstCompoDate(Date firstCompoDate)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FIRST_COMPO_DATE, firstCompoDate);
	}

	public Date getFirstPriceDate()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FIRST_PRICE_DATE);
	}

	public void setFirstPriceDate(Date firstPriceDate)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FIRST_PRICE_DATE, firstPriceDate);
	}

	public Integer getFlowMethod()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FLOW_METHOD);
	}

	public void setFlowMethod(Integer flowMethod)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FLOW_METHOD,flowMethod);
	}

	/**
	 * Maps to FREQUENCY_ID.
	 */
	public Integer getFrequency()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREQUENCY_ID);
	}

	public void setFrequency(Integer frequency)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREQUENCY_ID,frequency);
	}

	public Integer getCalcSettingId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CALC_SETTING_ID);
	}

	public void setCalcSettingId(Integer calcSettingId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CALC_SETTING_ID,calcSettingId);
	}

	/**
	 * Goes through the wrapper's converted-boolean accessor instead of getField, so the Integer
	 * seen here is a conversion of the stored flag. The other Integer flags below (hedge
	 * reconcile, price provided, recompute level, copy compo, copy level) follow the same path,
	 * and their setters must pass values that conversion accepts.
	 */
	public Integer getHedge()
	{
		// Unlike the getField calls, the constant is passed here without a cast to Field, so
		// getConvertedBooleanField receives it as declared in CompositeIndexType.
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.HEDGE);
	}

	public void setHedge(Integer hedge)
	{
		 // The Integer reaches the wrapper unchanged. Turning it into the stored flag happens
		 // inside setConvertedBooleanField, so the values it accepts are decided there and not
		 // here.
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.HEDGE,hedge);
	}

	public Integer getHedgeReconcileReturns()
	{
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.HEDGE_RECONCILE_RETURNS);
	}

	public void setHedgeReconcileReturns(Integer hedgeReconcileReturns)
	{
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.HEDGE_RECONCILE_RETURNS,hedgeReconcileReturns);
	}

	public Integer getPriceProvided()
	{
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.PRICE_PROVIDED);
	}

	public void setPriceProvided(Integer priceProvided)
	{
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.PRICE_PROVIDED,priceProvided);
	}

	public Integer getMonMethod()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.MON_METHOD);
	}

	public void setMonMethod(Integer monMethod)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.MON_METHOD,monMethod);
	}

	public Integer getStatusId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.STATUS_ID);
	}

	public void setStatusId(Integer statusId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.STATUS_ID,statusId);
	}

	public Integer getDividendCap()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.DIVIDEND_CAP);
	}

	public void setDividendCap(Integer dividendCap)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.DIVIDEND_CAP,dividendCap);
	}

	/**
	 * Maps to WEIGHTED_TYPE_ID.
	 */
	public Integer getWeightedType()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.WEIGHTED_TYPE_ID);
	}

	public void setWeightedType(Integer weightedType)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.WEIGHTED_TYPE_ID,weightedType);
	}

	public Integer getIndexFlagCompo()
	{
		// Despite the flag-like name, INDEX_FLAG_COMPO uses plain getField, not the
		// converted-boolean path, so any Integer is stored and returned as given.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_FLAG_COMPO);
	}

	public void setIndexFlagCompo(Integer indexFlagCompo)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_FLAG_COMPO,indexFlagCompo);
	}

	public Integer getInstrumentRefId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INSTRUMENT_REF_ID);
	}

	public void setInstrumentRefId(Integer instrumentRefId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INSTRUMENT_REF_ID,instrumentRefId);
	}

	/**
	 * FREE_CARAC_1 through FREE_CARAC_5 are five separate string fields. Each numbered accessor
	 * touches only the constant with the same suffix, and no length or content check happens in
	 * this class.
	 */
	public String getFreeCarac1()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_CARAC_1);
	}

	public void setFreeCarac1(String freeCarac1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_CARAC_1, freeCarac1);
	}

	public String getFreeCarac2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_CARAC_2);
	}

	public void setFreeCarac2(String freeCarac2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_CARAC_2, freeCarac2);
	}

	public String getFreeCarac3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_CARAC_3);
	}

	public void setFreeCarac3(String freeCarac3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_CARAC_3, freeCarac3);
	}

	public String getFreeCarac4()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_CARAC_4);
	}

	public void setFreeCarac4(String freeCarac4)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_CARAC_4, freeCarac4);
	}

	public String getFreeCarac5()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_CARAC_5);
	}

	public void setFreeCarac5(String freeCarac5)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_CARAC_5, freeCarac5);
	}
	
	public Date getFreeDate1()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_DATE_1);
	}
	
	public void setFreeDate1(Date freeDate1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_DATE_1, freeDate1);
	}
	
	public Date getFreeDate2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_DATE_2);
	}
	
	public void setFreeDate2(Date freeDate2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_DATE_2, freeDate2);
	}
	
	public Date getFreeDate3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_DATE_3);
	}
	
	public void setFreeDate3(Date freeDate3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_DATE_3, freeDate3);
	}

	public Double getFreeNum1()
	{
		// Returns a boxed Double. If the field holds null, a caller that unboxes it into a
		// primitive double gets a NullPointerException.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_NUM_1);
	}
	
	public void setFreeNum1(Double freeNum1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_NUM_1, freeNum1);
	}
	
	public Double getFreeNum2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_NUM_2);
	}
	
	public void setFreeNum2(Double freeNum2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_NUM_2, freeNum2);
	}
	
	public Double getFreeNum3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_NUM_3);
	}
	
	public void setFreeNum3(Double freeNum3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_NUM_3, freeNum3);
	}

	public Integer getFreeTypoTypeId1()
	{
		// FREE_TYPO_TYPE_ID_n and FREE_TYPO_VALUE_ID_n are written by separate setters. Setting
		// one leaves the other as it was, so callers must keep any pairing between them
		// themselves.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_1);
	}
	
	public void setFreeTypoTypeId1(Integer freeTypoTypeId1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_1, freeTypoTypeId1);
	}
	
	public Integer getFreeTypoTypeId2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_2);
	}
	
	public void setFreeTypoTypeId2(Integer freeTypoTypeId2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_2, freeTypoTypeId2);
	}
	
	public Integer getFreeTypoTypeId3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_3);
	}
	
	public void setFreeTypoTypeId3(Integer freeTypoTypeId3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_TYPE_ID_3, freeTypoTypeId3);
	}

	public Integer getFreeTypoValueId1()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_1);
	}
	
	public void setFreeTypoValueId1(Integer freeTypoValueId1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_1, freeTypoValueId1);
	}
	
	public Integer getFreeTypoValueId2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_2);
	}
	
	public void setFreeTypoValueId2(Integer freeTypoValueId2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_2, freeTypoValueId2);
	}
	
	public Integer getFreeTypoValueId3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_3);
	}
	
	public void setFreeTypoValueId3(Integer freeTypoValueId3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.FREE_TYPO_VALUE_ID_3, freeTypoValueId3);
	}

	public String getIndexExtCode()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_EXT_CODE);
	}
	
	public void setIndexExtCode(String indexExtCode)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_EXT_CODE, indexExtCode);
	}
	
	public String getIndexExtName() 
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_EXT_NAME);
	}
	
	public void setIndexExtName(String indexExtName)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_EXT_NAME, indexExtName);
	}
	
	public Integer getProxyIndexId()
	{
		// Holds a raw Integer id, not a CompositeIndex object. Nothing here checks that the id
		// refers to an existing record, and the same applies to the underlying index id below.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.PROXY_INDEX_ID);
	}
	
	public void setProxyIndexId(Integer proxyIndexId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.PROXY_INDEX_ID, proxyIndexId);
	}

	/**
	 * Maps to HEDGE_METHOD_ID.
	 */
	public Integer getHedgeMethod()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.HEDGE_METHOD_ID);
	}
	
	public void setHedgeMethod(Integer hedgeMethod)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.HEDGE_METHOD_ID, hedgeMethod);
	}
	
	/**
	 * Maps to HEDGE_CAPITAL_ID.
	 */
	public Integer getHedgeCapital()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.HEDGE_CAPITAL_ID);
	}
	
	public void setHedgeCapital(Integer hedgeCapital)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.HEDGE_CAPITAL_ID, hedgeCapital);
	}

	public Double getHedgeRatio()
	{
		// The ratio is stored as a nullable Double with no range check here, so zero, negative or
		// NaN values pass straight to the wrapper.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.HEDGE_RATIO);
	}
	
	public void setHedgeRatio(Double hedgeRatio)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.HEDGE_RATIO, hedgeRatio);
	}
	
	public Integer getUdSegmentExId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.UD_SEGMENT_EX_ID);
	}
	
	public void setUdSegmentExId(Integer udSegmentExId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.UD_SEGMENT_EX_ID, udSegmentExId);
	}
	
	public Integer getUdSegmentInId() 
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.UD_SEGMENT_IN_ID);
	}
	
	public void setUdSegmentInId(Integer udSegmentInId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.UD_SEGMENT_IN_ID, udSegmentInId);
	}
	
	public Integer getUnderlyingIndexId() 
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.UNDERLYING_INDEX_ID);
	}
	
	public void setUnderlyingIndexId(Integer underlyingIndexId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.UNDERLYING_INDEX_ID, underlyingIndexId);
	}
	
	/**
	 * Maps to MODIF_USER_ID.
	 */
	public Integer getModificationUserId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.MODIF_USER_ID);
	}
	
	public void setModificationUserId(Integer modificationUserId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.MODIF_USER_ID, modificationUserId);
	}
	
	public Integer getTechGUID()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.TECH_GUID);
	}
	
	public void setTechGUID(Integer techGUID)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.TECH_GUID, techGUID);
	}

	public Integer getIndexCcySource()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.INDEX_CCY_SOURCE);
	}
	
	public void setIndexCcySource(Integer indexCcySource)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.INDEX_CCY_SOURCE, indexCcySource);
	}
	
	public Integer getCalendarId()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.CALENDAR_ID);
	}
	
	public void setCalendarId(Integer calendarId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.CALENDAR_ID, calendarId);
	}
	
	public Integer getSharedCategory1() 
	{
		// The five shared category slots are independent Integer fields. Each numbered accessor
		// maps to the SHARED_CATEGORY constant with the same number.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.SHARED_CATEGORY_1);
	}
	
	public void setSharedCategory1(Integer sharedCategory1)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.SHARED_CATEGORY_1, sharedCategory1);
	}
	
	public Integer getSharedCategory2()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.SHARED_CATEGORY_2);
	}
	
	public void setSharedCategory2(Integer sharedCategory2)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.SHARED_CATEGORY_2, sharedCategory2);
	}

	public Integer getSharedCategory3()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.SHARED_CATEGORY_3);
	}
	
	public void setSharedCategory3(Integer sharedCategory3)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.SHARED_CATEGORY_3, sharedCategory3);
	}

	public Integer getSharedCategory4()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.SHARED_CATEGORY_4);
	}
	
	public void setSharedCategory4(Integer sharedCategory4)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.SHARED_CATEGORY_4, sharedCategory4);
	}
	
	public Integer getSharedCategory5()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.SHARED_CATEGORY_5);
	}
	
	public void setSharedCategory5(Integer sharedCategory5)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.SHARED_CATEGORY_5, sharedCategory5);
	}

	public Integer getDataSupplyDelay()
	{
		// Stored as a plain Integer with no unit or bounds applied in this class.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.DATA_SUPPLY_DELAY);
	}
	
	public void setDataSupplyDelay(Integer dataSupplyDelay)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.DATA_SUPPLY_DELAY, dataSupplyDelay);
	}

	public Integer getRecomputeLevel()
	{
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.RECOMPUTE_LEVEL);
	}
	
	public void setRecomputeLevel(Integer recomputeLevel)
	{
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.RECOMPUTE_LEVEL, recomputeLevel);
	}
	
	public Integer getCopyCompo()
	{
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.COPY_COMPO);
	}
	
	public void setCopyCompo(Integer copyCompo)
	{
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.COPY_COMPO, copyCompo);
	}
	
	public Integer getIdxCompoSrcId()
	{
		// This plain integer field is independent of the converted-boolean COPY_COMPO above.
		// Setting one does not change the other.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.IDX_COMPO_SRC_ID);
	}
	
	public void setIdxCompoSrcId(Integer idxCompoSrcId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.IDX_COMPO_SRC_ID, idxCompoSrcId);
	}

	/**
	 * Maps to HEDGE_WEIGHT_CALCUL_METHOD_ID.
	 */
	public Integer getHedgeWeightCalculationMethodId() 
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID);
	}
	
	public void setHedgeWeightCalculationMethodId(Integer hedgeWeightCalculationMethodId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID, hedgeWeightCalculationMethodId);
	}

	/**
	 * This is a converted boolean, while getCopyLevelField below reads a plain integer field,
	 * COPY_LEVEL_FIELD_ID.
	 */
	public Integer getCopyLevel()
	{
		return compositeIndexMoWrapper.getConvertedBooleanField(CompositeIndexType.COPY_LEVEL);
	}
	
	public void setCopyLevel(Integer copyLevel)
	{
		 compositeIndexMoWrapper.setConvertedBooleanField(CompositeIndexType.COPY_LEVEL, copyLevel);
	}
	
	public Integer getCopyLevelField()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.COPY_LEVEL_FIELD_ID);
	}
	
	public void setCopyLevelField(Integer copyLevelField)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.COPY_LEVEL_FIELD_ID, copyLevelField);
	}

	public Integer getIdxLevelSrcId()
	{
		// IDX_LEVEL_SRC_ID is a plain integer field, separate from both the COPY_LEVEL flag and
		// COPY_LEVEL_FIELD_ID.
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.IDX_LEVEL_SRC_ID);
	}
	
	public void setIdxLevelSrcId(Integer idxLevelSrcId)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.IDX_LEVEL_SRC_ID, idxLevelSrcId);
	}
	
	/**
	 * Maps to DATA_PROVIDER_ID.
	 */
	public Integer getDataProvider()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.DATA_PROVIDER_ID);
	}
	
	public void setDataProvider(Integer dataProvider)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.DATA_PROVIDER_ID, dataProvider);
	}
	
	/**
	 * Maps to TECH_ENTITY_ID.
	 */
	public Integer getTechEntity()
	{
		return compositeIndexMoWrapper.getField((Field) CompositeIndexType.TECH_ENTITY_ID);
	}
	
	public void setTechEntity(Integer techEntity)
	{
		 compositeIndexMoWrapper.setField((Field) CompositeIndexType.TECH_ENTITY_ID, techEntity);
	}
	
	
	/**
	 * Ordering uses only the id. Two indexes with the same id compare as 0 even when every other
	 * field differs. CompareToBuilder sorts a null id before a non-null one. Any object that is
	 * not a CompositeIndex compares as 0, so it looks equal to everything in a sort.
	 */
	public int compareTo(Object o) 
	{
		// The instanceof check also covers a null argument, which yields 0 instead of throwing.
		if ( o instanceof CompositeIndex ) {
            // CompareToBuilder compares the two Integer ids by their natural order. Ids 3 and 7
            // give a negative result and 7 and 3 a positive one, and the sentinel's -1 sorts ahead
            // of every non-negative id.
            return new CompareToBuilder().append(this.getId(), ((CompositeIndex)o).getId()).toComparison();
        }
		return 0;
	}
	
	  /**
	   * Equality uses only the id, matching compareTo and hashCode, so instances with the same id
	   * are interchangeable in sets and maps. An instance whose id is still null equals only
	   * itself. A null argument fails the instanceof test and returns false.
	   */
	  public boolean equals(Object obj) 
	  {
	        if( obj instanceof CompositeIndex) 
	        {
	            // The id is read once into a local, so the null test and the comparison below see
	            // the same value.
	            Integer id = this.getId();
	            if (id == null)
	                return this == obj;
	            // For this id 5 and another id 5, Integer.equals returns true. For this id 5 and
	            // another null id, it returns false, and the reverse call also returns false
	            // through the identity branch, so the relation stays symmetric.
	            return id.equals(((CompositeIndex) obj).getId());
	        }
	        else 
	            return false;
	    }

	    /**
	     * Must stay consistent with equals, so it hashes the id alone. An instance with a null id
	     * uses its identity hash, so setting the id after insertion into a hash-based collection,
	     * like changing it, leaves the entry in the wrong bucket.
	     */
	    public int hashCode() 
	    {
	        Integer id = this.getId();
	        // An id of 42 hashes to 42, because Integer.hashCode returns the value itself, and the
	        // sentinel hashes to -1. Equal ids therefore always share a hash, as equals requires.
	        return id == null ? System.identityHashCode(this) : id.hashCode();
	    }
	    
   	    /**
   	     * Returns the raw index name for display, which may be null when no name was set. The
   	     * sentinel shows "-".
   	     */
   	    public String toString()
   	    {
   	    	// String concatenation with an instance whose name is null prints "null", since the
   	    	// raw field is returned without a fallback.
   	    	return this.getIndexName();
   	    }
}
