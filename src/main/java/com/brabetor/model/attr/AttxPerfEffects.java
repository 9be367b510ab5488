/*
 * Carries one flat record of numeric results keyed by portfolio, benchmark, instrument, period and
 * several integer ids, with most measures stored as paired portfolio-side and benchmark-side
 * values. The static factory of() fills a new instance from a ManagedObject. It reads each value
 * under its AttxPerfEffectsType field constant, casts it to the field's wrapper type and hands it
 * to the matching setter. The portfolio and instrument are rebuilt as reference objects that carry
 * only an id. The rest is independent state behind plain getters and setters, so no call order is
 * required after construction, and the Segmented contract is met by the group, segment and
 * instrument id accessors.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.model.drim.Portfolio;
import com.brabetor.model.segmentation.Segmented;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Declares Serializable without a serialVersionUID, so the runtime derives one from the class
 * shape; adding, removing or retyping a field changes that id and makes previously serialized
 * instances fail to deserialize. All numeric state uses wrapper types, so every measure can be
 * null, and callers that unbox one, for example into a double, get a NullPointerException when it
 * is absent.
 */
public class AttxPerfEffects implements Segmented, Serializable {
    /**
     * The only key held as a Long; the other ids are Integers, and of() casts each to exactly its
     * field type.
     */
    private Long id;
    /**
     * After of() this is a Portfolio created here with just its id set, never one loaded with
     * other data, so code reading anything beyond the id from it sees only what a fresh Portfolio
     * holds.
     */
    private Portfolio portfolio;
    /**
     * Plain integer keys copied one to one from the ManagedObject; nothing in this class checks
     * them against each other or against the portfolio held above.
     */
    private Integer portfConfigId;
    private Integer benchId;
    private Integer userDefinedGroupId;
    /**
     * Built by of() with a fixed placeholder name, so the name on this reference is not real
     * instrument data until something else replaces the reference.
     */
    private ATTRInstrRef instrument;
    private Integer atinsReleaseNumber;
    /**
     * The three Date fields hold mutable objects that are stored and returned by reference, so a
     * caller that changes a Date it passed in or got back changes this record too.
     */
    private Date beginDate;
    private Date endDate;
    private Integer frequencyId;
    private Date calculDate;
    private Integer userId;
    private Integer udSegmentId;
    private Integer proxyId;
    /**
     * Tri-state: true, false, or null when the source held no value, which is why it is a Boolean
     * rather than a boolean.
     */
    private Boolean isElementary;

    /**
     * Portfolio-side weights, return and contribution, plus the four spread components, each
     * mirrored one for one by the benchmark group below.
     */
    private Double portfWeighting;
    private Double portfAdjustedWeight;
    private Double portfPerf;
    private Double portfContrib;
    private Double portfSprdSwap;
    private Double portfSprdSyst;
    private Double portfSprdSpec;
    private Double portfSprdRolldown;

    /**
     * Benchmark counterparts of the portfolio group above, in the same order and read by of() from
     * the BENCH_ prefixed constants.
     */
    private Double benchWeighting;
    private Double benchAdjustedWeight;
    private Double benchPerf;
    private Double benchContrib;
    private Double benchSprdSwap;
    private Double benchSprdSyst;
    private Double benchSprdSpec;
    private Double benchSprdRolldown;

    /**
     * Portfolio shift followed by seven measures taken at the start of the period and the same
     * seven at the end; the benchmark block below repeats this layout field for field.
     */
    private Double portfShift;
    private Double portfBeginMaturity;
    private Double portfBeginDuration;
    private Double portfBeginModifDur;
    private Double portfBeginConvexity;
    private Double portfBeginBpv;
    private Double portfBeginYtm;
    private Double portfBeginSpread;
    private Double portfEndMaturity;
    private Double portfEndDuration;
    private Double portfEndModifDur;
    private Double portfEndConvexity;
    private Double portfEndBpv;
    private Double portfEndYtm;
    private Double portfEndSpread;
    /**
     * Benchmark shift plus the same seven begin and seven end measures as the portfolio block,
     * read from the BENCH_ constants with the same suffixes.
     */
    private Double benchShift;
    private Double benchBeginMaturity;
    private Double benchBeginDuration;
    private Double benchBeginModifDur;
    private Double benchBeginConvexity;
    private Double benchBeginBpv;
    private Double benchBeginYtm;
    private Double benchBeginSpread;
    private Double benchEndMaturity;
    private Double benchEndDuration;
    private Double benchEndModifDur;
    private Double benchEndConvexity;
    private Double benchEndBpv;
    private Double benchEndYtm;
    private Double benchEndSpread;
    /**
     * Portfolio-side return effects; their benchmark counterparts start further down, after the
     * valuation, trading, undecomposed and coupon fields.
     */
    private Double portfExpectedCcyReturn;
    private Double portfUnexpectedCcyReturn;
    private Double portfGovCarry;
    private Double portfRolldown;
    private Double portfSpreadCarry;
    private Double portfShortTermShift;
    private Double portfLongTermShift;
    private Double portfYCDistortion1;
    private Double portfYCDistortion2;
    private Double portfYCDistortion3;
    private Double portfYCDistortion4;
    private Double portfYCDistortion5;
    private Double portfYCDistortion6;
    /**
     * Only the valuation effect exists on both sides; the trading effect, undecomposed effect and
     * coupon below have no benchmark field, so code that pairs portfolio and benchmark values must
     * treat those three separately.
     */
    private Double portfValuationEffect;
    private Double benchValuationEffect;
    private Double portfTradingEffect;
    private Double undecomposedEffect;
    private Double portfCoupon;
    /**
     * Benchmark mirror of the portfolio effect group, with the same six numbered curve fields and
     * the same constant suffixes.
     */
    private Double benchExpectedCcyReturn;
    private Double benchUnexpectedCcyReturn;
    private Double benchGovCarry;
    private Double benchRolldown;
    private Double benchSpreadCarry;
    private Double benchShortTermShift;
    private Double benchLongTermShift;
    private Double benchYCDistortion1;
    private Double benchYCDistortion2;
    private Double benchYCDistortion3;
    private Double benchYCDistortion4;
    private Double benchYCDistortion5;
    private Double benchYCDistortion6;
    /**
     * Inflation carry for both sides, the last pair of measures set by of().
     */
    private Double portfInflatCarry;
    private Double benchInflatCarry;

