/*
 * Holds one instrument's attributes as a mutable record for this data-management layer. Most
 * values sit in an Object array whose slots come from one static field-to-index map, typogen
 * values sit in a separate map keyed by typogen type id, and comments sit in a set. Typed getters
 * and setters turn ints, doubles and booleans into stored objects and back through a few private
 * helpers, each with its own rule for zero and null. Data comes in through the managed-object
 * constructor and goes out through getAttrInstrumentMo. equals, hashCode and compareTo look only
 * at id and release id, while equalsAll compares content.
 */
package com.brabetor.interfaces.datamgt.types.model;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.Comparators;
import com.brabetor.interfaces.datamgt.types.model.util.InstrumentUtils;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeTypeInitialMoIds;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * equals and hashCode depend on id and release id, and setId and setReleaseId can change both, so
 * an instance stored as a HashSet element or HashMap key must not have either changed while it is
 * stored.
 */
public class Instrument implements Modifiable, Identifiable, Cloneable, Comparable<Instrument> {

    /**
     * Shared field-to-slot index for every instance. Every values array is sized from it, and all
     * getField and setField calls need the field to be present here.
     */
    private static final transient Map<Field, Integer> indexByField = InstrumentUtils.register();
    /**
     * Maps a typogen type id to the chosen value id, and a key may map to null. It is not final
     * because cloneTypogens gives each clone a new map.
     */
    private Map<Integer, Integer> typogenValueByTypogenTypeId = new HashMap<>();
    /**
     * Not final, because both setComments overloads replace the set; getComments hands out this
     * same set.
     */
    private Set<ShortComment> comments = new HashSet<>();
    /**
     * Its length is fixed at the registry size when the instance is built, and each slot is read
     * and written only through the index taken from indexByField.
     */
    private final Object[] values;
    /**
     * Kept outside the values array, so getAttrInstrumentMo has to write it to
     * ATTRInstrumentType.ID on its own.
     */
    private int id;


    /**
     * Fills every registered slot with its field's default, so getters start from those defaults
     * rather than from null.
     */
    public Instrument() {
        values = new Object[indexByField.size()];

        // Each registered field gets its default, so a slot holds null at the start only when that
        // field's default is null.
        for (Map.Entry<Field, Integer> fieldIntegerEntry : indexByField.entrySet()) {
            Field field = fieldIntegerEntry.getKey();
            values[indexByField.get(field)] = field.getDefaultValue();
        }

    }

