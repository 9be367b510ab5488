/*
 * Adapts an instrument managed object to the AttxBond view. Identity, dates, face value, currency,
 * underlying and the cash-flow flag are read from the object on each call. The first call date,
 * coupon frequency and fixed rate are not read from it; they come in through the constructor and
 * are kept as final fields. getDateForMaturity and getSafeFaceValue add fallbacks on top of the
 * raw reads.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttxBondImpl implements AttxBond {

    /**
     * Filled once in the static block with every instrument field the getters read, plus
     * INSTR_TYPE_ID.
     */
    public static final List<Field> INSTRUMENT_FIELDS = new ArrayList<Field>();

    private final ManagedObject instrument;

    private final Date firstCallDate;

    private final Integer couponFrencyId;

    private final Double fixedInterestRate;

    static {
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.ID);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.NAME);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.CASH_FLOW_FLAG);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.MATURITY_DATE);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.FACE_VALUE);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.ISSUE_DATE);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.CURRENCY_ID);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.UNDER_INSTR);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.UNDER_TYPE);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.FIRST_INTEREST_DATE);
        INSTRUMENT_FIELDS.add(ATTRInstrumentType.INSTR_TYPE_ID);
    }

    /**
     * mo must be non-null for the instrument-backed getters; the other three values may be null
     * and are returned as given.
     */
    public AttxBondImpl(final ManagedObject mo, final Date firstCallDate, final Integer couponFrencyId,
            final Double fixedInterestRate) {
        this.instrument = mo;
        this.firstCallDate = firstCallDate;
        this.couponFrencyId = couponFrencyId;
        this.fixedInterestRate = fixedInterestRate;
    }

    @Override
    public Integer getId() {
        return instrument.get(ATTRInstrumentType.ID);
    }

    @Override
    public String getName() {
        return instrument.get(ATTRInstrumentType.NAME);
    }

    @Override
    public Double getFixedInterestRate() {
        return fixedInterestRate;
    }

    @Override
    public Integer getCouponFrequency() {
        return couponFrencyId;
    }

    @Override
    public Date getMaturityDate() {
        return instrument.get(ATTRInstrumentType.MATURITY_DATE);
    }

    @Override
    public Date getFirstCallDate() {
        return firstCallDate;
    }

    @Override
    public Date getDateForMaturity() {
        // A set first call date wins over the maturity date; the instrument's maturity is returned
        // only when there is no call date.
        if (firstCallDate != null) {
            return firstCallDate;
        }

        return getMaturityDate();
    }

    @Override
    public Double getFaceValue() {
        // Raw value, possibly null or zero; getSafeFaceValue adds the fallback.
        return instrument.get(ATTRInstrumentType.FACE_VALUE);
    }

    @Override
    public Double getSafeFaceValue() {
        final Double faceValue = instrument.get(ATTRInstrumentType.FACE_VALUE);

        // Null, NaN or zero all fall back to the default face value; any other value is returned
        // unchanged.
        if (DoubleUtils.isNaNOrNullOrZero(faceValue)) {
            return ATTRInstrumentType.DEFAULT_FACE_VALUE;
        }

        return faceValue;
    }

    @Override
    public Date getIssueDate() {
        return instrument.get(ATTRInstrumentType.ISSUE_DATE);
    }

    @Override
    public boolean isCashFlowsDefined() {
        // Boolean.TRUE.equals makes a null flag and a false flag both report no cash flows.
        return Boolean.TRUE.equals(instrument.get(ATTRInstrumentType.CASH_FLOW_FLAG));
    }

    @Override
    public Integer getCurrencyId() {
        return instrument.get(ATTRInstrumentType.CURRENCY_ID);
    }

    @Override
    public Integer getUnderInstr() {
        return instrument.get(ATTRInstrumentType.UNDER_INSTR);
    }

    @Override
    public Integer getUnderType() {
        return instrument.get(ATTRInstrumentType.UNDER_TYPE);
    }

    @Override
    public Date getFirstInterestDate() {
        return instrument.get(ATTRInstrumentType.FIRST_INTEREST_DATE);
    }
}