    /**
     * Kept as read from the source with no interpretation in this class; of() sets it last.
     */
    private Integer xtremCase;


    @NotNull
    public static AttxPerfEffects of(final ManagedObject mo) {
        // Starts from the no-argument constructor, so every field is null until its setter runs
        // below.
        AttxPerfEffects effects = new AttxPerfEffects();
        // The ID value must already be a Long; an Integer stored there fails this cast rather than
        // being widened.
        effects.setId((Long) mo.get((Field) AttxPerfEffectsType.ID));
        // The portfolio id is wrapped by the helper at the end of the class, which creates a
        // Portfolio even when the id is null, so getPortfolio() on a result of of() never returns
        // null.
        effects.setPortfolio(portfolio((Integer) mo.get((Field) AttxPerfEffectsType.PORTFOLIO_ID)));
        effects.setPortfConfigId((Integer) mo.get((Field) AttxPerfEffectsType.PORTF_CONFIG_ID));
        effects.setBenchId((Integer) mo.get((Field) AttxPerfEffectsType.BENCH_ID));
        effects.setUserDefinedGroupId((Integer) mo.get((Field) AttxPerfEffectsType.USER_DEFINED_GROUP_ID));
        // The instrument id is wrapped together with a fixed placeholder name instead of a
        // looked-up one, which spares a lookup here but leaves the name meaningless until the
        // reference is replaced.
        effects.setInstrument(new ATTRInstrRef((Integer) mo.get((Field) AttxPerfEffectsType.INSTRUMENT_ID), "name has not been loaded"));
        effects.setAtinsReleaseNumber((Integer) mo.get((Field) AttxPerfEffectsType.ATINS_RELEASE_NUMBER));
        effects.setBeginDate((Date) mo.get((Field) AttxPerfEffectsType.BEGIN_DATE));
        effects.setEndDate((Date) mo.get((Field) AttxPerfEffectsType.END_DATE));
        effects.setFrequencyId((Integer) mo.get((Field) AttxPerfEffectsType.FREQUENCY_ID));
        effects.setCalculDate((Date) mo.get((Field) AttxPerfEffectsType.CALCUL_DATE));
        effects.setUserId((Integer) mo.get((Field) AttxPerfEffectsType.USER_ID));
        effects.setUdSegmentId((Integer) mo.get((Field) AttxPerfEffectsType.UD_SEGMENT_ID));
        effects.setProxyId((Integer) mo.get((Field) AttxPerfEffectsType.PROXY_ID));
        // A missing value yields null here, not false, so callers must handle three states.
        effects.setIsElementary((Boolean) mo.get((Field) AttxPerfEffectsType.IS_ELEMENTARY));

        // Portfolio weights, return, contribution and spread parts, each read under the PORTF_
        // constant whose suffix matches the field name.
        effects.setPortfWeighting((Double) mo.get((Field) AttxPerfEffectsType.PORTF_WEIGHTING));
        effects.setPortfAdjustedWeight((Double) mo.get((Field) AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT));
        effects.setPortfPerf((Double) mo.get((Field) AttxPerfEffectsType.PORTF_PERF));
        effects.setPortfContrib((Double) mo.get((Field) AttxPerfEffectsType.PORTF_CONTRIB));
        effects.setPortfSprdSwap((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SPRD_SWAP));
        effects.setPortfSprdSyst((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SPRD_SYST));
        effects.setPortfSprdSpec((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SPRD_SPEC));
        effects.setPortfSprdRolldown((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SPRD_ROLLDOWN));

        // Benchmark counterparts, read under the BENCH_ constants with the same suffixes as the
        // block above.
        effects.setBenchWeighting((Double) mo.get((Field) AttxPerfEffectsType.BENCH_WEIGHTING));
        effects.setBenchAdjustedWeight((Double) mo.get((Field) AttxPerfEffectsType.BENCH_ADJUSTED_WEIGHT));
        effects.setBenchPerf((Double) mo.get((Field) AttxPerfEffectsType.BENCH_PERF));
        effects.setBenchContrib((Double) mo.get((Field) AttxPerfEffectsType.BENCH_CONTRIB));
        effects.setBenchSprdSwap((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SPRD_SWAP));
        effects.setBenchSprdSyst((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SPRD_SYST));
        effects.setBenchSprdSpec((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SPRD_SPEC));
        effects.setBenchSprdRolldown((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SPRD_ROLLDOWN));

        // Begin and end measures: each field name corresponds directly to its constant name, so
        // adding a measure means adding a field, a getter/setter pair and one line here.
        effects.setPortfShift((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SHIFT));
        effects.setPortfBeginMaturity((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_MATURITY));
        effects.setPortfBeginDuration((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_DURATION));
        effects.setPortfBeginModifDur((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_MODIF_DUR));
        effects.setPortfBeginConvexity((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_CONVEXITY));
        effects.setPortfBeginBpv((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_BPV));
        effects.setPortfBeginYtm((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_YTM));
        effects.setPortfBeginSpread((Double) mo.get((Field) AttxPerfEffectsType.PORTF_BEGIN_SPREAD));
        effects.setPortfEndMaturity((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_MATURITY));
        effects.setPortfEndDuration((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_DURATION));
        effects.setPortfEndModifDur((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_MODIF_DUR));
        effects.setPortfEndConvexity((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_CONVEXITY));
        effects.setPortfEndBpv((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_BPV));
        effects.setPortfEndYtm((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_YTM));
        effects.setPortfEndSpread((Double) mo.get((Field) AttxPerfEffectsType.PORTF_END_SPREAD));

        effects.setBenchShift((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SHIFT));
        effects.setBenchBeginMaturity((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_MATURITY));
        effects.setBenchBeginDuration((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_DURATION));
        effects.setBenchBeginModifDur((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_MODIF_DUR));
        effects.setBenchBeginConvexity((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_CONVEXITY));
        effects.setBenchBeginBpv((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_BPV));
        effects.setBenchBeginYtm((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_YTM));
        effects.setBenchBeginSpread((Double) mo.get((Field) AttxPerfEffectsType.BENCH_BEGIN_SPREAD));
        effects.setBenchEndMaturity((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_MATURITY));
        effects.setBenchEndDuration((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_DURATION));
        effects.setBenchEndModifDur((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_MODIF_DUR));
        effects.setBenchEndConvexity((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_CONVEXITY));
        effects.setBenchEndBpv((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_BPV));
        effects.setBenchEndYtm((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_YTM));
        effects.setBenchEndSpread((Double) mo.get((Field) AttxPerfEffectsType.BENCH_END_SPREAD));

        // From here the constant names and field names diverge: the currency fields read
        // PORTF_CCY_EXP and PORTF_CCY_UNEXP, and the shift fields read PORTF_SHIFT_SHORT and
        // PORTF_SHIFT_LONG, so a name search on one side will not find the other.
        effects.setPortfExpectedCcyReturn((Double) mo.get((Field) AttxPerfEffectsType.PORTF_CCY_EXP));
        effects.setPortfUnexpectedCcyReturn((Double) mo.get((Field) AttxPerfEffectsType.PORTF_CCY_UNEXP));
        effects.setPortfGovCarry((Double) mo.get((Field) AttxPerfEffectsType.PORTF_GOV_CARRY));
        // portfRolldown is filled from PORTF_GOV_ROLLDOWN; it is a different value from
        // portfSprdRolldown, which was filled from PORTF_SPRD_ROLLDOWN above.
        effects.setPortfRolldown((Double) mo.get((Field) AttxPerfEffectsType.PORTF_GOV_ROLLDOWN));
        effects.setPortfSpreadCarry((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SPREAD_CARRY));
        effects.setPortfShortTermShift((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SHIFT_SHORT));
        effects.setPortfLongTermShift((Double) mo.get((Field) AttxPerfEffectsType.PORTF_SHIFT_LONG));
        // The six numbered curve fields map by index: field 1 reads constant 1, and so on up to 6.
        effects.setPortfYCDistortion1((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_1));
        effects.setPortfYCDistortion2((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_2));
        effects.setPortfYCDistortion3((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_3));
        effects.setPortfYCDistortion4((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_4));
        effects.setPortfYCDistortion5((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_5));
        effects.setPortfYCDistortion6((Double) mo.get((Field) AttxPerfEffectsType.PORTF_YC_DIST_6));

        // The valuation effect constants use the VALO spelling while the fields spell the word
        // out.
        effects.setPortfValuationEffect((Double) mo.get((Field) AttxPerfEffectsType.PORTF_VALO_EFFECT));
        effects.setBenchValuationEffect((Double) mo.get((Field) AttxPerfEffectsType.BENCH_VALO_EFFECT));
        // The only effect constant without a PORTF_ or BENCH_ prefix, stored in a field that does
        // carry the portfolio prefix.
        effects.setPortfTradingEffect((Double) mo.get((Field) AttxPerfEffectsType.TRADING_EFFECT));
        // The reverse case: the constant carries the PORTF_ prefix but the field does not.
        effects.setUndecomposedEffect((Double) mo.get((Field) AttxPerfEffectsType.PORTF_UNDECOMPOSED_EFFECT));
        effects.setPortfCoupon((Double) mo.get((Field) AttxPerfEffectsType.PORTF_COUPON));
        // Benchmark effects, read with the same suffix mismatches noted for the portfolio effects
        // above.
        effects.setBenchExpectedCcyReturn((Double) mo.get((Field) AttxPerfEffectsType.BENCH_CCY_EXP));
        effects.setBenchUnexpectedCcyReturn((Double) mo.get((Field) AttxPerfEffectsType.BENCH_CCY_UNEXP));
        effects.setBenchGovCarry((Double) mo.get((Field) AttxPerfEffectsType.BENCH_GOV_CARRY));
        effects.setBenchRolldown((Double) mo.get((Field) AttxPerfEffectsType.BENCH_GOV_ROLLDOWN));
        effects.setBenchSpreadCarry((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SPREAD_CARRY));
        effects.setBenchShortTermShift((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SHIFT_SHORT));
        effects.setBenchLongTermShift((Double) mo.get((Field) AttxPerfEffectsType.BENCH_SHIFT_LONG));
        effects.setBenchYCDistortion1((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_1));
        effects.setBenchYCDistortion2((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_2));
        effects.setBenchYCDistortion3((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_3));
        effects.setBenchYCDistortion4((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_4));
        effects.setBenchYCDistortion5((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_5));
        effects.setBenchYCDistortion6((Double) mo.get((Field) AttxPerfEffectsType.BENCH_YC_DIST_6));
        effects.setPortfInflatCarry((Double) mo.get((Field) AttxPerfEffectsType.PORTF_INFLAT_CARRY));
        effects.setBenchInflatCarry((Double) mo.get((Field) AttxPerfEffectsType.BENCH_INFLAT_CARRY));

        // Read last, as an Integer; a value stored under another numeric type fails this cast.
        effects.setXtremCase((Integer) mo.get((Field) AttxPerfEffectsType.XTREM_CASE));
        // The result is a fresh, unshared instance, so the caller owns it and may mutate it
        // freely.
        return effects;
    }

