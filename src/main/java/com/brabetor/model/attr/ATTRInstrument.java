/*
 * Holds one instrument version as a mutable, serializable bean and exposes it through the
 * Segmentable, AttxBond and DynamicTypology views it implements. Every instance goes through the
 * no-argument constructor, which creates an empty key and seeds many numeric fields with -1
 * (margin with 0). The static of(ManagedObject) starts from that constructor and then copies
 * attribute values out of a ManagedObject keyed by ATTRInstrumentType fields. Identity lives
 * entirely in the ATTRInstrumentPK, a pair of id and release number: getId, getInstrId,
 * getReleaseNumber, equals and hashCode all read through it. A few getters derive their result
 * instead of returning a field as stored, notably getSafeFaceValue and getDateForMaturity.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.model.DynamicTypology;
import com.brabetor.model.segmentation.Segmentable;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so every field type it holds (Date, boxed numbers, String and ATTRInstrumentPK,
 * which is itself Serializable) must stay serializable too.
 */
public class ATTRInstrument implements Segmentable, AttxBond, DynamicTypology,
        Serializable {

    /**
     * Created in the constructor and replaced in of; equals, hashCode, getId and getReleaseNumber
     * dereference it, so it must stay non-null.
     */
    private ATTRInstrumentPK pk;
    private String code;
    private String name;
    private Date maturityDate;
    private Double faceValue;
    /**
     * Neither the constructor nor of assigns it, so it stays null until setFixedInterestRate is
     * called.
     */
    private Double fixedInterestRate;// coupon
    /**
     * Set to -1 by initDefaultNotNullableValues; of has no line for it, so instances built from a
     * ManagedObject keep that -1.
     */
    private Integer couponFrequency;
    private Integer currencyId;
    private Integer instrTypeId;
    private Integer instrCategoryTypeId;
    private Integer countryId;
    private Integer underInstr;
    private Integer headStockId;
    private Integer underType;
    private Integer marketId;
    private Date issueDate;
    private Boolean cashFlowFlag;
    private Date firstEffectDate;
    private Integer faceValueCurId;
    private Integer quoteTypeId;
    private Integer thirdPartyId; // issuerId
    private Double strikePrice;
    private Integer optionType;
    private Double margin;
    private Date settlementDate;
    /**
     * When set, getDateForMaturity returns it in place of maturityDate; of does not copy it, so it
     * starts null there.
     */
    private Date firstCallDate;
    private Integer indexId;
    private Date firstInterestDate;
    private Integer bondIssueGuaranteed;
    private Integer bondTypeId;
    private Integer guarantorTId;
    private Double lowerPartBasis;
    private Double rateAddFactor;
    private Double rateMax;
    private Double rateMin;
    private Double upperPartBasis;
    private Integer rateTypeId;
    private Integer redemptionTypeId;
    private String swapLegRef;
    private Integer inflationLinkModelId;
    private Integer fixedIncomeCategoryId;
    private Integer embeddedOptionId;
    private Integer benchId;
    private Date vintageYear;
    private Date effectDate;
    private Date endValidDate;
    private Date creationDate;
    /**
     * Starts at -1 until a setter or of overwrites it; of copies the ManagedObject value even when
     * that value is null.
     */
    private Integer creationUserId = -1;
    private Date modifDate;
    /**
     * Same -1 starting value as creationUserId, with the same overwrite by of.
     */
    private Integer modifUserId = -1;
    private Integer atStatutId;

    /**
     * The key starts with id and release number both null; the defaults below are applied before
     * any caller, including of, touches the instance.
     */
    public ATTRInstrument() {
        super();
        pk = new ATTRInstrumentPK();
        initDefaultNotNullableValues();
    }

    /**
     * Builds the key from ID and RELEASE_NUMBER first, then copies the remaining attributes one by
     * one into a fresh instance. Each value is cast to the field's Java type, so an attribute
     * holding another type throws ClassCastException, while a null attribute passes the cast and
     * lands as null. Fields with no line here (fixedInterestRate, couponFrequency, firstCallDate)
     * keep whatever the constructor left.
     */
    public static ATTRInstrument of(ManagedObject mo) {
        ATTRInstrumentPK pk = new ATTRInstrumentPK();
        pk.setId((Integer) mo.get((Field) ATTRInstrumentType.ID));
        pk.setReleaseNumber((Integer) mo.get((Field) ATTRInstrumentType.RELEASE_NUMBER));

        ATTRInstrument dto = new ATTRInstrument();

        // The constructor's fresh, empty key is dropped in favour of the one filled above.
        dto.pk = pk;

        dto.code = (String) mo.get((Field) ATTRInstrumentType.CODE);
        dto.name = (String) mo.get((Field) ATTRInstrumentType.NAME);
        dto.maturityDate = (Date) mo.get((Field) ATTRInstrumentType.MATURITY_DATE);
        dto.faceValue = (Double) mo.get((Field) ATTRInstrumentType.FACE_VALUE);
        // From here on, fields that initDefaultNotNullableValues set to -1 (currencyId,
        // instrTypeId, marketId and others) are overwritten by whatever the ManagedObject holds,
        // null included.
        dto.currencyId = (Integer) mo.get((Field) ATTRInstrumentType.CURRENCY_ID);
        dto.instrTypeId = (Integer) mo.get((Field) ATTRInstrumentType.INSTR_TYPE_ID);
        dto.instrCategoryTypeId = (Integer) mo.get((Field) ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID);
        dto.countryId = (Integer) mo.get((Field) ATTRInstrumentType.COUNTRY_ID);
        dto.underInstr = (Integer) mo.get((Field) ATTRInstrumentType.UNDER_INSTR);
        dto.headStockId = (Integer) mo.get((Field) ATTRInstrumentType.HEAD_STOCK_ID);
        dto.underType = (Integer) mo.get((Field) ATTRInstrumentType.UNDER_TYPE);
        dto.marketId = (Integer) mo.get((Field) ATTRInstrumentType.MARKET_ID);
        dto.issueDate = (Date) mo.get((Field) ATTRInstrumentType.ISSUE_DATE);
        // May arrive as null; isCashFlowsDefined reads that as false.
        dto.cashFlowFlag = (Boolean) mo.get((Field) ATTRInstrumentType.CASH_FLOW_FLAG);
        dto.firstEffectDate = (Date) mo.get((Field) ATTRInstrumentType.FIRST_EFFECT_DATE);
        dto.faceValueCurId = (Integer) mo.get((Field) ATTRInstrumentType.FACE_VALUE_CUR_ID);
        dto.quoteTypeId = (Integer) mo.get((Field) ATTRInstrumentType.QUOTE_TYPE_ID);
        dto.thirdPartyId = (Integer) mo.get((Field) ATTRInstrumentType.THIRD_PARTY_ID);
        dto.strikePrice = (Double) mo.get((Field) ATTRInstrumentType.STRIKE_PRICE);
        dto.optionType = (Integer) mo.get((Field) ATTRInstrumentType.OPTION_TYPE);
        dto.margin = (Double) mo.get((Field) ATTRInstrumentType.MARGIN);
        dto.settlementDate = (Date) mo.get((Field) ATTRInstrumentType.SETTLEMENT_DATE);
        dto.indexId = (Integer) mo.get((Field) ATTRInstrumentType.INDEX_ID);
        dto.firstInterestDate = (Date) mo.get((Field) ATTRInstrumentType.FIRST_INTEREST_DATE);
        dto.bondIssueGuaranteed = (Integer) mo.get((Field) ATTRInstrumentType.BOND_ISSUE_GUAR);
        dto.bondTypeId = (Integer) mo.get((Field) ATTRInstrumentType.BOND_TYPE_ID);
        dto.guarantorTId = (Integer) mo.get((Field) ATTRInstrumentType.GUARANTOR_T_ID);
        dto.lowerPartBasis = (Double) mo.get((Field) ATTRInstrumentType.LOWER_PART_BASIS);
        dto.rateAddFactor = (Double) mo.get((Field) ATTRInstrumentType.RATE_ADD_FACTOR);
        dto.rateMax = (Double) mo.get((Field) ATTRInstrumentType.RATE_MAX);
        dto.rateMin = (Double) mo.get((Field) ATTRInstrumentType.RATE_MIN);
        dto.upperPartBasis = (Double) mo.get((Field) ATTRInstrumentType.UPPER_PART_BASIS);
        dto.rateTypeId = (Integer) mo.get((Field) ATTRInstrumentType.RATE_TYPE_ID);
        dto.redemptionTypeId = (Integer) mo.get((Field) ATTRInstrumentType.REDEMPTION_TYPE_ID);
        dto.swapLegRef = (String) mo.get((Field) ATTRInstrumentType.SWAP_LEG_REF);
        dto.inflationLinkModelId = (Integer) mo.get((Field) ATTRInstrumentType.INFLATION_LINK_MODEL);
        dto.fixedIncomeCategoryId = (Integer) mo.get((Field) ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
        dto.embeddedOptionId = (Integer) mo.get((Field) ATTRInstrumentType.EMBEDDED_OPTION_ID);
        dto.benchId = (Integer) mo.get((Field) ATTRInstrumentType.BENCH_ID);
        dto.vintageYear = (Date) mo.get((Field) ATTRInstrumentType.VINTAGE_YEAR);
        dto.effectDate = (Date) mo.get((Field) ATTRInstrumentType.EFFECT_DATE);
        dto.endValidDate = (Date) mo.get((Field) ATTRInstrumentType.END_VALID_DATE);
        dto.creationDate = (Date) mo.get((Field) ATTRInstrumentType.CREATION_DATE);
        // Overwrites the -1 field initializer; if the ManagedObject holds null for this attribute,
        // the -1 is lost.
        dto.creationUserId = (Integer) mo.get((Field) ATTRInstrumentType.CREATION_USER_ID);
        dto.modifDate = (Date) mo.get((Field) ATTRInstrumentType.MODIF_DATE);
        dto.modifUserId = (Integer) mo.get((Field) ATTRInstrumentType.MODIF_USER_ID);
        dto.atStatutId = (Integer) mo.get((Field) ATTRInstrumentType.AT_STATUT_ID);

        return dto;
    }

    /**
     * Gives each listed Integer field -1 and margin 0, so a new instance returns these from its
     * getters instead of null. Fields not listed, such as underInstr, benchId or thirdPartyId,
     * start null.
     */
    private void initDefaultNotNullableValues() {
        // A single boxed Integer shared by every setter below; Integer is immutable, so sharing it
        // ties the fields to no common state.
        Integer defaultValue = -1;
        this.setCurrencyId(defaultValue);
        this.setOptionType(defaultValue);
        // margin is a Double, so it takes 0d rather than the Integer -1 used for the id fields.
        this.setMargin(0d);
        this.setFaceValueCurId(defaultValue);
        this.setQuoteTypeId(defaultValue);
        this.setMarketId(defaultValue);
        this.setInstrTypeId(defaultValue);
        this.setInstrCategoryTypeId(defaultValue);
        this.setCouponFrequency(defaultValue);
        this.setCountryId(defaultValue);
        this.setOptionType(defaultValue);
        this.setBondTypeId(defaultValue);
        this.setRateTypeId(defaultValue);
        this.setRedemptionTypeId(defaultValue);
        this.setInflationLinkModelId(defaultValue);
        this.setFixedIncomeCategoryId(defaultValue);
        this.setEmbeddedOptionId(defaultValue);
    }

    // Property accessors
    public ATTRInstrumentPK getPk() {
        // Returns the live key, not a copy; changing it changes this instance's id, equality and
        // hash.
        return this.pk;
    }

    /**
     * Replaces the whole key object; later setId and setReleaseNumber calls then write into the
     * new one.
     */
    public void setPk(ATTRInstrumentPK instrumentPK) {
        this.pk = instrumentPK;
    }

    @Override
    public String toString() {
        // Returns the name alone, so it is null when no name is set, and two release numbers of
        // one instrument print the same.
        return this.name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getId() {
        // Reads the key's id; getInstrId returns the same value.
        return pk.getId();
    }

    public void setId(Integer id) {
        // Writes into the existing key object, so any holder of that key obtained through getPk
        // sees the new id.
        pk.setId(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the key only: two instances with the same id and release number are equal
        // whatever their other fields hold, and ATTRInstrumentPK.equals makes the decision.
        if (obj instanceof ATTRInstrument) {
            return this.pk.equals(((ATTRInstrument) obj).getPk());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the key; changing id or release number on an instance already
        // stored in a hash-based set or map leaves it filed under the old hash.
        return pk.hashCode();
    }

    public Integer getBenchId() {
        return benchId;
    }

    public void setBenchId(Integer benchId) {
        this.benchId = benchId;
    }

    @Override
    public boolean isCashFlowsDefined() {
        // Boolean.TRUE.equals gives false for both null and FALSE, so only an explicit TRUE
        // counts.
        return Boolean.TRUE.equals(cashFlowFlag);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public Double getFixedInterestRate() {
        // Null on every instance until setFixedInterestRate runs, since no other path assigns it.
        return fixedInterestRate;
    }

    @Override
    public Integer getCouponFrequency() {
        // -1 on fresh and of-built instances until setCouponFrequency runs.
        return couponFrequency;
    }

    @Override
    public Date getMaturityDate() {
        return maturityDate;
    }

    public void setFixedInterestRate(Double coupon) {
        this.fixedInterestRate = coupon;
    }

    public void setCouponFrequency(Integer frequency) {
        this.couponFrequency = frequency;
    }

    public void setMaturityDate(Date maturityDate) {
        this.maturityDate = maturityDate;
    }

    @Override
    public Double getSafeFaceValue() {
        // Returns the stored faceValue only when DoubleUtils.isNaNOrNullOrZero(faceValue) is
        // false; otherwise ATTRInstrumentType.DEFAULT_FACE_VALUE is returned instead. getFaceValue
        // keeps giving the raw field.
        return DoubleUtils.isNaNOrNullOrZero(faceValue) ? ATTRInstrumentType.DEFAULT_FACE_VALUE
                : faceValue;
    }

    @Override
    public Double getFaceValue() {
        // Raw value as stored, which can be null; getSafeFaceValue applies the default.
        return this.faceValue;
    }

    public void setFaceValue(Double nominal) {
        this.faceValue = nominal;
    }

    public Integer getReleaseNumber() {
        // Delegates to the key, like getId.
        return pk.getReleaseNumber();
    }

    public void setReleaseNumber(Integer releaseNumber) {
        // Writes into the same key object as setId, so it also changes equals and hashCode.
        pk.setReleaseNumber(releaseNumber);
    }

    @Override
    public Integer getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Integer currencyId) {
        this.currencyId = currencyId;
    }

    @Override
    public Integer getInstrId() {
        // Same value as getId; both read the key's id.
        return pk.getId();
    }

    @Override
    public Integer getInstrTypeId() {
        return instrTypeId;
    }

    public void setInstrTypeId(Integer instrTypeId) {
        this.instrTypeId = instrTypeId;
    }

    @Override
    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    @Override
    public Integer getInstrCategoryTypeId() {
        return instrCategoryTypeId;
    }

    public void setInstrCategoryTypeId(Integer instrCategoryTypeId) {
        this.instrCategoryTypeId = instrCategoryTypeId;
    }

    @Override
    public Integer getUnderInstr() {
        return underInstr;
    }

    public void setUnderInstr(Integer underInstr) {
        this.underInstr = underInstr;
    }

    @Override
    public Integer getUnderType() {
        return underType;
    }

    public void setUnderType(Integer underType) {
        this.underType = underType;
    }

    @Override
    public Date getDateForMaturity() {
        // A set firstCallDate is returned as is, with no comparison against maturityDate, so it
        // wins even when it falls later. Only when it is null does maturityDate come back, and
        // that may itself be null.
        if (null != this.firstCallDate)
            return this.firstCallDate;
        else
            return this.maturityDate;
    }

    @Override
    public DynamicTypology retrieveDynamicTypology() {
        // The instrument is its own DynamicTypology, so callers get this same object back.
        return this;
    }

    public Integer getHeadStockId() {
        return headStockId;
    }

    public void setHeadStockId(Integer headStockId) {
        this.headStockId = headStockId;
    }

    public Integer getAtStatutId() {
        return atStatutId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Integer getCreationUserId() {
        return creationUserId;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Date getEndValidDate() {
        return endValidDate;
    }

    public Date getModifDate() {
        return modifDate;
    }

    public Integer getModifUserId() {
        return modifUserId;
    }

    public void setAtStatutId(Integer atStatutId) {
        this.atStatutId = atStatutId;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreationUserId(Integer creationUserId) {
        this.creationUserId = creationUserId;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public void setEndValidDate(Date endValidDate) {
        this.endValidDate = endValidDate;
    }

    public void setModifDate(Date modifDate) {
        this.modifDate = modifDate;
    }

    public void setModifUserId(Integer modifUserId) {
        this.modifUserId = modifUserId;
    }

    @Override
    public Integer getMarketId() {
        return marketId;
    }

    public void setMarketId(Integer marketId) {
        this.marketId = marketId;
    }

    @Override
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Boolean getCashFlowFlag() {
        // Raw three-state value (null, TRUE or FALSE); isCashFlowsDefined collapses null to false.
        return cashFlowFlag;
    }

    public void setCashFlowFlag(Boolean cashFlowFlag) {
        this.cashFlowFlag = cashFlowFlag;
    }

    public Date getFirstEffectDate() {
        return firstEffectDate;
    }

    public void setFirstEffectDate(Date firstEffectDate) {
        this.firstEffectDate = firstEffectDate;
    }

    @Override
    public Integer getInstrMarketTypeId() {
        // This getter and the three that follow return null unconditionally; no field in this
        // class backs them and no setters exist.
        return null;
    }

    @Override
    public Integer getMpalSectorId() {
        return null;
    }

    @Override
    public Integer getPromoterTId() {
        return null;
    }

    @Override
    public Integer getQuoteMethodId() {
        return null;
    }

    @Override
    public Integer getFaceValueCurId() {
        // -1 by default; of overwrites it from FACE_VALUE_CUR_ID.
        return faceValueCurId;
    }

    public void setFaceValueCurId(Integer faceValueCurId) {
        this.faceValueCurId = faceValueCurId;
    }

    @Override
    public Integer getQuoteTypeId() {
        return quoteTypeId;
    }

    public void setQuoteTypeId(Integer quoteTypeId) {
        this.quoteTypeId = quoteTypeId;
    }

    public Integer getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(Integer thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public Double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(Double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public Integer getOptionType() {
        // -1 by default; initDefaultNotNullableValues assigns it that value twice.
        return optionType;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }

    public Double getMargin() {
        // 0 by default; of overwrites it from MARGIN, possibly with null.
        return margin;
    }

    public void setMargin(Double margin) {
        this.margin = margin;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }

    @Override
    public Date getFirstCallDate() {
        // Raw call date; getDateForMaturity checks it before maturityDate.
        return firstCallDate;
    }

    public void setFirstCallDate(Date firstCallDate) {
        this.firstCallDate = firstCallDate;
    }

    public Integer getIndexId() {
        return indexId;
    }

    public void setIndexId(Integer indexId) {
        this.indexId = indexId;
    }

    @Override
    public Date getFirstInterestDate() {
        return firstInterestDate;
    }

    public void setFirstInterestDate(Date firstInterestDate) {
        this.firstInterestDate = firstInterestDate;
    }

    public Integer getBondIssueGuaranteed() {
        return bondIssueGuaranteed;
    }

    public void setBondIssueGuaranteed(Integer bondIssueGuaranteed) {
        this.bondIssueGuaranteed = bondIssueGuaranteed;
    }

    public Integer getBondTypeId() {
        return bondTypeId;
    }

    public void setBondTypeId(Integer bondTypeId) {
        this.bondTypeId = bondTypeId;
    }

    public Integer getGuarantorTId() {
        return guarantorTId;
    }

    public void setGuarantorTId(Integer guarantorTId) {
        this.guarantorTId = guarantorTId;
    }

    public Double getLowerPartBasis() {
        return lowerPartBasis;
    }

    public void setLowerPartBasis(Double lowerPartBasis) {
        this.lowerPartBasis = lowerPartBasis;
    }

    public Double getRateAddFactor() {
        return rateAddFactor;
    }

    public void setRateAddFactor(Double rateAddFactor) {
        this.rateAddFactor = rateAddFactor;
    }

    public Double getRateMax() {
        return rateMax;
    }

    public void setRateMax(Double rateMax) {
        this.rateMax = rateMax;
    }

    public Double getRateMin() {
        return rateMin;
    }

    public void setRateMin(Double rateMin) {
        this.rateMin = rateMin;
    }

    public Double getUpperPartBasis() {
        return upperPartBasis;
    }

    public void setUpperPartBasis(Double upperPartBasis) {
        this.upperPartBasis = upperPartBasis;
    }

    public Integer getRateTypeId() {
        return rateTypeId;
    }

    public void setRateTypeId(Integer rateTypeId) {
        this.rateTypeId = rateTypeId;
    }

    public Integer getRedemptionTypeId() {
        return redemptionTypeId;
    }

    public void setRedemptionTypeId(Integer redemptionTypeId) {
        this.redemptionTypeId = redemptionTypeId;
    }

    public String getSwapLegRef() {
        return swapLegRef;
    }

    public void setSwapLegRef(String swapLegRef) {
        this.swapLegRef = swapLegRef;
    }

    public Integer getInflationLinkModelId() {
        return inflationLinkModelId;
    }

    public void setInflationLinkModelId(Integer inflationLinkModelId) {
        this.inflationLinkModelId = inflationLinkModelId;
    }

    @Override
    public Integer getFixedIncomeCategoryId() {
        // -1 by default; of overwrites it from FIXED_INCOME_CATEGORY_ID.
        return fixedIncomeCategoryId;
    }

    public void setFixedIncomeCategoryId(Integer fixedIncomeCategoryId) {
        this.fixedIncomeCategoryId = fixedIncomeCategoryId;
    }

    @Override
    public Integer getEmbeddedOptionId() {
        // -1 by default; of overwrites it from EMBEDDED_OPTION_ID.
        return embeddedOptionId;
    }

    public void setEmbeddedOptionId(Integer embeddedOptionId) {
        this.embeddedOptionId = embeddedOptionId;
    }

    public Date getVintageYear() {
        // Holds a full Date, copied in of from VINTAGE_YEAR.
        return vintageYear;
    }

    public void setVintageYear(Date vintageYear) {
        this.vintageYear = vintageYear;
    }
}
