/*
 * Holds one portfolio's attributes as a serializable value object: text fields, reference ids,
 * dates, flags, numeric and free-form slots, each reached through a getter and setter pair. The
 * no-argument constructor fills a fixed set of reference ids with -1 and marks the portfolio
 * alive, while other fields keep their declaration defaults or stay null. The static factory
 * of(ManagedObject) builds on that constructor and copies eleven attributes out of a managed
 * object keyed by PortfolioType constants. Equality and hashing depend on id alone, while
 * compareTo orders by name, so the two notions can disagree for portfolios that share a name but
 * not an id.
 */
package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements the raw Comparable interface, so compareTo takes Object and casts it; sorted
 * collections order by name while HashSet and HashMap match by id, and two portfolios with equal
 * names but different ids are distinct in a hash set yet compare as 0.
 */
public class Portfolio implements Comparable, Serializable {

    /**
     * Sole input to equals and hashCode; changing it after the object is stored in a hash-based
     * collection leaves it filed under the old hash bucket.
     */
    private Integer id;

    /**
     * Name drives both toString and compareTo; code has no role in identity or ordering.
     */
    private String code;
    private String name;

    private java.lang.String note;


    /**
     * Starts at -1 through the constructor, and of() overwrites it with the value read from the
     * managed object.
     */
    private Integer currencyId;

    /**
     * Not touched by the constructor, so it stays null until setUdSegmentId is called.
     */
    private Integer udSegmentId;

    private Integer frequencyId;

    private Integer techEntity;

    /**
     * Of this group the constructor sets juridicalFormTypeId, custodianId, auditorId,
     * curDataProviderId, otcDataProviderId and instrDataProviderId to -1, while mainManagerId and
     * portfBuyFeesIncluded stay null.
     */
    private Integer juridicalFormTypeId;
    private Integer mainManagerId;
    private Integer custodianId;
    private Integer auditorId;
    private Integer curDataProviderId;
    private Integer otcDataProviderId;
    private Integer portfBuyFeesIncluded;
    private Integer instrDataProviderId;

    /**
     * No date field has a default; each is null until its setter is called.
     */
    private java.util.Date agreementDate;
    private java.util.Date closedPeriodDate;
    private java.util.Date approvalToDate;
    private java.util.Date portfCreationDate;
    private java.util.Date portfTrackingDate;
    private java.util.Date endInvestDate;
    private java.util.Date portfBeginInvestDate;
    private java.util.Date portfDepositDate;
    private Integer dataSupplyDelay;

    /**
     * Bench ids stay null, while attribUsed starts at 1 and portfolioType at 0 from these
     * initializers, before the constructor runs.
     */
    private Integer benchId;
    private Integer clientBenchId;
    private Integer attribUsed = 1;
    private Integer portfolioType = 0;
    private Integer vlOffset;
    /**
     * Null at declaration, but the constructor sets it to 1, so a freshly built portfolio reports
     * isAlive() as true.
     */
    private Integer isAlive;

    private java.lang.Integer reportAnalystId;

    /**
     * The constructor sets each id in this block to -1 except juridicalEntityId, which stays null.
     */
    private java.lang.Integer countryId;
    private java.lang.Integer cobCategoryTypeId;
    private java.lang.Integer fundTypeId;
    private java.lang.Integer juridicalTypeId;
    private java.lang.Integer juridicalRightId;
    private java.lang.Integer juridicalEntityId;
    private java.lang.Integer managementTypeId;
    private java.lang.Integer managementStyleId;
    private java.lang.Integer managementProcessId;
    private java.lang.Integer managementFormId;

    /**
     * Risk level, guarantee end date, guarantee level and calendar id get no default and remain
     * null.
     */
    private java.lang.Integer portfRiskLevel;
    private java.util.Date portfGuaranteeEndDate;
    private java.lang.Double portfGuaranteeLevel;
    private java.lang.Integer calendarId;