    /**
     * Returns the stored Date itself rather than a copy, so changing it changes this record.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * Keeps the caller's Date reference; later changes to that object show up here.
     */
    public void setBeginDate(final Date date) {
        this.beginDate = date;
    }

    /**
     * Benchmark contribution, null when never set; no relation to getBenchPerf() or
     * getBenchWeighting() is enforced here.
     */
    public Double getBenchContrib() {
        return benchContrib;
    }

    public void setBenchContrib(final Double value) {
        this.benchContrib = value;
    }

    /**
     * Only an id; no benchmark object is held, unlike the portfolio.
     */
    public Integer getBenchId() {
        return benchId;
    }

    public void setBenchId(final Integer integer) {
        this.benchId = integer;
    }

    public Double getBenchPerf() {
        return benchPerf;
    }

    public void setBenchPerf(final Double value) {
        this.benchPerf = value;
    }

    public Double getBenchSprdSpec() {
        return benchSprdSpec;
    }

    public void setBenchSprdSpec(final Double value) {
        this.benchSprdSpec = value;
    }

    public Double getBenchSprdSwap() {
        return benchSprdSwap;
    }

    public void setBenchSprdSwap(final Double value) {
        this.benchSprdSwap = value;
    }

    public Double getBenchSprdSyst() {
        return benchSprdSyst;
    }