    /**
     * Copies only non-key ATTRInstrument fields that have a slot. Id and release number are then
     * set separately; both casts unbox and throw when the managed object holds null.
     */
    public Instrument(ManagedObject attrInstrumentMo) {
        // Registered fields that are not in the non-key ATTRInstrument list keep a null slot here,
        // not their default as in the no-argument constructor.
        values = new Object[indexByField.size()];

        for (Field field : ATTRInstrumentType.INSTANCE.getFieldsWithoutKeyFields()) {
            // Without this skip, a field with no slot would give a null index and unboxing it
            // would throw.
            if (indexByField.get(field) == null) {
                continue;
            }
            // Values go in exactly as the managed object holds them, without the typed setters, so
            // a zero link stays 0 here, while setIntFromLink would turn it into null or -1.
            values[indexByField.get(field)] = attrInstrumentMo.get(field);
        }
        // setReleaseId stores 0 as null, so a zero release number reads back as 0 without being
        // stored.
        setId(attrInstrumentMo.get(ATTRInstrumentType.ID));
        // If the loop above already copied RELEASE_NUMBER into its slot, this call overwrites it
        // in setInt form.
        setReleaseId(attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER));
    }

    /**
     * Copies only id and the values array, a shallow copy of its elements. The clone method
     * supplies comments and typogens afterwards.
     */
    private Instrument(Instrument toClone) {
        // The new instance runs its field initializers first, so it starts with an empty typogen
        // map and comment set until clone replaces them.
        id = toClone.id;
        values = new Object[toClone.values.length];
        // Date values are mutable objects shared by both copies, so a Date changed in place
        // through one copy's getter also changes in the other.
        System.arraycopy(toClone.values, 0, values, 0, values.length);
    }

    public void setEntityCreationDate(Date entityCreationDate) {
        // Entity creation date is stored in FIRST_EFFECT_DATE, a different slot from
        // CREATION_DATE, which getCreationDate reads.
        setField(ATTRInstrumentType.FIRST_EFFECT_DATE, entityCreationDate);
    }

    @Override
    public Date getEntityCreationDate() {
        return getField(ATTRInstrumentType.FIRST_EFFECT_DATE);
    }

    public Date getEndValidityDate() {
        return getField(ATTRInstrumentType.END_VALID_DATE);
    }

    @Override
    public Date getBeginValidityDate() {
        // Begin validity is stored in EFFECT_DATE, and end validity in END_VALID_DATE.
        return getField(ATTRInstrumentType.EFFECT_DATE);
    }

    public void setBeginValidityDate(Date beginValidityDate) {
        setField(ATTRInstrumentType.EFFECT_DATE, beginValidityDate);
    }

    public void setInstrTypeId(int instrTypeId) {
        // A link setter, so setInstrTypeId(0) stores null or -1, and getInstrTypeId reads -1 in
        // both cases.
        setIntFromLink(instrTypeId, ATTRInstrumentType.INSTR_TYPE_ID);
    }

    public void setCashFlowFlag(int cashFlowFlag) {
        // Only 0 and 1 come back unchanged, as the int is turned into a Boolean.
        setIntFromBoolean(cashFlowFlag, ATTRInstrumentType.CASH_FLOW_FLAG);
    }

    public int getCashFlowFlag() {
        return getIntFromBoolean(ATTRInstrumentType.CASH_FLOW_FLAG);
    }

    public void setExcludedSecurityCheck(int excludedSecurityCheck) {
        setIntFromBoolean(excludedSecurityCheck, ATTRInstrumentType.EXCLUDED_SECURITY_CHECK);
    }

    public int getExcludedSecurityCheck() {
        return getIntFromBoolean(ATTRInstrumentType.EXCLUDED_SECURITY_CHECK);
    }

    public void setCountryId(int countryId) {
        setIntFromLink(countryId, ATTRInstrumentType.COUNTRY_ID);
    }

    public void setHeadStockId(int headStockId) {
        // Uses setInt, not the link rule, so setHeadStockId(0) stores null and getHeadStockId
        // returns 0 rather than -1.
        setInt(headStockId, ATTRInstrumentType.HEAD_STOCK_ID);
    }

    public void setInstrumentOffsetId(int instrumentOffsetId) {
        setInt(instrumentOffsetId, ATTRInstrumentType.INSTRUMENT_OFFSET_ID);
    }

    public void setBenchId(int benchId) {
        // Because the setter uses the link rule and the getter uses getInt, setBenchId(0) reads
        // back as 0 when BENCH_ID allows null but as -1 when it does not.
        setIntFromLink(benchId, ATTRInstrumentType.BENCH_ID);
    }

    public void setIssuerId(int issuerId) {
        // The issuer is kept in the THIRD_PARTY_ID slot; getIssuerId reads the same slot.
        setIntFromLink(issuerId, ATTRInstrumentType.THIRD_PARTY_ID);
    }

    public void setCurrencyId(int currencyId) {
        setIntFromLink(currencyId, ATTRInstrumentType.CURRENCY_ID);
    }

    /**
     * Typogen values are keyed by numeric type ids; each getter must use the same id as its
     * setter.
     */
    public void setMsciId(int msciId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MSCI_IND_SECTOR_ID, msciId);
    }

    public void setSbfId(int sbfId) {
        // Typogen setters store the int as given with no zero rule, so setSbfId(0) stores 0 and
        // getSbfId then returns 0, not UNDEFINED's id.
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_SBF_INDUSTRIAL_SECTOR_ID, sbfId);
    }

    public void setStoxxId(int stoxxId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_STOXX_SECTORS_ID, stoxxId);
    }

    public void setFootsieId(int footsieId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_FTSE_SECTORS_ID, footsieId);
    }

    public void setUdIndustrial(int udIndustrial) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD_INDUSTRIAL_SECTORS_ID, udIndustrial);
    }

    public void setMaturity(int maturity) {
        // Stored in the typogen map, not in values, so getAttrInstrumentMo does not write it.
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MATURITY_CLASS_TYPE_ID, maturity);

    }

    public void setDuration(int duration) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_DURATION_CLASS_TYPE_ID, duration);
    }

    public void setMarket(int market) {
        setIntFromLink(market, ATTRInstrumentType.MARKET_ID);
    }

    public void setQuoteType(int quoteType) {
        setIntFromLink(quoteType, ATTRInstrumentType.QUOTE_TYPE_ID);
    }

    public void setInstrumentCode(String instrumentCode) {
        // Stored as given, null included; equalsAll compares the code in a null-safe way.
        setField(ATTRInstrumentType.CODE, instrumentCode);
    }

    public void setInstrumentCategory(int instrumentCategory) {
        setIntFromLink(instrumentCategory, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID);
    }

    public void setModifDuration(int modifDuration) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MODIF_DURATION_CLASS_TYPE_ID, modifDuration);
    }

    public void setStrikePrice(double strikePrice) {
        // The double is boxed to a Double; getStrikePrice reads an unset slot as 0.0.
        setField(ATTRInstrumentType.STRIKE_PRICE, strikePrice);
    }

    public void setMargin(double _margin) {
        setField(ATTRInstrumentType.MARGIN, _margin);
    }

    public void setSettlementDate(Date settlementDate) {
        setField(ATTRInstrumentType.SETTLEMENT_DATE, settlementDate);
    }

    public int getMsciId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MSCI_IND_SECTOR_ID);
    }

    public void setOptionType(int optionType) {
        // A link setter like the others here: zero becomes null or -1.
        setIntFromLink(optionType, ATTRInstrumentType.OPTION_TYPE);
    }

    public int getInstrTypeId() {
        // Returns -1 both when the slot is null and when -1 was stored for a non-nullable field.
        return getIntFromLink(ATTRInstrumentType.INSTR_TYPE_ID);
    }

    public int getCountryId() {
        return getIntFromLink(ATTRInstrumentType.COUNTRY_ID);
    }

    public int getHeadStockId() {
        // Read with getInt, so an unset value reads as 0, matching setHeadStockId's zero rule.
        return getInt(ATTRInstrumentType.HEAD_STOCK_ID);
    }

    public int getInstrumentOffsetId() {
        return getInt(ATTRInstrumentType.INSTRUMENT_OFFSET_ID);
    }

    /**
     * Read with getInt, so an unset bench reads as 0, although the setter stores zero as -1 when
     * the field does not allow null.
     */
    public int getBenchId() {
        return getInt(ATTRInstrumentType.BENCH_ID);
    }

    public int getIssuerId() {
        return getIntFromLink(ATTRInstrumentType.THIRD_PARTY_ID);
    }

    public int getCurrencyId() {
        return getIntFromLink(ATTRInstrumentType.CURRENCY_ID);
    }

    /**
     * A type id with no entry, or one mapped to null, reads as TTypogenTypeType.UNDEFINED's id
     * instead of null.
     */
    private int getIntTypogenValue(int instrumentMsciIndSectorId) {
        // The cast expects an Integer, which is what setTypogenValue stores.
        Integer typogenValue = (Integer) getTypogenValue(instrumentMsciIndSectorId);
        return typogenValue == null ? TTypogenTypeType.UNDEFINED.getId() : typogenValue.intValue();
    }

    public Date getFirstCallDate() {
        // No slot backs this value, and equalsAll does not compare it.
        return null;
    }

    public int getSbfId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_SBF_INDUSTRIAL_SECTOR_ID);
    }

    public int getStoxxId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_STOXX_SECTORS_ID);
    }

    public int getFootsieId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_FTSE_SECTORS_ID);
    }

    public int getUdIndustrial() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD_INDUSTRIAL_SECTORS_ID);
    }

    public int getMaturity() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MATURITY_CLASS_TYPE_ID);
    }

    public int getDuration() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_DURATION_CLASS_TYPE_ID);
    }

    public int getMarket() {
        return getIntFromLink(ATTRInstrumentType.MARKET_ID);
    }

    public int getQuoteType() {
        return getIntFromLink(ATTRInstrumentType.QUOTE_TYPE_ID);
    }

    public String getInstrumentCode() {
        return getField(ATTRInstrumentType.CODE);
    }

    public int getInstrumentCategory() {
        return getIntFromLink(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID);
    }

    public int getModifDuration() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MODIF_DURATION_CLASS_TYPE_ID);
    }

    public double getStrikePrice() {
        // An unset slot and an explicit 0.0 both return 0.0.
        return getDouble(ATTRInstrumentType.STRIKE_PRICE);
    }

    public double getMargin() {
        return getDouble(ATTRInstrumentType.MARGIN);
    }

    public Date getSettlementDate() {
        return getField(ATTRInstrumentType.SETTLEMENT_DATE);
    }

    /**
     * The value is dropped, and getFirstCallDate always returns null.
     */
    public void setFirstCallDate(Date firstCallDate) {
        // intentionally ignored
    }

    public int getOptionType() {
        return getIntFromLink(ATTRInstrumentType.OPTION_TYPE);
    }


    public int getFixedIncomeCategoryId() {
        // Both directions use the link rule, so 0 in reads back as -1.
        return getIntFromLink(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
    }

    public void setFixedIncomeCategoryId(int fixedIncomeCategoryId) {
        setIntFromLink(fixedIncomeCategoryId,ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
    }

    public int getEmbeddedOptionId() {
        return getIntFromLink(ATTRInstrumentType.EMBEDDED_OPTION_ID);
    }

    public void setEmbeddedOptionId(int embeddedOptionId) {
        setIntFromLink(embeddedOptionId, ATTRInstrumentType.EMBEDDED_OPTION_ID);
    }

    public int getUdClassif1() {
        // Each of the fourteen user-defined classifications uses its own typogen type id, from
        // INSTR_UD_CLASSIF_01_ID to INSTR_UD_CLASSIF_14_ID, and equalsAll compares all fourteen.
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_01_ID);
    }

    public void setUdClassif1(int udClassif1) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_01_ID, udClassif1);
    }

    public int getUdClassif2() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_02_ID);
    }

    public void setUdClassif2(int udClassif2) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_02_ID, udClassif2);
    }

    public int getUdClassif3() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_03_ID);
    }

    public void setUdClassif3(int udClassif3) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_03_ID, udClassif3);
    }

    public int getUdClassif4() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_04_ID);

    }

    public void setUdClassif4(int udClassif4) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_04_ID, udClassif4);
    }

    public int getUdClassif5() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_05_ID);

    }

    public void setUdClassif5(int udClassif5) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_05_ID, udClassif5);
    }

    public int getUdClassif6() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_06_ID);
    }

    public void setUdClassif6(int udClassif6) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_06_ID, udClassif6);
    }

    public int getUdClassif7() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_07_ID);
    }

    public void setUdClassif7(int udClassif7) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_07_ID, udClassif7);
    }

    public int getUdClassif8() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_08_ID);

    }

    public void setUdClassif8(int udClassif8) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_08_ID, udClassif8);
    }

    public int getUdClassif9() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_09_ID);
    }

    public void setUdClassif9(int udClassif9) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_09_ID, udClassif9);
    }

    public int getUdClassif10() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_10_ID);
    }

    public void setUdClassif10(int udClassif10) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_10_ID, udClassif10);
    }

    public int getUdClassif11() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_11_ID);
    }

    public void setUdClassif11(int udClassif11) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_11_ID, udClassif11);
    }

    public int getUdClassif12() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_12_ID);
    }

    public void setUdClassif12(int udClassif12) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_12_ID, udClassif12);
    }

    public int getUdClassif13() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_13_ID);
    }

    public void setUdClassif13(int udClassif13) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_13_ID, udClassif13);
    }

    public int getUdClassif14() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_14_ID);
    }

    public void setUdClassif14(int udClassif14) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTR_UD_CLASSIF_14_ID, udClassif14);
    }

    public void setStatusId(int statusId) {
        // The status is held in the AT_STATUT_ID slot and follows the link rule; equalsAll does
        // not compare it.
        setIntFromLink(statusId, ATTRInstrumentType.AT_STATUT_ID);
    }

    public int getStatusId() {
        return getIntFromLink(ATTRInstrumentType.AT_STATUT_ID);
    }

    @Override
    public Date getCreationDate() {
        // Reads CREATION_DATE, which is not the FIRST_EFFECT_DATE slot behind
        // getEntityCreationDate.
        return getField(ATTRInstrumentType.CREATION_DATE);
    }

    public int getCreatorId() {
        // Creator and modifier ids follow the link rule, and equalsAll compares neither of them.
        return getIntFromLink(ATTRInstrumentType.CREATION_USER_ID);
    }

    @Override
    public int getModifierId() {
        return getIntFromLink(ATTRInstrumentType.MODIF_USER_ID);
    }

    @Override
    public int getReleaseId() {
        // equals, hashCode and compareTo all depend on this value, and an unset release reads as
        // 0.
        return getInt(ATTRInstrumentType.RELEASE_NUMBER);
    }

    public void setCreationDate(Date creationDate) {
        setField(ATTRInstrumentType.CREATION_DATE, creationDate);
    }

    public void setCreatorId(int creatorId) {
        setIntFromLink(creatorId, ATTRInstrumentType.CREATION_USER_ID);
    }


    public void setModifierId(int modifierId) {
        setIntFromLink(modifierId, ATTRInstrumentType.MODIF_USER_ID);
    }

    public void setReleaseId(int releaseId) {
        // Changes this instance's equality and hash, since both use the release id;
        // setReleaseId(0) stores null.
        setInt(releaseId, ATTRInstrumentType.RELEASE_NUMBER);
    }

    public int getMoodRatingId() {
        // The rating ids are typogen values, so an absent rating reads as UNDEFINED's id rather
        // than 0 or -1.
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MOOD_RATING_ID);
    }

    public void setMoodRatingId(int moodRatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_MOOD_RATING_ID, moodRatingId);
    }

    public int getSpRatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_SP_RATING_ID);
    }

    public void setSpRatingId(int spRatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_SP_RATING_ID, spRatingId);
    }

    public int getFitchRatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_FITCH_RATING_ID);
    }

    public void setFitchRatingId(int fitchRatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_FITCH_RATING_ID, fitchRatingId);
    }

    public int getUdRatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD_RATING_ID);
    }

    public void setUdRatingId(int udRatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD_RATING_ID, udRatingId);
    }

    public int getUd1RatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD1_RATING_ID);
    }

    public void setUd1RatingId(int ud1RatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD1_RATING_ID, ud1RatingId);
    }

    public int getUd2RatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD2_RATING_ID);

    }

    public void setUd2RatingId(int ud2RatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD2_RATING_ID, ud2RatingId);
    }

    public int getUd3RatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD3_RATING_ID);

    }

    public void setUd3RatingId(int ud3RatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD3_RATING_ID, ud3RatingId);
    }

    public int getUd4RatingId() {
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD4_RATING_ID);

    }

    public void setUd4RatingId(int ud4RatingId) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_UD4_RATING_ID, ud4RatingId);
    }

    public int getCouponFreq() {
        // The coupon frequency is a typogen value, not a values-array slot.
        return getIntTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_COUPON_FREQUENCY_ID);
    }

    public double getFaceValue() {
        // equalsAll compares face value with a tolerance, not with exact equality.
        return getDouble(ATTRInstrumentType.FACE_VALUE);

    }

    public int getFaceValueCur() {
        // Follows the link rule; the face value currency is a separate slot from the instrument's
        // CURRENCY_ID.
        return getIntFromLink(ATTRInstrumentType.FACE_VALUE_CUR_ID);
    }

    public void setName(String name) {
        setField(ATTRInstrumentType.NAME,name);
    }

    public String getName(){
        return getField(ATTRInstrumentType.NAME);
    }

    public void setCouponFreq(int couponFreq) {
        setTypogenValue(TTypogenTypeTypeInitialMoIds.INSTRUMENT_COUPON_FREQUENCY_ID,couponFreq);

    }

    public Date getMaturDate() {
        return getField(ATTRInstrumentType.MATURITY_DATE);
    }

    public Double getFixedInterestRate() {
        // No slot backs this value, and equalsAll does not compare it.
        return null;
    }

    public void setFaceValue(double faceValue) {
        setField(ATTRInstrumentType.FACE_VALUE,faceValue);

    }

    public void setFaceValueCur(int faceValueCurId) {
        setIntFromLink(faceValueCurId,ATTRInstrumentType.FACE_VALUE_CUR_ID);
    }

    /**
     * The value is dropped, and getFixedInterestRate always returns null.
     */
    public void setFixedInterestRate(double fixedInterestRate) {
        // intentionally ignored
    }

    public void setMaturDate(Date date) {
        setField(ATTRInstrumentType.MATURITY_DATE,date);

    }

    public int getUnderInstrId() {
        // Uses getInt and setInt, so 0 means unset for the underlying instrument, not -1.
        return getInt(ATTRInstrumentType.UNDER_INSTR);
    }

    public void setUnderInstrId(int underInstrId) {
        setInt(underInstrId,ATTRInstrumentType.UNDER_INSTR);
    }

    public Date getIssueDate() {
        return getField((ATTRInstrumentType.ISSUE_DATE));
    }

    public void setIssueDate(Date issueDate) {
        setField(ATTRInstrumentType.ISSUE_DATE,issueDate);
    }

    public int getIndexId() {
        return getIntFromLink((ATTRInstrumentType.INDEX_ID));
    }

    public void setIndexId(int indexId) {
        setIntFromLink(indexId,ATTRInstrumentType.INDEX_ID);
    }

    public int getUnderInstrType() {
        // Uses the same getInt and setInt pair as the underlying instrument id.
        return getInt(ATTRInstrumentType.UNDER_TYPE);
    }

    public void setUnderInstrType(int underInstrType) {
        setInt(underInstrType,ATTRInstrumentType.UNDER_TYPE);
    }

    public Date getFirstInterestDate() {
        return getField(ATTRInstrumentType.FIRST_INTEREST_DATE);
    }

    public void setFirstInterestDate(Date firstInterestDate) {
        setField(ATTRInstrumentType.FIRST_INTEREST_DATE,firstInterestDate);
    }

    /**
     * This class has no setter for this slot; its value comes from the managed-object constructor,
     * the field default or a field container, and equalsAll reads it.
     */
    private int getBondIssueGuaranteed() {
        return getInt(ATTRInstrumentType.BOND_ISSUE_GUAR);
    }

    private int getBondTypeId() {
        return getIntFromLink(ATTRInstrumentType.BOND_TYPE_ID);
    }

    private double getBondWithHoldingTxRate() {
        return getDouble(ATTRInstrumentType.BOND_WH_TAX_RATE);
    }

    private int getCouponConvTypeId() {
        return getIntFromLink(ATTRInstrumentType.COUPON_CONV_TYPE);
    }

    private int getGuarantorTId() {
        return getIntFromLink(ATTRInstrumentType.GUARANTOR_T_ID);
    }

    private double getLowerPartBasis() {
        return getDouble(ATTRInstrumentType.LOWER_PART_BASIS);
    }

    public double getRateAddFactor() {
        return getDouble(ATTRInstrumentType.RATE_ADD_FACTOR);
    }

    public void setRateAddFactor(double rateAddFactor) {
        // Boxed and stored as given; equalsAll compares it exactly, with no tolerance.
        setField(ATTRInstrumentType.RATE_ADD_FACTOR,rateAddFactor);
    }

    private double getRateMax() {
        return getDouble(ATTRInstrumentType.RATE_MAX);
    }

    private double getRateMin() {
        return getDouble(ATTRInstrumentType.RATE_MIN);
    }

    private double getRateMultiFactor() {
        return  getDouble(ATTRInstrumentType.RATE_MULT_FACTOR);
    }

    public int getRateTypeId() {
        // The rate type follows the link rule on both the getter and the setter.
        return getIntFromLink(ATTRInstrumentType.RATE_TYPE_ID);
    }

    public void setRateTypeId(int typeId) {
        setIntFromLink(typeId,ATTRInstrumentType.RATE_TYPE_ID);
    }

    private int getRedemptionTypeId() {
        return getIntFromLink(ATTRInstrumentType.REDEMPTION_TYPE_ID);
    }

    private String getSwapLegRef() {
        return getField(ATTRInstrumentType.SWAP_LEG_REF);
    }

    private double getUpperPartBasis() {
        return getDouble(ATTRInstrumentType.UPPER_PART_BASIS);
    }

    public int getInflationLinkModelId() {
        return getIntFromLink(ATTRInstrumentType.INFLATION_LINK_MODEL);
    }

    public void setInflationLinkModelId(int inflationLinkModelId) {
        setIntFromLink(inflationLinkModelId, ATTRInstrumentType.INFLATION_LINK_MODEL);
    }

    @Override
    public void setId(int id) {
        // Changes equals and hashCode, which use the id together with the release id.
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setVintageYear(Date classVintage) {
        // The vintage year is a full Date stored in the VINTAGE_YEAR slot; equalsAll compares it
        // with SelectedDate.compare.
        setField(ATTRInstrumentType.VINTAGE_YEAR, classVintage);
    }

    public Date getVintageYear() {
        return getField(ATTRInstrumentType.VINTAGE_YEAR);
    }

    public String getFactsetCode() {
        // The code strings are read only here; equalsAll compares them with StringUtils.equals.
        return getField(ATTRInstrumentType.FACTSET_CODE);
    }

    public String getFactsetRegionalCode() {
        return getField(ATTRInstrumentType.FACTSET_REGIONAL_CODE);
    }

    /**
     * Copies id and values through the private constructor, then deep-copies comments and typogens
     * so they are not shared. Any exception makes this return null rather than throw.
     */
    @Override
    public Object clone() {
        try {
            Instrument cloned = new Instrument(this);
            // Comments are cloned before typogens, and a failure in any of these steps makes clone
            // return null.
            cloneComments(cloned);
            cloneTypogens(cloned);
            return cloned;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Identity is id plus release id alone; equalsAll compares content. hashCode uses the same two
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        boolean res = false;
        // instanceof also accepts subclasses, so an instance of a subclass can equal an Instrument
        // with the same id and release.
        if (obj instanceof Instrument) {
            Instrument instrument = (Instrument) obj;
            EqualsBuilder eq = new EqualsBuilder();
            eq.append(this.getId(), instrument.getId())
                .append(this.getReleaseId(), instrument.getReleaseId());
            res = eq.isEquals();
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Built from the same two ints as equals, so instances that are equal always hash the
        // same.
        return new HashCodeBuilder().append(getId()).append(getReleaseId()).toHashCode();
    }

    /**
     * Compares fields one at a time and returns at the first difference. Face value, strike price
     * and margin allow a 1e-08 tolerance, dates go through SelectedDate.compare, and the other
     * doubles must match exactly. Comments are compared last.
     */
    public boolean equalsAll(Object instr) {
        // Status, creator and modifier ids, creation and entity-creation dates, and begin and end
        // validity dates are not compared here.
        if (instr == null) {
            return false;
        }
        if (!(instr instanceof Instrument)) {
            return false;
        }
        Instrument instrument = (Instrument) instr;
        // Both codes null counts as equal; one null and one not counts as different.
        if (getInstrumentCode() == null?instrument.getInstrumentCode() != null: !getInstrumentCode().equals(instrument.getInstrumentCode())) {
            return false;
        }
        if (getReleaseId() != instrument.getReleaseId()) {
            return false;
        }
        if (getInstrTypeId() != instrument.getInstrTypeId()) {
            return false;
        }
        if (getInstrumentCategory() != instrument.getInstrumentCategory()) {
            return false;
        }
        if (getQuoteType() != instrument.getQuoteType()) {
            return false;
        }
        if (getCurrencyId() != instrument.getCurrencyId()) {
            return false;
        }
        if (getIssuerId() != instrument.getIssuerId()) {
            return false;
        }
        if (getMarket() != instrument.getMarket()) {
            return false;
        }
        if (getCountryId() != instrument.getCountryId()) {
            return false;
        }
        // The typogen getters turn a missing key or a null into UNDEFINED's id, so here an absent
        // classification equals one set to that id.
        if (getSbfId() != instrument.getSbfId()) {
            return false;
        }
        if (getStoxxId() != instrument.getStoxxId()) {
            return false;
        }
        if (getFootsieId() != instrument.getFootsieId()) {
            return false;
        }
        if (getMsciId() != instrument.getMsciId()) {
            return false;
        }
        if (getUdIndustrial() != instrument.getUdIndustrial()) {
            return false;
        }
        if (getMaturity() != instrument.getMaturity()) {
            return false;
        }
        if (getDuration() != instrument.getDuration()) {
            return false;
        }
        if (getModifDuration() != instrument.getModifDuration()) {
            return false;
        }
        if (getUdClassif1() != instrument.getUdClassif1()) {
            return false;
        }
        if (getUdClassif2() != instrument.getUdClassif2()) {
            return false;
        }
        if (getUdClassif3() != instrument.getUdClassif3()) {
            return false;
        }
        if (getUdClassif4() != instrument.getUdClassif4()) {
            return false;
        }
        if (getUdClassif5() != instrument.getUdClassif5()) {
            return false;
        }
        if (getUdClassif6() != instrument.getUdClassif6()) {
            return false;
        }
        if (getUdClassif7() != instrument.getUdClassif7()) {
            return false;
        }
        if (getUdClassif8() != instrument.getUdClassif8()) {
            return false;
        }
        if (getUdClassif9() != instrument.getUdClassif9()) {
            return false;
        }
        if (getUdClassif10() != instrument.getUdClassif10()) {
            return false;
        }
        if (getUdClassif11() != instrument.getUdClassif11()) {
            return false;
        }
        if (getUdClassif12() != instrument.getUdClassif12()) {
            return false;
        }
        if (getUdClassif13() != instrument.getUdClassif13()) {
            return false;
        }
        if (getUdClassif14() != instrument.getUdClassif14()) {
            return false;
        }
        if (getSpRatingId() != instrument.getSpRatingId()) {
            return false;
        }
        if (getMoodRatingId() != instrument.getMoodRatingId()) {
            return false;
        }
        if (getFitchRatingId() != instrument.getFitchRatingId()) {
            return false;
        }
        if (getUdRatingId() != instrument.getUdRatingId()) {
            return false;
        }
        if (getUd1RatingId() != instrument.getUd1RatingId()) {
            return false;
        }
        if (getUd2RatingId() != instrument.getUd2RatingId()) {
            return false;
        }
        if (getUd3RatingId() != instrument.getUd3RatingId()) {
            return false;
        }
        if (getUd4RatingId() != instrument.getUd4RatingId()) {
            return false;
        }
        // From here to the rate type, the comparisons read slots that only have private getters.
        if (getBondIssueGuaranteed() != instrument.getBondIssueGuaranteed()) {
            return false;
        }
        if (getBondTypeId() != instrument.getBondTypeId()) {
            return false;
        }
        // Compared with !=, so even a tiny rounding difference makes the instruments unequal,
        // unlike face value.
        if (getBondWithHoldingTxRate() != instrument.getBondWithHoldingTxRate()) {
            return false;
        }
        if (getCouponConvTypeId() != instrument.getCouponConvTypeId()) {
            return false;
        }
        if (getGuarantorTId() != instrument.getGuarantorTId()) {
            return false;
        }
        if (getLowerPartBasis() != instrument.getLowerPartBasis()) {
            return false;
        }
        if (getRateAddFactor() != instrument.getRateAddFactor()) {
            return false;
        }
        if (getRateMax() != instrument.getRateMax()) {
            return false;
        }
        if (getRateMin() != instrument.getRateMin()) {
            return false;
        }
        if (getRateMultiFactor() != instrument.getRateMultiFactor()) {
            return false;
        }
        if (getUpperPartBasis() != instrument.getUpperPartBasis()) {
            return false;
        }
        if (getRateTypeId() != instrument.getRateTypeId()) {
            return false;
        }
        if (getRedemptionTypeId() != instrument.getRedemptionTypeId()) {
            return false;
        }
        if (!Utils.equals(getSwapLegRef(), instrument.getSwapLegRef())) {
            return false;
        }
        if (!Comparators.equals(getFaceValue(), instrument.getFaceValue(), 1e-08)) {
            return false;
        }
        if (getFaceValueCur() != instrument.getFaceValueCur()) {
            return false;
        }
        if (SelectedDate.compare(getMaturDate(), instrument.getMaturDate()) != 0) {
            return false;
        }
        if (!Comparators.equals(getStrikePrice(), instrument.getStrikePrice(), 1e-08)) {
            return false;
        }
        if (!Comparators.equals(getMargin(), instrument.getMargin(), 1e-08)) {
            return false;
        }
        if (SelectedDate.compare(getSettlementDate(), instrument.getSettlementDate()) != 0) {
            return false;
        }
        if (SelectedDate.compare(getFirstInterestDate(), instrument.getFirstInterestDate()) != 0) {
            return false;
        }
        if (SelectedDate.compare(getIssueDate(), instrument.getIssueDate()) != 0) {
            return false;
        }
        if (SelectedDate.compare(getSettlementDate(), instrument.getSettlementDate()) != 0) {
            return false;
        }
        if (getOptionType() != instrument.getOptionType()) {
            return false;
        }
        if (getUnderInstrId() != instrument.getUnderInstrId()) {
            return false;
        }
        if (getIndexId() != instrument.getIndexId()) {
            return false;
        }
        if (getInflationLinkModelId() != instrument.getInflationLinkModelId()) {
            return false;
        }
        if (getFixedIncomeCategoryId() != instrument.getFixedIncomeCategoryId()) {
            return false;
        }
        if (getEmbeddedOptionId() != instrument.getEmbeddedOptionId()) {
            return false;
        }
        if (getCashFlowFlag() != instrument.getCashFlowFlag()) {
            return false;
        }
        if (getExcludedSecurityCheck() != instrument.getExcludedSecurityCheck()) {
            return false;
        }
        if (getHeadStockId() != instrument.getHeadStockId()) {
            return false;
        }
        if (getInstrumentOffsetId() != instrument.getInstrumentOffsetId()) {
            return false;
        }
        // The id is compared here too, so two instruments with the same content but different ids
        // are not equalsAll-equal.
        if (getId() != instrument.getId()) {
            return false;
        }
        // Same null rule as the code comparison at the top of this method.
        if (getName() == null ? instrument.getName() != null : !getName().equals(instrument.getName())) {
            return false;
        }
        // The typogen getters above already cover their own type ids in both directions; this call
        // adds the type ids that no getter reads.
        if (!isTypogensEqual(instrument)) {
            return false;
        }
        if (getBenchId()!= instrument.getBenchId()) {
            return false;
        }
        if (SelectedDate.compare(getVintageYear(), instrument.getVintageYear()) != 0) {
            return false;
        }
        if (!StringUtils.equals(getFactsetCode(), instrument.getFactsetCode())) {
            return false;
        }
        if (!StringUtils.equals(getFactsetRegionalCode(), instrument.getFactsetRegionalCode())) {
            return false;
        }
        // Passes this instance as the current side and the argument as the loaded side, which
        // matters for how commentsEqual treats unmatched languages.
        return commentsEqual(this, instrument);
    }

    @Override
    public Collection<ShortComment> getComments() {
        // Hands out the live set, so adding or removing through it changes this instrument.
        return comments;
    }

    /**
     * Copies into a new HashSet, so later changes to the passed collection do not reach this
     * instrument; it throws on null.
     */
    public void setComments(Collection<ShortComment> comments) {
        this.comments = new HashSet<>(comments);
    }

    public void setComments(MoList attrInstrCommentMos) {
        // Each managed object becomes one ShortComment, and the old set is replaced, not merged.
        comments = getShortComments(attrInstrCommentMos);
    }

    /**
     * Replaces any value already held for the type id; a null value is stored as its own entry.
     */
    public void setTypogenValue(Integer typogenTypeId, Integer typoValueId) {
        typogenValueByTypogenTypeId.put(typogenTypeId, typoValueId);
    }

    @Override
    public Object getTypogenValue(Integer typogenTypeId) {
        // A key mapped to null and a missing key both give null here.
        if (typogenValueByTypogenTypeId.containsKey(typogenTypeId)) {
            return typogenValueByTypogenTypeId.get(typogenTypeId);
        }
        return null;
    }

    /**
     * Only checks the typogen types this instrument holds against the other one, so an entry
     * present only in the other instrument is not seen. Within this check, a null entry here
     * matches a missing entry there.
     */
    private boolean isTypogensEqual(Instrument other) {
        boolean[] isEqual = {true};
        // The lambda cannot assign a local variable, so the result is carried in a one-element
        // array.
        processTypogenValues((typogenTypeId, typogenValueId) -> {
            // Reads the other instrument's raw map, not getIntTypogenValue, so here a stored
            // UNDEFINED id does not equal a missing key.
            Integer otherTypogenValueId = other.typogenValueByTypogenTypeId.get(typogenTypeId);
            if (!Utils.equals(otherTypogenValueId, typogenValueId)) {
                // The loop does not stop at the first mismatch; it sets the flag and visits the
                // remaining entries.
                isEqual[0] = false;
            }
        });
        return isEqual[0];
    }

    /**
     * Orders by release id only, so two instruments with different ids but the same release
     * compare as 0 while equals returns false.
     */
    @Override
    public int compareTo(@NotNull Instrument  anotherInstrument) {
        // Integer.compare avoids the overflow that subtraction would cause, for example with
        // release ids Integer.MIN_VALUE and 1.
        return Integer.compare(getReleaseId(),anotherInstrument.getReleaseId());
    }

    public interface TypogenValueProcessor {
        /**
         * The value id may be null, because setTypogenValue stores null entries.
         */
        void process(Integer typogenTypeId, Integer typogenValueId);
    }

    /**
     * Visits the live map, so a processor that adds to or removes from this instrument's typogens
     * during the pass can throw ConcurrentModificationException.
     */
    public void processTypogenValues(TypogenValueProcessor typogenValueProcessor) {
        for (Map.Entry<Integer, Integer> entry : typogenValueByTypogenTypeId.entrySet()) {
            // Called once per entry, in the map's own iteration order, which HashMap does not fix.
            typogenValueProcessor.process(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The clone gets a new map, so later typogen changes on either copy do not affect the other.
     */
    private void cloneTypogens(Instrument instrumentCloned) {
        instrumentCloned.typogenValueByTypogenTypeId = new HashMap<>();
        // Reads this map and writes into the clone's new map, so no map is changed while it is
        // being iterated; the Integer values shared by both maps are immutable.
        processTypogenValues(instrumentCloned::setTypogenValue);
    }

    /**
     * Writes id plus every registered field whose object type is ATTRInstrumentType. Fields of
     * other types are left out, and so are typogens and comments.
     */
    public ManagedObject getAttrInstrumentMo() {
        // Only fields of ATTRInstrumentType end up in the built object.
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE);
        // Set explicitly, because id is not one of the registered slots.
        builder.set(ATTRInstrumentType.ID, getId());
        for (Map.Entry<Field, Integer> entry : indexByField.entrySet()) {
            Field field = entry.getKey();
            if (ATTRInstrumentType.INSTANCE.equals(field.getObjectType())) {
                // Raw slot values are written, so a -1 placeholder from setIntFromLink or a null
                // goes out unchanged.
                builder.set(field, values[entry.getValue()]);
            }
        }
        return builder.getMo();
    }

    /**
     * Hands out the live map; writes through it change this instrument directly.
     */
    @Deprecated
    Map<Integer, Integer> getTypogenValueByTypogenTypeId() {
        // Callers that put or remove through this map bypass setTypogenValue.
        return typogenValueByTypogenTypeId;
    }

    @Deprecated
    Map<String, FieldInstrContainer> getFieldInstrContainerByName() {
        Map<String, FieldInstrContainer> instrContainerByName = new HashMap<>();
        for (Map.Entry<Field, Integer> fieldIntegerEntry : indexByField.entrySet()) {
            Field field = fieldIntegerEntry.getKey();
            // Keyed by field name; if two registered fields shared a name, the one visited last
            // would replace the other.
            instrContainerByName.put(field.getName(), getFieldContainer(field));
        }
        return instrContainerByName;
    }

    /**
     * Comments that are equal under ShortComment's equals collapse into one entry of the set.
     */
    private Set<ShortComment> getShortComments(List<ManagedObject> attrInstrCommentMos) {
        Set<ShortComment> shortComments = new HashSet<>();
        for (ManagedObject attrInstrCommentMo : attrInstrCommentMos) {
            // Builds every comment with ShortComment's managed-object constructor.
            shortComments.add(new ShortComment(attrInstrCommentMo));
        }
        return shortComments;
    }

    /**
     * Compares comments keyed by language code, so at most one comment per language takes part; a
     * language present on only one side still matches if its note is null. Throws when either
     * instrument is null.
     */
    private boolean commentsEqual(Instrument curInstr, Instrument loadInstr) {
        if ((loadInstr == null) || (curInstr == null)) {
            throw new InvalidCodeException("Instruments must not be null");
        }
        // If the current side has two comments in the same language, the one put last replaces the
        // other, so only one takes part.
        Map<String, ShortComment> map = new HashMap<>();
        for (ShortComment comment : curInstr.getComments()) {
            map.put(comment.getLangISO(), comment);
        }

        // Each matched language is removed from the map, so whatever is left after this loop
        // exists only in the current instrument.
        for (ShortComment comment1 : loadInstr.getComments()) {
            ShortComment comment2 = map.remove(comment1.getLangISO());
            // No current comment for this language: equal only if the loaded comment carries no
            // note.
            if (comment2 == null) {
                if (comment1.getNote() == null) {
                    continue;
                } else {
                    return false;
                }
            }
            // When either note is null both must be null; two null notes count as equal and the
            // loop moves on.
            if ((comment1.getNote() == null) || (comment2.getNote() == null)) {
                if (((comment1.getNote() == null) && (comment2.getNote() != null)) || ((comment1.getNote() != null) && (comment2.getNote() == null))) {
                    return false;
                }
                continue;
            }
            // Both notes are non-null at this point, so equals is called on a non-null note.
            if (!comment1.getNote().equals(comment2.getNote())) {
                return false;
            }
        }
        // Comments left only on the current side break equality only when they hold a note.
        for (ShortComment comment : map.values()) {
            if (comment.getNote() != null)
                return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException when the field was never registered in indexByField, because the
     * null index gets unboxed. The unchecked cast trusts the caller's field type.
     */
    private <T> T getField(Field<T> field) {
        Integer index = indexByField.get(field);
        return (T) values[index];
    }

    private void cloneComments(Instrument cloned) {
        // Each comment is cloned, so the two instruments do not share ShortComment objects.
        Set<ShortComment> set = new HashSet<>();
        for (ShortComment scom : getComments()) {
            set.add((ShortComment) scom.clone());
        }
        // setComments copies the new set again, so the clone holds its own HashSet.
        cloned.setComments(set);
    }

    /**
     * A null link reads as -1, so an unset link and one stored as -1 look the same to callers.
     */
    private int getIntFromLink(Field fieldName) {
        // Throws ClassCastException if the slot holds something other than an Integer, which can
        // happen after a field container writes to it.
        Integer intValue = (Integer) getField(fieldName);
        if (intValue == null) {
            return -1;
        }
        return intValue.intValue();
    }

    private int getInt(Field fieldName) {
        // Unlike getIntFromLink, a null here reads as 0, not -1.
        Integer intValue = (Integer) getField(fieldName);
        if (intValue == null) {
            return 0;
        }
        return intValue.intValue();
    }

    /**
     * A null or FALSE value both read as 0.
     */
    private int getIntFromBoolean(Field fieldName) {
        Boolean booleanValue = (Boolean) getField(fieldName);
        // Boolean.TRUE.equals is null-safe, so a null slot gives 0 without throwing.
        if (Boolean.TRUE.equals(booleanValue)) return 1;
        return 0;
    }

    /**
     * A null value reads as 0.0, so an unset amount cannot be told apart from an explicit zero.
     */
    private double getDouble(Field fieldName) {
        // The cast expects a Double; the typed double setters autobox to Double.
        Double doubleValue = (Double) getField(fieldName);
        if (doubleValue == null) {
            return 0d;
        }
        return doubleValue.doubleValue();
    }

    /**
     * Zero is treated as "no link": it becomes null, or -1 when the field does not allow null.
     * Non-zero values are stored as given. For example, 0 on a non-nullable field is stored as -1
     * and read back as -1.
     */
    private void setIntFromLink(int intValue, Field<Integer> fieldName) {
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        } else if (!fieldName.isNullAllowed()) {
            value = Integer.valueOf(-1); // non-nullable link fields store -1 instead of null
        }
        setField(fieldName, value);
    }

    /**
     * Zero is stored as null, and getInt turns null back into 0, so 0 round-trips without a value
     * ever being stored.
     */
    private void setInt(int intValue, Field<Integer> fieldName) {
        // Negative values are stored as given; only exactly 0 becomes null.
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        }
        setField(fieldName, value);
    }

    /**
     * Only 1 maps to TRUE; every other int, including 2 or -1, is stored as FALSE, so the getter
     * gives back 0 for them.
     */
    private void setIntFromBoolean(int value, Field<Boolean> fieldName) {
        // The default is FALSE, so this setter never stores null.
        Boolean booleanValue = Boolean.FALSE;
        if (value == 1) {
            booleanValue = Boolean.TRUE;
        }
        setField(fieldName, booleanValue);
    }

    /**
     * The container reads and writes this instrument's values array directly, so setValue skips
     * every typed setter and its null or -1 handling.
     */
    @Deprecated
    private FieldInstrContainer getFieldContainer(Field field) {
        return new FieldInstrContainer() {
            @Override
            public Object getValue() {
                // The index is looked up on every call, so the container always reads the current
                // slot of this instance.
                Integer index = indexByField.get(field);
                return values[index];
            }

            @Override
            public void setValue(Object value) {
                Integer index = indexByField.get(field);
                // Any type is accepted, and a value of the wrong type only fails later, when a
                // typed getter casts it.
                values[index] = value;
            }
        };
    }

    /**
     * Same rule as getField: the field must be registered in indexByField, or the index unboxing
     * fails.
     */
    private <T> void setField(Field<T> field, T value) {
        Integer index = indexByField.get(field);
        // The generic type ties the value to the field's declared type at compile time, but the
        // array stores any Object.
        values[index] = value;
    }

}