    /**
     * Free numeric, date and text slots carry no defaults and are only changed through their own
     * setters.
     */
    private java.lang.Double freeNum1;
    private java.lang.Double freeNum2;
    private java.lang.Double freeNum3;
    private java.util.Date freeDate1;
    private java.util.Date freeDate2;
    private java.util.Date freeDate3;
    private java.lang.String freeCarac1;
    private java.lang.String freeCarac2;
    private java.lang.String freeCarac3;
    private java.lang.String freeCarac4;
    private java.lang.String freeCarac5;

    /**
     * Shared category slots have no defaults and stay null until set.
     */
    private java.lang.Integer sharedCategory1;
    private java.lang.Integer sharedCategory2;
    private java.lang.Integer sharedCategory3;
    private java.lang.Integer sharedCategory4;
    private java.lang.Integer sharedCategory5;

    /**
     * Each of these three is set to -1 by the constructor.
     */
    private java.lang.Integer manageTId;
    private java.lang.Integer valorisatorTId;
    private java.lang.Integer valuationDayId;

    private java.lang.Integer valuationTypeId = 0; // default value

    // flag saying if the internal timeweighted portfolio return is used
    private java.lang.Boolean loadInternalPerf = Boolean.FALSE;
    /**
     * Both valuation-day flags start as FALSE, so their getters return a non-null Boolean unless a
     * caller stores null.
     */
    private java.lang.Boolean valuatedOnSunday = Boolean.FALSE;
    private java.lang.Boolean valuatedOnWE = Boolean.FALSE;
    private java.util.Date loadInternalPerfEndDate;

    // flag saying if the portfolio return from fund in fund analysis used
    private java.lang.Boolean allowFundInFundAnalysis = Boolean.FALSE;

    /**
     * Starts as TRUE, unlike the other Boolean flags here, which start as FALSE.
     */
    private java.lang.Boolean gipsUsed = Boolean.TRUE;
    private java.util.Date gipsApprovalDate;

    /**
     * Each of these integer settings starts at 1; returnsType below starts at 0 instead.
     */
    private java.lang.Integer discretionaryType = 1;
    private java.lang.Integer feePayingType = 1;
    private java.lang.Integer restructuringType = 1;
    private java.lang.Integer globalFeesManagement = 1;
    private java.lang.Integer globalFeesMethod = 1;
    private java.lang.Integer gipsFeesManagement = 1;
    private java.lang.Integer gipsFeesMethod = 1;
    private java.lang.Integer returnsType = 0;

    /**
     * Null here, then -1 after the constructor runs.
     */
    private java.lang.Integer navPriceAssocId;

    private java.lang.Integer sourceHoldingId;

    /**
     * Audit dates stay null; the user ids start at -1 here and the constructor assigns -1 to them
     * again.
     */
    private java.util.Date creationDate;
    private java.util.Date modifDate;
    private java.lang.Integer creationUserId = -1;
    private java.lang.Integer modifUserId = -1;

    /**
     * Runs only from the constructor and sets twenty-eight reference and audit ids to -1 plus
     * isAlive to 1; ids not listed here, such as udSegmentId, benchId or mainManagerId, stay null.
     */
    private void initDefaultNotNullableValues() {
        // Assigned directly rather than through setIsAlive, with the same result: isAlive()
        // becomes true.
        isAlive = 1;
        setFrequencyId(-1);
        setTechEntity(-1);
        setCurrencyId(-1);
        setOtcDataProviderId(-1);
        setManagementTypeId(-1);
        setCurDataProviderId(-1);
        setJuridicalFormTypeId(-1);
        setCobCategoryTypeId(-1);
        setInstrDataProviderId(-1);

        setCreationUserId(-1);
        setModifUserId(-1);

        setCountryId(-1);
        setJuridicalRightId(-1);

        setJuridicalTypeId(-1);
        setFundTypeId(-1);
        setManagementStyleId(-1);
        setManagementFormId(-1);
        setManagementProcessId(-1);
        setReportAnalystId(-1);

        setValorisatorTId(-1);
        setAuditorId(-1);
        setCustodianId(-1);
        setManageTId(-1);

        setValuationDayId(-1);

        setNavPriceAssocId(-1);

        setSourceHoldingId(-1);

    }