    public void setBenchSprdSyst(final Double value) {
        this.benchSprdSyst = value;
    }

    /**
     * The raw benchmark weight; the adjusted weight below is a separate value, and neither is
     * computed from the other in this class.
     */
    public Double getBenchWeighting() {
        return benchWeighting;
    }

    public void setBenchWeighting(final Double value) {
        this.benchWeighting = value;
    }

    public Double getBenchAdjustedWeight() {
        return benchAdjustedWeight;
    }

    public void setBenchAdjustedWeight(Double benchAdjustedWeight) {
        this.benchAdjustedWeight = benchAdjustedWeight;
    }

    /**
     * A third independent Date; nothing orders it against the begin and end dates.
     */
    public Date getCalculDate() {
        return calculDate;
    }

    public void setCalculDate(final Date date) {
        this.calculDate = date;
    }

    /**
     * No check that the end date falls after the begin date; equal or reversed dates are stored as
     * given.
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date date) {
        this.endDate = date;
    }

    public Integer getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Integer frequencyId) {
        this.frequencyId = frequencyId;
    }

    /**
     * The Long key from the ID constant; null when never set.
     */
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Portfolio contribution, kept apart from the portfolio return; nothing here derives one from
     * the other.
     */
    public Double getPortfContrib() {
        return portfContrib;
    }

    public void setPortfContrib(Double portfContrib) {
        this.portfContrib = portfContrib;
    }

    public Double getPortfPerf() {
        return portfPerf;
    }

    public void setPortfPerf(final Double value) {
        this.portfPerf = value;
    }

    public Double getPortfSprdSpec() {
        return portfSprdSpec;
    }

    public void setPortfSprdSpec(final Double value) {
        this.portfSprdSpec = value;
    }

    public Double getPortfSprdSwap() {
        return portfSprdSwap;
    }

    public void setPortfSprdSwap(final Double value) {
        this.portfSprdSwap = value;
    }

    public Double getPortfSprdSyst() {
        return portfSprdSyst;
    }

    public void setPortfSprdSyst(final Double value) {
        this.portfSprdSyst = value;
    }

    /**
     * Spread rolldown for the benchmark, distinct from getBenchRolldown(), which of() reads from
     * the BENCH_GOV_ROLLDOWN constant.
     */
    public Double getBenchSprdRolldown() {
        return benchSprdRolldown;
    }

    public void setBenchSprdRolldown(final Double value) {
        this.benchSprdRolldown = value;
    }

    public Double getPortfSprdRolldown() {
        return portfSprdRolldown;
    }

    public void setPortfSprdRolldown(final Double value) {
        this.portfSprdRolldown = value;
    }

    /**
     * Raw portfolio weight, the counterpart of getBenchWeighting().
     */
    public Double getPortfWeighting() {
        return portfWeighting;
    }

    public void setPortfWeighting(final Double value) {
        this.portfWeighting = value;
    }

    public Double getPortfAdjustedWeight() {
        return portfAdjustedWeight;
    }

    public void setPortfAdjustedWeight(Double portfAdjustedWeight) {
        this.portfAdjustedWeight = portfAdjustedWeight;
    }

    @Override
    public Integer getUserDefinedGroupId() {
        return userDefinedGroupId;
    }

    @Override
    public void setUserDefinedGroupId(Integer integer) {
        this.userDefinedGroupId = integer;
    }

    /**
     * Plain stored id with no link to any user object.
     */
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(final Integer integer) {
        this.userId = integer;
    }

    public Integer getAtinsReleaseNumber() {
        return atinsReleaseNumber;
    }

    public void setAtinsReleaseNumber(final Integer integer) {
        this.atinsReleaseNumber = integer;
    }

    /**
     * After of() this is never null, but only its id comes from source data.
     */
    public ATTRInstrRef getInstrument() {
        return instrument;
    }

    /**
     * Implements Segmented by reading through getInstrument() instead of the field, so a subclass
     * overriding getInstrument() also changes this result; a null reference yields null rather
     * than an exception.
     */
    @Override
    public Integer getInstrId() {
        return getInstrument() == null ? null : getInstrument().getId();
    }

    /**
     * Passing null makes getInstrId() return null from then on.
     */
    public void setInstrument(final ATTRInstrRef ref) {
        this.instrument = ref;
    }

    /**
     * After of() this is the id-only Portfolio built at the end of the class, never null.
     */
    public Portfolio getPortfolio() {
        return portfolio;
    }

    /**
     * Replacing the portfolio also changes getPortfId(), which has no field of its own.
     */
    public void setPortfolio(final Portfolio ref) {
        this.portfolio = ref;
    }

    /**
     * Derived rather than stored: with a portfolio whose getId() returns 42 this returns 42, and
     * after setPortfolio(null) it returns null. It reads the field directly, unlike getInstrId(),
     * which goes through the getter.
     */
    public Integer getPortfId() {
        return (portfolio == null) ? null : portfolio.getId();
    }

    /**
     * A separate id from the portfolio id; the two are not checked against each other.
     */
    public Integer getPortfConfigId() {
        return portfConfigId;
    }

    public void setPortfConfigId(Integer portfConfigId) {
        this.portfConfigId = portfConfigId;
    }

    /**
     * Begin-of-period value; the matching end value is held separately in portfEndDuration.
     */
    public Double getPortfBeginDuration() {
        return portfBeginDuration;
    }

    public void setPortfBeginDuration(Double duration) {
        this.portfBeginDuration = duration;
    }

    public Double getPortfBeginModifDur() {
        return portfBeginModifDur;
    }

    public void setPortfBeginModifDur(Double modifiedDuration) {
        this.portfBeginModifDur = modifiedDuration;
    }

    public Double getPortfBeginBpv() {
        return portfBeginBpv;
    }

    public void setPortfBeginBpv(Double indicBeginBasisPointValue) {
        this.portfBeginBpv = indicBeginBasisPointValue;
    }

    public Double getPortfBeginConvexity() {
        return portfBeginConvexity;
    }

    public void setPortfBeginConvexity(Double indicBeginConvexity) {
        this.portfBeginConvexity = indicBeginConvexity;
    }

    public Double getPortfBeginMaturity() {
        return portfBeginMaturity;
    }

    public void setPortfBeginMaturity(Double indicBeginMaturity) {
        this.portfBeginMaturity = indicBeginMaturity;
    }