    /**
     * Every instance, including those made by of(), passes through this constructor, so the -1
     * defaults are always present before any field is copied in.
     */
    public Portfolio() {
        initDefaultNotNullableValues();
    }

    /**
     * Build an instance of Portfolio from given managed object
     * @param mo			the source MO
     * @return an instance of Portfolio
     */
    public static Portfolio of(ManagedObject mo) {
        // Starts from the constructor's defaults so every field that of() does not read keeps its
        // -1, null or declaration value.
        Portfolio dto = new Portfolio();
        dto.id = mo.get(PortfolioType.ID);
        dto.name = mo.get(PortfolioType.NAME);
        dto.code = mo.get(PortfolioType.CODE);
        // Each assignment here replaces the constructor's -1 with whatever the managed object
        // returns for that key, so an absent value in the source can turn a -1 back into null.
        dto.currencyId = mo.get(PortfolioType.CURRENCY_ID);
        dto.frequencyId = mo.get(PortfolioType.FREQUENCY_ID);
        dto.cobCategoryTypeId = mo.get(PortfolioType.COB_CATEGORY_TYPE_ID);
        dto.curDataProviderId = mo.get(PortfolioType.CUR_DATA_PROVIDER_ID);
        dto.instrDataProviderId = mo.get(PortfolioType.INSTR_DATA_PROVIDER_ID);
        dto.juridicalFormTypeId = mo.get(PortfolioType.JURIDICAL_FORM_TYPE_ID);
        dto.managementTypeId = mo.get(PortfolioType.MANAGEMENT_TYPE_ID);
        dto.otcDataProviderId= mo.get(PortfolioType.OTC_DATA_PROVIDER_ID);
        // Only id, name, code and eight reference ids are copied; dates, flags, free slots and the
        // other ids keep their defaults.
        return dto;
    }

    /**
     * Returns the boxed id, which may be null for a portfolio not yet given one.
     */
    public java.lang.Integer getId() {
        return id;
    }

    /**
     * Changes the value that equals and hashCode depend on.
     */
    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    /**
     * Returns the name as is, so a portfolio with no name prints as null when concatenated.
     */
    public String toString() {
        return this.name;
    }

    public java.lang.String getCode() {
        return code;
    }

    public void setCode(java.lang.String code) {
        this.code = code;
    }