    public Double getPortfBeginSpread() {
        return portfBeginSpread;
    }

    public void setPortfBeginSpread(Double indicBeginSpread) {
        this.portfBeginSpread = indicBeginSpread;
    }

    public Double getPortfBeginYtm() {
        return portfBeginYtm;
    }

    public void setPortfBeginYtm(Double indicBeginYieldToMaturity) {
        this.portfBeginYtm = indicBeginYieldToMaturity;
    }

    public Double getPortfEndBpv() {
        return portfEndBpv;
    }

    public void setPortfEndBpv(Double indicEndBasisPointValue) {
        this.portfEndBpv = indicEndBasisPointValue;
    }

    public Double getPortfEndConvexity() {
        return portfEndConvexity;
    }

    public void setPortfEndConvexity(Double indicEndConvexity) {
        this.portfEndConvexity = indicEndConvexity;
    }

    public Double getPortfEndDuration() {
        return portfEndDuration;
    }

    public void setPortfEndDuration(Double indicEndDuration) {
        this.portfEndDuration = indicEndDuration;
    }

    public Double getPortfEndMaturity() {
        return portfEndMaturity;
    }

    public void setPortfEndMaturity(Double indicEndMaturity) {
        this.portfEndMaturity = indicEndMaturity;
    }

    public Double getPortfEndModifDur() {
        return portfEndModifDur;
    }

    public void setPortfEndModifDur(Double indicEndModifiedDuration) {
        this.portfEndModifDur = indicEndModifiedDuration;
    }

    public Double getPortfEndSpread() {
        return portfEndSpread;
    }

    public void setPortfEndSpread(Double indicEndSpread) {
        this.portfEndSpread = indicEndSpread;
    }

    public Double getPortfEndYtm() {
        return portfEndYtm;
    }

    public void setPortfEndYtm(Double indicEndYieldToMaturity) {
        this.portfEndYtm = indicEndYieldToMaturity;
    }

    /**
     * A single value for the portfolio, with no begin or end variant, unlike the measures around
     * it.
     */
    public Double getPortfShift() {
        return portfShift;
    }

    public void setPortfShift(Double shift) {
        this.portfShift = shift;
    }

    /**
     * Benchmark begin measures mirror the portfolio ones and are read from the BENCH_BEGIN_
     * constants.
     */
    public Double getBenchBeginBpv() {
        return benchBeginBpv;
    }

    public void setBenchBeginBpv(Double benchBeginBpv) {
        this.benchBeginBpv = benchBeginBpv;
    }

    public Double getBenchBeginConvexity() {
        return benchBeginConvexity;
    }

    public void setBenchBeginConvexity(Double benchBeginConvexity) {
        this.benchBeginConvexity = benchBeginConvexity;
    }

    public Double getBenchBeginDuration() {
        return benchBeginDuration;
    }

    public void setBenchBeginDuration(Double benchBeginDuration) {
        this.benchBeginDuration = benchBeginDuration;
    }

    public Double getBenchBeginMaturity() {
        return benchBeginMaturity;
    }

    public void setBenchBeginMaturity(Double benchBeginMaturity) {
        this.benchBeginMaturity = benchBeginMaturity;
    }

    public Double getBenchBeginModifDur() {
        return benchBeginModifDur;
    }

    public void setBenchBeginModifDur(Double benchBeginModifDur) {
        this.benchBeginModifDur = benchBeginModifDur;
    }

    public Double getBenchBeginSpread() {
        return benchBeginSpread;
    }

    public void setBenchBeginSpread(Double benchBeginSpread) {
        this.benchBeginSpread = benchBeginSpread;
    }

    public Double getBenchBeginYtm() {
        return benchBeginYtm;
    }

    public void setBenchBeginYtm(Double benchBeginYtm) {
        this.benchBeginYtm = benchBeginYtm;
    }

    /**
     * Benchmark end measures, read from the BENCH_END_ constants.
     */
    public Double getBenchEndBpv() {
        return benchEndBpv;
    }

    public void setBenchEndBpv(Double benchEndBpv) {
        this.benchEndBpv = benchEndBpv;
    }

    public Double getBenchEndConvexity() {
        return benchEndConvexity;
    }

    public void setBenchEndConvexity(Double benchEndConvexity) {
        this.benchEndConvexity = benchEndConvexity;
    }

    public Double getBenchEndDuration() {
        return benchEndDuration;
    }

    public void setBenchEndDuration(Double benchEndDuration) {
        this.benchEndDuration = benchEndDuration;
    }

    public Double getBenchEndMaturity() {
        return benchEndMaturity;
    }

    public void setBenchEndMaturity(Double benchEndMaturity) {
        this.benchEndMaturity = benchEndMaturity;
    }

    public Double getBenchEndModifDur() {
        return benchEndModifDur;
    }

    public void setBenchEndModifDur(Double benchEndModifDur) {
        this.benchEndModifDur = benchEndModifDur;
    }

    public Double getBenchEndSpread() {
        return benchEndSpread;
    }

    public void setBenchEndSpread(Double benchEndSpread) {
        this.benchEndSpread = benchEndSpread;
    }

    public Double getBenchEndYtm() {
        return benchEndYtm;
    }

    public void setBenchEndYtm(Double benchEndYtm) {
        this.benchEndYtm = benchEndYtm;
    }

    public Double getBenchShift() {
        return benchShift;
    }

    public void setBenchShift(Double benchShift) {
        this.benchShift = benchShift;
    }

    /**
     * The segment id required by Segmented, stored directly with no derivation.
     */
    @Override
    public Integer getUdSegmentId() {
        return udSegmentId;
    }

    @Override
    public void setUdSegmentId(Integer integer) {
        this.udSegmentId = integer;
    }

    /**
     * Filled by of() from BENCH_CCY_EXP.
     */
    public Double getBenchExpectedCcyReturn() {
        return benchExpectedCcyReturn;
    }

    public void setBenchExpectedCcyReturn(Double benchExpectedCcyReturn) {
        this.benchExpectedCcyReturn = benchExpectedCcyReturn;
    }

    public Double getBenchGovCarry() {
        return benchGovCarry;
    }

    public void setBenchGovCarry(Double benchGovCarry) {
        this.benchGovCarry = benchGovCarry;
    }

    public Double getBenchLongTermShift() {
        return benchLongTermShift;
    }

    public void setBenchLongTermShift(Double benchLongTermShift) {
        this.benchLongTermShift = benchLongTermShift;
    }

    /**
     * Filled from BENCH_GOV_ROLLDOWN, not from the spread rolldown constant.
     */
    public Double getBenchRolldown() {
        return benchRolldown;
    }

    public void setBenchRolldown(Double benchRolldown) {
        this.benchRolldown = benchRolldown;
    }

    public Double getBenchShortTermShift() {
        return benchShortTermShift;
    }

    public void setBenchShortTermShift(Double benchShortTermShift) {
        this.benchShortTermShift = benchShortTermShift;
    }

    public Double getBenchSpreadCarry() {
        return benchSpreadCarry;
    }

    public void setBenchSpreadCarry(Double benchSpreadCarry) {
        this.benchSpreadCarry = benchSpreadCarry;
    }

    public Double getBenchUnexpectedCcyReturn() {
        return benchUnexpectedCcyReturn;
    }

    public void setBenchUnexpectedCcyReturn(Double benchUnexpectedCcyReturn) {
        this.benchUnexpectedCcyReturn = benchUnexpectedCcyReturn;
    }

    /**
     * The benchmark curve fields 1 to 6 pair index for index with the portfolio ones and with the
     * _1 to _6 constants.
     */
    public Double getBenchYCDistortion1() {
        return benchYCDistortion1;
    }

    public void setBenchYCDistortion1(Double benchYCDistortion1) {
        this.benchYCDistortion1 = benchYCDistortion1;
    }

    public Double getBenchYCDistortion2() {
        return benchYCDistortion2;
    }

    public void setBenchYCDistortion2(Double benchYCDistortion2) {
        this.benchYCDistortion2 = benchYCDistortion2;
    }

    public Double getBenchYCDistortion3() {
        return benchYCDistortion3;
    }

    public void setBenchYCDistortion3(Double benchYCDistortion3) {
        this.benchYCDistortion3 = benchYCDistortion3;
    }

    public Double getBenchYCDistortion4() {
        return benchYCDistortion4;
    }

    public void setBenchYCDistortion4(Double benchYCDistortion4) {
        this.benchYCDistortion4 = benchYCDistortion4;
    }

    public Double getBenchYCDistortion5() {
        return benchYCDistortion5;
    }

    public void setBenchYCDistortion5(Double benchYCDistortion5) {
        this.benchYCDistortion5 = benchYCDistortion5;
    }

    public Double getBenchYCDistortion6() {
        return benchYCDistortion6;
    }

    public void setBenchYCDistortion6(Double benchYCDistortion6) {
        this.benchYCDistortion6 = benchYCDistortion6;
    }

    /**
     * Filled by of() from PORTF_CCY_EXP.
     */
    public Double getPortfExpectedCcyReturn() {
        return portfExpectedCcyReturn;
    }

    public void setPortfExpectedCcyReturn(Double portfExpectedCcyReturn) {
        this.portfExpectedCcyReturn = portfExpectedCcyReturn;
    }

    public Double getPortfGovCarry() {
        return portfGovCarry;
    }

    public void setPortfGovCarry(Double portfGovCarry) {
        this.portfGovCarry = portfGovCarry;
    }

    public Double getPortfLongTermShift() {
        return portfLongTermShift;
    }

    public void setPortfLongTermShift(Double portfLongTermShift) {
        this.portfLongTermShift = portfLongTermShift;
    }

    public Double getPortfRolldown() {
        return portfRolldown;
    }

    public void setPortfRolldown(Double portfRolldown) {
        this.portfRolldown = portfRolldown;
    }

    public Double getPortfShortTermShift() {
        return portfShortTermShift;
    }