    /**
     * Uses only id so that it agrees with equals; any portfolio with a null id hashes to 0.
     */
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a plain
     * Portfolio even with the same id.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || obj.getClass() != this.getClass()) {
            // Null or a different class ends the comparison here, before any cast.
            return false;
        } else {
            // The cast is safe at this point because the class check above matched.
            Portfolio portf = (Portfolio) obj;
            // The == test covers both ids being null and both referring to the same Integer
            // object; otherwise equals compares values, so id 500 against id 500 held in distinct
            // Integer objects still returns true.
            return this.id == portf.getId() || (this.id != null && this.id.equals(portf.getId()));
        }
    }

    /**
     * Not populated by of() or the constructor; null unless set.
     */
    public Integer getUdSegmentId() {
        return udSegmentId;
    }

    /**
     * Parameter name differs from the field name but the value is stored unchanged.
     */
    public void setUdSegmentId(Integer segmentId) {
        this.udSegmentId = segmentId;
    }

    public java.lang.Integer getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(java.lang.Integer currencyId) {
        this.currencyId = currencyId;
    }

    public java.lang.Integer getCobCategoryTypeId() {
        return cobCategoryTypeId;
    }

    public void setCobCategoryTypeId(java.lang.Integer cobCategoryTypeId) {
        this.cobCategoryTypeId = cobCategoryTypeId;
    }

    public java.lang.Integer getFundTypeId() {
        return fundTypeId;
    }

    public void setFundTypeId(java.lang.Integer fundTypeId) {
        this.fundTypeId = fundTypeId;
    }

    public java.lang.Integer getJuridicalTypeId() {
        return juridicalTypeId;
    }

    public void setJuridicalTypeId(java.lang.Integer juridicalTypeId) {
        this.juridicalTypeId = juridicalTypeId;
    }

    public java.lang.Integer getJuridicalRightId() {
        return juridicalRightId;
    }

    public void setJuridicalRightId(java.lang.Integer juridicalRightId) {
        this.juridicalRightId = juridicalRightId;
    }

    public java.lang.Integer getJuridicalEntityId() {
        return juridicalEntityId;
    }

    /**
     * Stores into juridicalEntityId, the one juridical id the constructor leaves null.
     */
    public void setJuridicalEntityId(java.lang.Integer juridicalEntity) {
        this.juridicalEntityId = juridicalEntity;
    }

    public java.lang.Integer getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(java.lang.Integer frequencyId) {
        this.frequencyId = frequencyId;
    }

    public java.lang.Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(java.lang.Integer countryId) {
        this.countryId = countryId;
    }

    public java.lang.Integer getTechEntity() {
        return techEntity;
    }

    public void setTechEntity(java.lang.Integer techEntity) {
        this.techEntity = techEntity;
    }

    public java.lang.Integer getJuridicalFormTypeId() {
        return juridicalFormTypeId;
    }

    public void setJuridicalFormTypeId(java.lang.Integer juridicalFormTypeId) {
        this.juridicalFormTypeId = juridicalFormTypeId;
    }

    public java.lang.Integer getManagementTypeId() {
        return managementTypeId;
    }

    public void setManagementTypeId(java.lang.Integer managementTypeId) {
        this.managementTypeId = managementTypeId;
    }

    public java.lang.Integer getManagementFormId() {
        return managementFormId;
    }

    public void setManagementFormId(java.lang.Integer managementFormId) {
        this.managementFormId = managementFormId;
    }

    public java.lang.Integer getManagementProcessId() {
        return managementProcessId;
    }

    public void setManagementProcessId(java.lang.Integer managementProcessId) {
        this.managementProcessId = managementProcessId;
    }

    public java.lang.Integer getManagementStyleId() {
        return managementStyleId;
    }

    public void setManagementStyleId(java.lang.Integer managementStyleId) {
        this.managementStyleId = managementStyleId;
    }

    public java.lang.Integer getMainManagerId() {
        return mainManagerId;
    }

    public void setMainManagerId(java.lang.Integer mainManagerId) {
        this.mainManagerId = mainManagerId;
    }

    public java.lang.Integer getCustodianId() {
        return custodianId;
    }

    public void setCustodianId(java.lang.Integer custodianId) {
        this.custodianId = custodianId;
    }

    public java.lang.Integer getAuditorId() {
        return auditorId;
    }

    public void setAuditorId(java.lang.Integer auditorId) {
        this.auditorId = auditorId;
    }

    public java.lang.Integer getCurDataProviderId() {
        return curDataProviderId;
    }

    public void setCurDataProviderId(java.lang.Integer curDataProviderId) {
        this.curDataProviderId = curDataProviderId;
    }

    public java.lang.Integer getOtcDataProviderId() {
        return otcDataProviderId;
    }

    public void setOtcDataProviderId(java.lang.Integer otcDataProviderId) {
        this.otcDataProviderId = otcDataProviderId;
    }

    public java.lang.Integer getPortfBuyFeesIncluded() {
        return portfBuyFeesIncluded;
    }

    public void setPortfBuyFeesIncluded(java.lang.Integer portfBuyFeesIncluded) {
        this.portfBuyFeesIncluded = portfBuyFeesIncluded;
    }

    public java.util.Date getAgreementDate() {
        return agreementDate;
    }

    public void setAgreementDate(java.util.Date agreementDate) {
        this.agreementDate = agreementDate;
    }

    public java.util.Date getClosedPeriodDate() {
        return closedPeriodDate;
    }

    public void setClosedPeriodDate(java.util.Date closedPeriodDate) {
        this.closedPeriodDate = closedPeriodDate;
    }

    public java.util.Date getApprovalToDate() {
        return approvalToDate;
    }

    public void setApprovalToDate(java.util.Date approvalToDate) {
        this.approvalToDate = approvalToDate;
    }

    public java.util.Date getEndInvestDate() {
        return endInvestDate;
    }

    public void setEndInvestDate(java.util.Date endInvestDate) {
        this.endInvestDate = endInvestDate;
    }

    public java.util.Date getPortfBeginInvestDate() {
        return portfBeginInvestDate;
    }

    public void setPortfBeginInvestDate(java.util.Date portfBeginInvestDate) {
        this.portfBeginInvestDate = portfBeginInvestDate;
    }

    public java.util.Date getPortfDepositDate() {
        return portfDepositDate;
    }

    public void setPortfDepositDate(java.util.Date portfDepositDate) {
        this.portfDepositDate = portfDepositDate;
    }

    public java.util.Date getPortfCreationDate() {
        return portfCreationDate;
    }

    public void setPortfCreationDate(java.util.Date portfCreationDate) {
        this.portfCreationDate = portfCreationDate;
    }

    public java.lang.Integer getInstrDataProviderId() {
        return instrDataProviderId;
    }

    public void setInstrDataProviderId(java.lang.Integer instrDataProviderId) {
        this.instrDataProviderId = instrDataProviderId;
    }

    public java.lang.Integer getBenchId() {
        return benchId;
    }

    public void setBenchId(java.lang.Integer benchId) {
        this.benchId = benchId;
    }

    public java.lang.Integer getClientBenchId() {
        return clientBenchId;
    }

    public void setClientBenchId(java.lang.Integer clientBenchId) {
        this.clientBenchId = clientBenchId;
    }

    public java.lang.Integer getAttribUsed() {
        return attribUsed;
    }

    public void setAttribUsed(java.lang.Integer attribUsed) {
        this.attribUsed = attribUsed;
    }

    public java.lang.Integer getPortfolioType() {
        return portfolioType;
    }

    public void setPortfolioType(java.lang.Integer portfolioType) {
        this.portfolioType = portfolioType;
    }

    /**
     * Null-safe: a null field or any value other than 1 yields false, so 0, 2 and -1 all count as
     * not alive.
     */
    public boolean isAlive() {
        return isAlive != null && isAlive == 1;
    }

    /**
     * Always returns null; no field backs this value.
     */
    public Integer getShareClassId() {
        return null;
    }

    /**
     * Always returns null, like getShareClassId.
     */
    public Integer getShareTypeId() {
        return null;
    }

    public java.lang.Integer getVlOffset() {
        return vlOffset;
    }

    public void setVlOffset(java.lang.Integer vlOffset) {
        this.vlOffset = vlOffset;
    }

    /**
     * Returns the raw stored value, which can be null or any integer, whereas isAlive() reduces it
     * to a boolean.
     */
    public java.lang.Integer getIsAlive() {
        return isAlive;
    }

    /**
     * Accepts any Integer, including null; only 1 makes isAlive() return true afterwards.
     */
    public void setIsAlive(java.lang.Integer alive) {
        isAlive = alive;
    }

    /**
     * Orders portfolios by name with String.compareTo, which is case-sensitive and based on UTF-16
     * code units.
     */
    public int compareTo(Object o) {
        // A non-Portfolio argument throws ClassCastException here; a null argument is treated like
        // a portfolio with no name.
        String otherName = o != null ? ((Portfolio) o).getName() : null;
        if (otherName == null) {
            // When the other name is missing this returns 1 before looking at this object's name,
            // so this portfolio sorts after it.
            return 1;
        } else {
            // A named portfolio compares lexically, so "Alpha" against "Beta" gives a negative
            // result; a nameless one gives -1 against any named one, placing it first.
            return this.name != null ? this.name.compareTo(otherName) : -1;
        }
    }

    public java.lang.Integer getReportAnalystId() {
        return reportAnalystId;
    }

    public void setReportAnalystId(java.lang.Integer reportAnalystId) {
        this.reportAnalystId = reportAnalystId;
    }

    public java.util.Date getPortfGuaranteeEndDate() {
        return portfGuaranteeEndDate;
    }

    public void setPortfGuaranteeEndDate(java.util.Date portfGuaranteeEndDate) {
        this.portfGuaranteeEndDate = portfGuaranteeEndDate;
    }

    public java.lang.Double getPortfGuaranteeLevel() {
        return portfGuaranteeLevel;
    }

    public void setPortfGuaranteeLevel(java.lang.Double portfGuaranteeLevel) {
        this.portfGuaranteeLevel = portfGuaranteeLevel;
    }

    public java.lang.Integer getPortfRiskLevel() {
        return portfRiskLevel;
    }

    public void setPortfRiskLevel(java.lang.Integer portfRiskLevel) {
        this.portfRiskLevel = portfRiskLevel;
    }

    public java.lang.Integer getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(java.lang.Integer calendarId) {
        this.calendarId = calendarId;
    }

    public java.lang.String getFreeCarac1() {
        return freeCarac1;
    }

    public void setFreeCarac1(java.lang.String freeCarac1) {
        this.freeCarac1 = freeCarac1;
    }

    public java.lang.String getFreeCarac2() {
        return freeCarac2;
    }

    public void setFreeCarac2(java.lang.String freeCarac2) {
        this.freeCarac2 = freeCarac2;
    }

    public java.lang.String getFreeCarac3() {
        return freeCarac3;
    }

    public void setFreeCarac3(java.lang.String freeCarac3) {
        this.freeCarac3 = freeCarac3;
    }

    public java.lang.String getFreeCarac4() {
        return freeCarac4;
    }

    public void setFreeCarac4(java.lang.String freeCarac4) {
        this.freeCarac4 = freeCarac4;
    }

    public java.lang.String getFreeCarac5() {
        return freeCarac5;
    }

    public void setFreeCarac5(java.lang.String freeCarac5) {
        this.freeCarac5 = freeCarac5;
    }

    public java.util.Date getFreeDate1() {
        return freeDate1;
    }

    public void setFreeDate1(java.util.Date freeDate1) {
        this.freeDate1 = freeDate1;
    }

    public java.util.Date getFreeDate2() {
        return freeDate2;
    }

    public void setFreeDate2(java.util.Date freeDate2) {
        this.freeDate2 = freeDate2;
    }

    public java.util.Date getFreeDate3() {
        return freeDate3;
    }

    public void setFreeDate3(java.util.Date freeDate3) {
        this.freeDate3 = freeDate3;
    }

    public java.lang.Double getFreeNum1() {
        return freeNum1;
    }

    public void setFreeNum1(java.lang.Double freeNum1) {
        this.freeNum1 = freeNum1;
    }

    public java.lang.Double getFreeNum2() {
        return freeNum2;
    }

    public void setFreeNum2(java.lang.Double freeNum2) {
        this.freeNum2 = freeNum2;
    }

    public java.lang.Double getFreeNum3() {
        return freeNum3;
    }

    public void setFreeNum3(java.lang.Double freeNum3) {
        this.freeNum3 = freeNum3;
    }

    public java.lang.Integer getManageTId() {
        return manageTId;
    }

    /**
     * Overwrites the -1 that the constructor stored.
     */
    public void setManageTId(java.lang.Integer manageTId) {

        this.manageTId = manageTId;
    }

    public java.lang.Integer getValorisatorTId() {
        return valorisatorTId;
    }

    public void setValorisatorTId(java.lang.Integer valorisatorTId) {
        this.valorisatorTId = valorisatorTId;
    }

    public java.lang.Integer getValuationDayId() {
        return valuationDayId;
    }

    public void setValuationDayId(java.lang.Integer valuationDayId) {
        this.valuationDayId = valuationDayId;
    }

    /**
     * Starts as FALSE but can hold null if a caller sets it; unboxing a null result into a boolean
     * throws NullPointerException.
     */
    public java.lang.Boolean getLoadInternalPerf() {
        return loadInternalPerf;
    }

    public void setLoadInternalPerf(java.lang.Boolean loadInternalPerf) {
        this.loadInternalPerf = loadInternalPerf;
    }

    public java.util.Date getLoadInternalPerfEndDate() {
        return loadInternalPerfEndDate;
    }

    public void setLoadInternalPerfEndDate(java.util.Date loadInternalPerfEndDate) {
        this.loadInternalPerfEndDate = loadInternalPerfEndDate;
    }

    /**
     * Initialized to FALSE, so it is non-null unless a caller stores null.
     */
    public java.lang.Boolean getValuatedOnSunday() {
        return valuatedOnSunday;
    }

    public void setValuatedOnSunday(java.lang.Boolean valuatedOnSunday) {
        this.valuatedOnSunday = valuatedOnSunday;
    }

    public Integer getSharedCategory1() {
        return sharedCategory1;
    }

    public void setSharedCategory1(Integer sharedCategory1) {
        this.sharedCategory1 = sharedCategory1;
    }

    public Integer getSharedCategory2() {
        return sharedCategory2;
    }

    public void setSharedCategory2(Integer sharedCategory2) {
        this.sharedCategory2 = sharedCategory2;
    }

    public Integer getSharedCategory3() {
        return sharedCategory3;
    }

    public void setSharedCategory3(Integer sharedCategory3) {
        this.sharedCategory3 = sharedCategory3;
    }

    public Integer getSharedCategory4() {
        return sharedCategory4;
    }

    public void setSharedCategory4(Integer sharedCategory4) {
        this.sharedCategory4 = sharedCategory4;
    }

    public Integer getSharedCategory5() {
        return sharedCategory5;
    }

    public void setSharedCategory5(Integer sharedCategory5) {
        this.sharedCategory5 = sharedCategory5;
    }

    public java.lang.Boolean getAllowFundInFundAnalysis() {
        return allowFundInFundAnalysis;
    }

    public void setAllowFundInFundAnalysis(java.lang.Boolean allowFundInFundAnalysis) {
        this.allowFundInFundAnalysis = allowFundInFundAnalysis;
    }

    /**
     * Initialized to TRUE; gipsApprovalDate is independent and stays null until set.
     */
    public java.lang.Boolean getGipsUsed() {
        return gipsUsed;
    }

    public void setGipsUsed(java.lang.Boolean gipsUsed) {
        this.gipsUsed = gipsUsed;
    }

    /**
     * Defaults to 1 from the field initializer; no code here checks the range of the value.
     */
    public java.lang.Integer getDiscretionaryType() {
        return discretionaryType;
    }

    public void setDiscretionaryType(java.lang.Integer discretionaryType) {
        this.discretionaryType = discretionaryType;
    }

    public java.lang.Integer getFeePayingType() {
        return feePayingType;
    }

    public void setFeePayingType(java.lang.Integer feePayingType) {
        this.feePayingType = feePayingType;
    }

    public java.lang.Integer getRestructuringType() {
        return restructuringType;
    }

    public void setRestructuringType(java.lang.Integer restructuringType) {
        this.restructuringType = restructuringType;
    }

    /**
     * Defaults to 0, and of() never sets it.
     */
    public java.lang.Integer getValuationTypeId() {
        return valuationTypeId;
    }

    public void setValuationTypeId(java.lang.Integer valuationTypeId) {
        this.valuationTypeId = valuationTypeId;
    }

    public java.lang.Integer getNavPriceAssocId() {
        return navPriceAssocId;
    }

    public void setNavPriceAssocId(java.lang.Integer navPriceAssocId) {
        this.navPriceAssocId = navPriceAssocId;
    }

    /**
     * Returns -1 for a newly built portfolio because the constructor sets it.
     */
    public java.lang.Integer getSourceHoldingId() {
        return sourceHoldingId;
    }

    public void setSourceHoldingId(java.lang.Integer sourceHoldingId) {
        this.sourceHoldingId = sourceHoldingId;
    }

    /**
     * No default, so this returns null until set.
     */
    public Integer getDataSupplyDelay() {
        return dataSupplyDelay;
    }

    public void setDataSupplyDelay(Integer dataSupplyDelay) {
        this.dataSupplyDelay = dataSupplyDelay;
    }

    public java.util.Date getPortfTrackingDate() {
        return portfTrackingDate;
    }

    public void setPortfTrackingDate(java.util.Date portfTrackingDate) {
        this.portfTrackingDate = portfTrackingDate;
    }

    public java.lang.Integer getGlobalFeesManagement() {
        return globalFeesManagement;
    }

    public void setGlobalFeesManagement(java.lang.Integer globalFeesManagement) {
        this.globalFeesManagement = globalFeesManagement;
    }

    public java.lang.Integer getGlobalFeesMethod() {
        return globalFeesMethod;
    }

    public void setGlobalFeesMethod(java.lang.Integer globalFeesMethod) {
        this.globalFeesMethod = globalFeesMethod;
    }

    public java.lang.Integer getGipsFeesManagement() {
        return gipsFeesManagement;
    }

    public void setGipsFeesManagement(java.lang.Integer gipsFeesManagement) {
        this.gipsFeesManagement = gipsFeesManagement;
    }

    public java.lang.Integer getGipsFeesMethod() {
        return gipsFeesMethod;
    }

    public void setGipsFeesMethod(java.lang.Integer gipsFeesMethod) {
        this.gipsFeesMethod = gipsFeesMethod;
    }

    /**
     * Defaults to 0, unlike the fee settings, which default to 1.
     */
    public java.lang.Integer getReturnsType() {
        return returnsType;
    }

    public void setReturnsType(java.lang.Integer returnsType) {
        this.returnsType = returnsType;
    }

    public java.lang.String getNote() {
        return note;
    }

    public void setNote(java.lang.String note) {
        this.note = note;
    }

    /**
     * Independent of valuatedOnSunday; setting one does not change the other.
     */
    public java.lang.Boolean getValuatedOnWE() {
        return valuatedOnWE;
    }

    public void setValuatedOnWE(java.lang.Boolean valuatedOnWE) {
        this.valuatedOnWE = valuatedOnWE;
    }

    public java.util.Date getGipsApprovalDate() {
        return gipsApprovalDate;
    }

    public void setGipsApprovalDate(java.util.Date gipsApprovalDate) {
        this.gipsApprovalDate = gipsApprovalDate;
    }

    /**
     * Nothing here sets the audit dates automatically; callers must supply them.
     */
    public java.util.Date getCreationDate() {
        return creationDate;
    }

    public java.util.Date getModifDate() {
        return modifDate;
    }

    /**
     * Stores the given Date reference as is, so later changes to that Date object show through the
     * getter.
     */
    public void setCreationDate(java.util.Date date) {
        this.creationDate = date;
    }

    public void setModifDate(java.util.Date date) {
        this.modifDate = date;
    }

    /**
     * Replaces the -1 set both by the field initializer and by the constructor.
     */
    public void setModifUserId(Integer userId) {
        this.modifUserId = userId;
    }

    public void setCreationUserId(Integer userId) {
        this.creationUserId = userId;
    }

    /**
     * Returns -1 until a caller records a modifying user.
     */
    public Integer getModifUserId() {
        return modifUserId;
    }

    public Integer getCreationUserId() {
        return creationUserId;
    }
}