    public void setPortfShortTermShift(Double portfShortTermShift) {
        this.portfShortTermShift = portfShortTermShift;
    }

    public Double getPortfSpreadCarry() {
        return portfSpreadCarry;
    }

    public void setPortfSpreadCarry(Double portfSpreadCarry) {
        this.portfSpreadCarry = portfSpreadCarry;
    }

    /**
     * Filled from the unprefixed TRADING_EFFECT constant and has no benchmark counterpart.
     */
    public Double getPortfTradingEffect() {
        return portfTradingEffect;
    }

    public void setPortfTradingEffect(Double portfTradingEffect) {
        this.portfTradingEffect = portfTradingEffect;
    }

    /**
     * Portfolio-only value; there is no benchmark coupon field.
     */
    public Double getPortfCoupon() {
        return portfCoupon;
    }

    public void setPortfCoupon(Double portfCoupon) {
        this.portfCoupon = portfCoupon;
    }

    public Double getPortfUnexpectedCcyReturn() {
        return portfUnexpectedCcyReturn;
    }

    public void setPortfUnexpectedCcyReturn(Double portfUnexpectedCcyReturn) {
        this.portfUnexpectedCcyReturn = portfUnexpectedCcyReturn;
    }

    /**
     * Paired with getBenchValuationEffect(), the only effect other than the carries and curve
     * fields that exists on both sides.
     */
    public Double getPortfValuationEffect() {
        return portfValuationEffect;
    }

    public void setPortfValuationEffect(Double portfValuationEffect) {
        this.portfValuationEffect = portfValuationEffect;
    }

    public Double getBenchValuationEffect() {
        return benchValuationEffect;
    }

    public void setBenchValuationEffect(Double benchValuationEffect) {
        this.benchValuationEffect = benchValuationEffect;
    }

    public Double getPortfYCDistortion1() {
        return portfYCDistortion1;
    }

    public void setPortfYCDistortion1(Double portfYCDistortion1) {
        this.portfYCDistortion1 = portfYCDistortion1;
    }

    public Double getPortfYCDistortion2() {
        return portfYCDistortion2;
    }

    public void setPortfYCDistortion2(Double portfYCDistortion2) {
        this.portfYCDistortion2 = portfYCDistortion2;
    }

    public Double getPortfYCDistortion3() {
        return portfYCDistortion3;
    }

    public void setPortfYCDistortion3(Double portfYCDistortion3) {
        this.portfYCDistortion3 = portfYCDistortion3;
    }

    public Double getPortfYCDistortion4() {
        return portfYCDistortion4;
    }

    public void setPortfYCDistortion4(Double portfYCDistortion4) {
        this.portfYCDistortion4 = portfYCDistortion4;
    }

    public Double getPortfYCDistortion5() {
        return portfYCDistortion5;
    }

    public void setPortfYCDistortion5(Double portfYCDistortion5) {
        this.portfYCDistortion5 = portfYCDistortion5;
    }

    public Double getPortfYCDistortion6() {
        return portfYCDistortion6;
    }

    public void setPortfYCDistortion6(Double portfYCDistortion6) {
        this.portfYCDistortion6 = portfYCDistortion6;
    }

    /**
     * Filled by of() from BENCH_INFLAT_CARRY.
     */
    public Double getBenchInflatCarry() {
        return benchInflatCarry;
    }

    public void setBenchInflatCarry(Double benchInflatCarry) {
        this.benchInflatCarry = benchInflatCarry;
    }

    public Double getPortfInflatCarry() {
        return portfInflatCarry;
    }

    public void setPortfInflatCarry(Double portfInflatCarry) {
        this.portfInflatCarry = portfInflatCarry;
    }

    /**
     * Filled from PORTF_UNDECOMPOSED_EFFECT despite the missing portf prefix on the field; no
     * benchmark version exists.
     */
    public Double getUndecomposedEffect() {
        return undecomposedEffect;
    }

    public void setUndecomposedEffect(Double undecomposedEffect) {
        this.undecomposedEffect = undecomposedEffect;
    }

    /**
     * Stored as read; nothing in this class uses it.
     */
    public Integer getProxyId() {
        return proxyId;
    }

    public void setProxyId(Integer proxyId) {
        this.proxyId = proxyId;
    }

    /**
     * May return null, so an unguarded use in a condition such as if (getIsElementary()) throws
     * NullPointerException on records that lack the value.
     */
    public Boolean getIsElementary() {
        return isElementary;
    }

    public void setIsElementary(Boolean isElementary) {
        this.isElementary = isElementary;
    }

    /**
     * Returned as stored, with no interpretation here.
     */
    public Integer getXtremCase() {
        return xtremCase;
    }

    public void setXtremCase(Integer xtremCase) {
        this.xtremCase = xtremCase;
    }

    @NotNull
    private static Portfolio portfolio(final Integer _portfId) {
        Portfolio ptf = new Portfolio();
        // Only the id is set; every other Portfolio property keeps whatever a freshly constructed
        // Portfolio holds.
        ptf.setId(_portfId);
        return ptf;
    }
}
