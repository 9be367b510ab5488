/*
 * Holds one row of ex post attribution and risk indicator values, made of boxed numbers, dates and
 * ids, and builds such a row from a ManagedObject in the static factory of. That factory reads one
 * typed key of AttrskExpostIndicType per field and passes each value to the matching setter. Every
 * other member is a plain getter or setter with no checks, so any field may hold null and nothing
 * ties dates, weights or ratios to one another. The Segmented methods expose the user-defined
 * group id, the segment id and the instrument id through that interface. The fields are
 * package-private, so code in the same package can read and write them without going through the
 * setters.
 */
package com.brabetor.model.attr;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.model.segmentation.Segmented;

import java.io.Serializable;
import java.util.Date;

/**
 * ATRSK ex post indicator values, built from a managed object.
 */

public class ATRSKExPostIndic implements Serializable, Segmented {

    /**
     * Filled from the RUNNING_DATE key by of. Its getter and setter sit at the end of the class
     * and, like the other date accessors, pass the same Date object in and out. A caller that
     * later mutates a Date it passed in or got back therefore changes this instance too.
     */
    Date runningDate;
    /**
     * Filled from USER_ID. It is boxed, so null means the source gave no value, and unboxing it
     * into an int throws NullPointerException.
     */
    Integer userId;
    /**
     * Filled from the INSTRUMENT_ID key. It backs two getters: getInstrument, and getInstrId,
     * which serves the Segmented interface. Changing this field changes what both return.
     */
    Integer instrument;
    /**
     * Filled from RATIO_INFO. It is stored and returned as is, with no range check, so a NaN or
     * infinite Double passes through unchanged.
     */
    Double ratioInfo;
    /**
     * Filled from PORTF_ID. It pairs with benchId below, so a row can carry a portfolio id, a
     * benchmark id, both or neither, since nothing checks either for null.
     */
    Integer portfId;
    /**
     * Filled from ATINS_RELEASE_NUMBER and kept as an Integer. No step here compares or increments
     * it.
     */
    Integer atinsReleaseNumber;
    /**
     * Filled from BEGIN_DATE. Nothing in this class checks that it comes before endDate, so a row
     * with begin after end is held as given.
     */
    Date beginDate;
    Date endDate;
    /**
     * These three portfolio values come from the PORTF_WEIGHT, PORTF_PERF and PORTF_CONTRIB keys.
     * No relation between them is computed or enforced here.
     */
    Double portfWeight;
    Double portfPerf;
    Double portfContrib;
    /**
     * The only Long field, filled from the ID key. Widening or narrowing it means changing the
     * getter, the setter and the key's value type together, or the assignment in of stops
     * compiling.
     */
    Long id;
    /**
     * Filled from CALCUL_DATE. It is a separate field from runningDate and from the begin and end
     * dates, and no step here derives one date from another.
     */
    Date calculDate;
	/**
	 * Backs the Segmented accessors getUserDefinedGroupId and setUserDefinedGroupId, so code that
	 * works through that interface reads and writes this field.
	 */
	Integer userDefinedGroupId;
    /**
     * Filled from FREQUENCY_ID. It is kept as a plain id, with no mapping to a period in this
     * class.
     */
    Integer frequencyId;
	/**
	 * Filled from BENCH_ID. The bench* fields below are read from their own keys and do not depend
	 * on this id being set.
	 */
	Integer benchId;
    /**
     * The relative portfolio weight and contribution come from PORTF_WEIGHT_REL and
     * PORTF_REL_CONTRIB. The contribution setter names its parameter contribRel, but it writes
     * this field.
     */
    Double portfWeightRel;
    Double portfRelContrib;
    /**
     * Beta through correlCoef are single statistics, each read from its own key by of and stored
     * without validation. For example, a correlation outside minus one to one would be kept as is.
     */
    Double beta;
    Double alpha;
    Double trackingError;
    Double portfVolatility;
    Double benchVolatility;
    /**
     * portfSharpeRatio and benchSharpeRatio are separate fields. The bench one is read from the
     * SHARPE_BENCH_RATIO key, whose word order differs from the field name.
     */
    Double portfSharpeRatio;
	Double benchSharpeRatio;
    Double treynorRatio;
    Double correlCoef;
	/**
	 * Benchmark contribution, weight and performance come from BENCH_CONTRIB, BENCH_WEIGHT and
	 * BENCH_PERF. The relative bench values below come from their own _REL keys.
	 */
	Double benchContrib;
	Double benchWeight;
	Double benchPerf;
	/**
	 * Backs the Segmented accessors getUdSegmentId and setUdSegmentId. It is filled from
	 * UD_SEGMENT_ID in of.
	 */
	Integer udSegmentId;
	Double benchContribRel;
	Double benchWeightRel;
    /**
     * Starts at 1 for every instance built with new. The factory of then overwrites it with
     * whatever PORTF_CONFIG_ID yields, so the 1 survives only for instances filled by hand. For
     * example, new ATRSKExPostIndic().getPortfConfigId() returns 1, while an instance from of
     * returns the object's value, null included.
     */
    Integer portfConfigId = 1;
    /**
     * This block of twelve fields covers the Portf and Bench sides, each with Abs and Rel
     * variants, and each variant has a contrib volatility, a contrib correlation and a volat
     * contrib. Each field is read from the ATREI_RD key that spells out the same parts in upper
     * case.
     */
    Double atreiRdPortfAbsContribVolatility;
    Double atreiRdPortfAbsContribCorrelation;
    Double atreiRdPortfAbsVolatContrib;
    Double atreiRdPortfRelContribVolatility;
    Double atreiRdPortfRelContribCorrelation;
    Double atreiRdPortfRelVolatContrib;
    Double atreiRdBenchAbsContribVolatility;
    Double atreiRdBenchAbsContribCorrelation;
    Double atreiRdBenchAbsVolatContrib;
    Double atreiRdBenchRelContribVolatility;
    Double atreiRdBenchRelContribCorrelation;
    Double atreiRdBenchRelVolatContrib;
    /**
     * This block crosses Aa, Sp and Ia with Abs, Rel and Hie, and gives each pair a volatility, a
     * correlation and a te contrib. That makes twenty-seven fields, and each has its own ATREI_RA
     * key in of.
     */
    Double atreiRaAaAbsVolatility;
    Double atreiRaAaAbsCorrelation;
    Double atreiRaAaAbsTeContrib;
    Double atreiRaSpAbsVolatility;
    Double atreiRaSpAbsCorrelation;
    Double atreiRaSpAbsTeContrib;
    Double atreiRaIaAbsVolatility;
    Double atreiRaIaAbsCorrelation;
    Double atreiRaIaAbsTeContrib;
    Double atreiRaAaRelVolatility;
    Double atreiRaAaRelCorrelation;
    Double atreiRaAaRelTeContrib;
    Double atreiRaSpRelVolatility;
    Double atreiRaSpRelCorrelation;
    Double atreiRaSpRelTeContrib;
    Double atreiRaIaRelVolatility;
    Double atreiRaIaRelCorrelation;
    Double atreiRaIaRelTeContrib;
    Double atreiRaAaHieVolatility;
    Double atreiRaAaHieCorrelation;
    Double atreiRaAaHieTeContrib;
    Double atreiRaSpHieVolatility;
    Double atreiRaSpHieCorrelation;
    Double atreiRaSpHieTeContrib;
    Double atreiRaIaHieVolatility;
    Double atreiRaIaHieCorrelation;
    Double atreiRaIaHieTeContrib;
    /**
     * This block uses the same Aa, Sp and Ia by Abs, Rel and Hie grid as the ATREI_RA block, but
     * each pair holds an ir, a weight and an ir contrib. Each field is filled from the matching
     * ATREI_IR key.
     */
    Double atreiIrAaAbsIr;
    Double atreiIrAaAbsWeight;
    Double atreiIrAaAbsIrContrib;
    Double atreiIrSpAbsIr;
    Double atreiIrSpAbsWeight;
    Double atreiIrSpAbsIrContrib;
    Double atreiIrIaAbsIr;
    Double atreiIrIaAbsWeight;
    Double atreiIrIaAbsIrContrib;
    Double atreiIrAaRelIr;
    Double atreiIrAaRelWeight;
    Double atreiIrAaRelIrContrib;
    Double atreiIrSpRelIr;
    Double atreiIrSpRelWeight;
    Double atreiIrSpRelIrContrib;
    Double atreiIrIaRelIr;
    Double atreiIrIaRelWeight;
    Double atreiIrIaRelIrContrib;
    Double atreiIrAaHieIr;
    Double atreiIrAaHieWeight;
    Double atreiIrAaHieIrContrib;
    Double atreiIrSpHieIr;
    Double atreiIrSpHieWeight;
    Double atreiIrSpHieIrContrib;
    Double atreiIrIaHieIr;
    Double atreiIrIaHieWeight;
    Double atreiIrIaHieIrContrib;
    /**
     * These nine fields repeat the ATREI_RA triple for XsCcy across Abs, Rel and Hie. Their keys
     * spell the part as XSCCY, so a search for XsCcy in the key class finds nothing.
     */
    Double atreiRaXsCcyAbsVolatility;
    Double atreiRaXsCcyAbsCorrelation;
    Double atreiRaXsCcyAbsTeContrib;
    Double atreiRaXsCcyRelVolatility;
    Double atreiRaXsCcyRelCorrelation;
    Double atreiRaXsCcyRelTeContrib;
    Double atreiRaXsCcyHieVolatility;
    Double atreiRaXsCcyHieCorrelation;
    Double atreiRaXsCcyHieTeContrib;
    /**
     * These nine fields repeat the ATREI_IR triple for XsCcy across Abs, Rel and Hie, and are read
     * from the ATREI_IR_XSCCY keys.
     */
    Double atreiIrXsCcyAbsIr;
    Double atreiIrXsCcyAbsWeight;
    Double atreiIrXsCcyAbsIrContrib;
    Double atreiIrXsCcyRelIr;
    Double atreiIrXsCcyRelWeight;
    Double atreiIrXsCcyRelIrContrib;
    Double atreiIrXsCcyHieIr;
    Double atreiIrXsCcyHieWeight;
    Double atreiIrXsCcyHieIrContrib;
    /**
     * The factory of sets none of the thirteen fields from here to the end of the list. After of
     * they stay null until a caller sets them through their setters.
     */
    Double assetAllocation;
    Double stockPicking;
    Double interaction;
    Double excessReturn;
    /**
     * The Abs variants of the four values above are independent fields, so setting one of them
     * leaves its plain counterpart unchanged.
     */
    Double assetAllocationAbs;
    Double stockPickingAbs;
    Double interactionAbs;
    Double excessReturnAbs;
    /**
     * The Hiera variants cover asset allocation, stock picking and interaction only, with no Hiera
     * excess return field.
     */
    Double assetAllocationHiera;
    Double stockPickingHiera;
    Double interactionHiera;
    /**
     * The two currency excess return fields, plain and Abs, are also left null by of.
     */
    Double ccyExcessReturn;
    Double ccyExcessReturnAbs;

    /**
     * Copies the stored indicator values of a managed object into a new instance.
     *
     * @return value.
     */
    public static ATRSKExPostIndic of(ManagedObject mo) {
        // A fresh instance has every field null except portfConfigId, which is 1. Each line below
        // then overwrites one field, so the result depends only on mo.
        ATRSKExPostIndic dto = new ATRSKExPostIndic();
        // Each call reads one typed key and passes the value straight to the setter, with no
        // conversion or null check. If mo itself is null, this first call throws
        // NullPointerException before any field is set, so no half-filled instance is returned.
        dto.setRunningDate(mo.get(AttrskExpostIndicType.RUNNING_DATE));
        dto.setUserId(mo.get(AttrskExpostIndicType.USER_ID));
        // The INSTRUMENT_ID key fills the field named instrument, which getInstrId also returns.
        dto.setInstrument(mo.get(AttrskExpostIndicType.INSTRUMENT_ID));
        dto.setRatioInfo(mo.get(AttrskExpostIndicType.RATIO_INFO));
        dto.setPortfId(mo.get(AttrskExpostIndicType.PORTF_ID));
        dto.setAtinsReleaseNumber(mo.get(AttrskExpostIndicType.ATINS_RELEASE_NUMBER));
        dto.setBeginDate(mo.get(AttrskExpostIndicType.BEGIN_DATE));
        dto.setEndDate(mo.get(AttrskExpostIndicType.END_DATE));
        dto.setPortfWeight(mo.get(AttrskExpostIndicType.PORTF_WEIGHT));
        dto.setPortfPerf(mo.get(AttrskExpostIndicType.PORTF_PERF));
        dto.setPortfContrib(mo.get(AttrskExpostIndicType.PORTF_CONTRIB));
        // The ID value must fit the Long parameter of setId. Any other key whose value type
        // differs from its setter's parameter fails at this kind of line.
        dto.setId(mo.get(AttrskExpostIndicType.ID));
        dto.setCalculDate(mo.get(AttrskExpostIndicType.CALCUL_DATE));
        // The group and segment ids read here are the values the Segmented getters later return.
        dto.setUserDefinedGroupId(mo.get(AttrskExpostIndicType.USER_DEFINED_GROUP_ID));
        dto.setFrequencyId(mo.get(AttrskExpostIndicType.FREQUENCY_ID));
        dto.setBenchId(mo.get(AttrskExpostIndicType.BENCH_ID));
        dto.setPortfWeightRel(mo.get(AttrskExpostIndicType.PORTF_WEIGHT_REL));
        dto.setPortfRelContrib(mo.get(AttrskExpostIndicType.PORTF_REL_CONTRIB));
        dto.setBeta(mo.get(AttrskExpostIndicType.BETA));
        dto.setAlpha(mo.get(AttrskExpostIndicType.ALPHA));
        dto.setTrackingError(mo.get(AttrskExpostIndicType.TRACKING_ERROR));
        dto.setPortfVolatility(mo.get(AttrskExpostIndicType.PORTF_VOLATILITY));
        dto.setBenchVolatility(mo.get(AttrskExpostIndicType.BENCH_VOLATILITY));
        dto.setPortfSharpeRatio(mo.get(AttrskExpostIndicType.PORTF_SHARPE_RATIO));
        // The key is named SHARPE_BENCH_RATIO, not BENCH_SHARPE_RATIO, yet it is the one that
        // fills benchSharpeRatio.
        dto.setBenchSharpeRatio(mo.get(AttrskExpostIndicType.SHARPE_BENCH_RATIO));
        dto.setTreynorRatio(mo.get(AttrskExpostIndicType.TREYNOR_RATIO));
        dto.setCorrelCoef(mo.get(AttrskExpostIndicType.CORREL_COEF));
        dto.setBenchContrib(mo.get(AttrskExpostIndicType.BENCH_CONTRIB));
        dto.setBenchWeight(mo.get(AttrskExpostIndicType.BENCH_WEIGHT));
        dto.setBenchPerf(mo.get(AttrskExpostIndicType.BENCH_PERF));
        dto.setUdSegmentId(mo.get(AttrskExpostIndicType.UD_SEGMENT_ID));
        dto.setBenchContribRel(mo.get(AttrskExpostIndicType.BENCH_CONTRIB_REL));
        dto.setBenchWeightRel(mo.get(AttrskExpostIndicType.BENCH_WEIGHT_REL));
        // This replaces the default of 1 with the stored value. If the object has no value for
        // this key and returns null, the instance ends up with null, not 1.
        dto.setPortfConfigId(mo.get(AttrskExpostIndicType.PORTF_CONFIG_ID));
        // The twelve ATREI_RD reads follow the field order, Portf before Bench, Abs before Rel.
        // The calls do not depend on one another, so their order does not change the result.
        dto.setAtreiRdPortfAbsContribVolatility(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_VOLATILITY));
        dto.setAtreiRdPortfAbsContribCorrelation(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_CORRELATION));
        dto.setAtreiRdPortfAbsVolatContrib(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_VOLAT_CONTRIB));
        dto.setAtreiRdPortfRelContribVolatility(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_VOLATILITY));
        dto.setAtreiRdPortfRelContribCorrelation(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_CORRELATION));
        dto.setAtreiRdPortfRelVolatContrib(mo.get(AttrskExpostIndicType.ATREI_RD_PORTF_REL_VOLAT_CONTRIB));
        dto.setAtreiRdBenchAbsContribVolatility(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_VOLATILITY));
        dto.setAtreiRdBenchAbsContribCorrelation(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_CORRELATION));
        dto.setAtreiRdBenchAbsVolatContrib(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_VOLAT_CONTRIB));
        dto.setAtreiRdBenchRelContribVolatility(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_VOLATILITY));
        dto.setAtreiRdBenchRelContribCorrelation(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_CORRELATION));
        dto.setAtreiRdBenchRelVolatContrib(mo.get(AttrskExpostIndicType.ATREI_RD_BENCH_REL_VOLAT_CONTRIB));
        // These reads fill the twenty-seven ATREI_RA fields. A key missed here would leave its
        // field null with no error.
        dto.setAtreiRaAaAbsVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_AA_ABS_VOLATILITY));
        dto.setAtreiRaAaAbsCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_AA_ABS_CORRELATION));
        dto.setAtreiRaAaAbsTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_AA_ABS_TE_CONTRIB));
        dto.setAtreiRaSpAbsVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_SP_ABS_VOLATILITY));
        dto.setAtreiRaSpAbsCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_SP_ABS_CORRELATION));
        dto.setAtreiRaSpAbsTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_SP_ABS_TE_CONTRIB));
        dto.setAtreiRaIaAbsVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_IA_ABS_VOLATILITY));
        dto.setAtreiRaIaAbsCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_IA_ABS_CORRELATION));
        dto.setAtreiRaIaAbsTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_IA_ABS_TE_CONTRIB));
        dto.setAtreiRaAaRelVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_AA_REL_VOLATILITY));
        dto.setAtreiRaAaRelCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_AA_REL_CORRELATION));
        dto.setAtreiRaAaRelTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_AA_REL_TE_CONTRIB));
        dto.setAtreiRaSpRelVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_SP_REL_VOLATILITY));
        dto.setAtreiRaSpRelCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_SP_REL_CORRELATION));
        dto.setAtreiRaSpRelTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_SP_REL_TE_CONTRIB));
        dto.setAtreiRaIaRelVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_IA_REL_VOLATILITY));
        dto.setAtreiRaIaRelCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_IA_REL_CORRELATION));
        dto.setAtreiRaIaRelTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_IA_REL_TE_CONTRIB));
        dto.setAtreiRaAaHieVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_AA_HIE_VOLATILITY));
        dto.setAtreiRaAaHieCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_AA_HIE_CORRELATION));
        dto.setAtreiRaAaHieTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_AA_HIE_TE_CONTRIB));
        dto.setAtreiRaSpHieVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_SP_HIE_VOLATILITY));
        dto.setAtreiRaSpHieCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_SP_HIE_CORRELATION));
        dto.setAtreiRaSpHieTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_SP_HIE_TE_CONTRIB));
        dto.setAtreiRaIaHieVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_IA_HIE_VOLATILITY));
        dto.setAtreiRaIaHieCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_IA_HIE_CORRELATION));
        dto.setAtreiRaIaHieTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_IA_HIE_TE_CONTRIB));
        // These reads fill the twenty-seven ATREI_IR fields in the same Aa, Sp, Ia by Abs, Rel,
        // Hie order.
        dto.setAtreiIrAaAbsIr(mo.get(AttrskExpostIndicType.ATREI_IR_AA_ABS_IR));
        dto.setAtreiIrAaAbsWeight(mo.get(AttrskExpostIndicType.ATREI_IR_AA_ABS_WEIGHT));
        dto.setAtreiIrAaAbsIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_AA_ABS_IR_CONTRIB));
        dto.setAtreiIrSpAbsIr(mo.get(AttrskExpostIndicType.ATREI_IR_SP_ABS_IR));
        dto.setAtreiIrSpAbsWeight(mo.get(AttrskExpostIndicType.ATREI_IR_SP_ABS_WEIGHT));
        dto.setAtreiIrSpAbsIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_SP_ABS_IR_CONTRIB));
        dto.setAtreiIrIaAbsIr(mo.get(AttrskExpostIndicType.ATREI_IR_IA_ABS_IR));
        dto.setAtreiIrIaAbsWeight(mo.get(AttrskExpostIndicType.ATREI_IR_IA_ABS_WEIGHT));
        dto.setAtreiIrIaAbsIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_IA_ABS_IR_CONTRIB));
        dto.setAtreiIrAaRelIr(mo.get(AttrskExpostIndicType.ATREI_IR_AA_REL_IR));
        dto.setAtreiIrAaRelWeight(mo.get(AttrskExpostIndicType.ATREI_IR_AA_REL_WEIGHT));
        dto.setAtreiIrAaRelIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_AA_REL_IR_CONTRIB));
        dto.setAtreiIrSpRelIr(mo.get(AttrskExpostIndicType.ATREI_IR_SP_REL_IR));
        dto.setAtreiIrSpRelWeight(mo.get(AttrskExpostIndicType.ATREI_IR_SP_REL_WEIGHT));
        dto.setAtreiIrSpRelIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_SP_REL_IR_CONTRIB));
        dto.setAtreiIrIaRelIr(mo.get(AttrskExpostIndicType.ATREI_IR_IA_REL_IR));
        dto.setAtreiIrIaRelWeight(mo.get(AttrskExpostIndicType.ATREI_IR_IA_REL_WEIGHT));
        dto.setAtreiIrIaRelIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_IA_REL_IR_CONTRIB));
        dto.setAtreiIrAaHieIr(mo.get(AttrskExpostIndicType.ATREI_IR_AA_HIE_IR));
        dto.setAtreiIrAaHieWeight(mo.get(AttrskExpostIndicType.ATREI_IR_AA_HIE_WEIGHT));
        dto.setAtreiIrAaHieIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_AA_HIE_IR_CONTRIB));
        dto.setAtreiIrSpHieIr(mo.get(AttrskExpostIndicType.ATREI_IR_SP_HIE_IR));
        dto.setAtreiIrSpHieWeight(mo.get(AttrskExpostIndicType.ATREI_IR_SP_HIE_WEIGHT));
        dto.setAtreiIrSpHieIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_SP_HIE_IR_CONTRIB));
        dto.setAtreiIrIaHieIr(mo.get(AttrskExpostIndicType.ATREI_IR_IA_HIE_IR));
        dto.setAtreiIrIaHieWeight(mo.get(AttrskExpostIndicType.ATREI_IR_IA_HIE_WEIGHT));
        dto.setAtreiIrIaHieIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_IA_HIE_IR_CONTRIB));
        // These reads fill the eighteen XSCCY fields, nine for ATREI_RA and nine for ATREI_IR.
        dto.setAtreiRaXsCcyAbsVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_VOLATILITY));
        dto.setAtreiRaXsCcyAbsCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_CORRELATION));
        dto.setAtreiRaXsCcyAbsTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_TE_CONTRIB));
        dto.setAtreiRaXsCcyRelVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_VOLATILITY));
        dto.setAtreiRaXsCcyRelCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_CORRELATION));
        dto.setAtreiRaXsCcyRelTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_TE_CONTRIB));
        dto.setAtreiRaXsCcyHieVolatility(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_VOLATILITY));
        dto.setAtreiRaXsCcyHieCorrelation(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_CORRELATION));
        dto.setAtreiRaXsCcyHieTeContrib(mo.get(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_TE_CONTRIB));
        dto.setAtreiIrXsCcyAbsIr(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR));
        dto.setAtreiIrXsCcyAbsWeight(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_WEIGHT));
        dto.setAtreiIrXsCcyAbsIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR_CONTRIB));
        dto.setAtreiIrXsCcyRelIr(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR));
        dto.setAtreiIrXsCcyRelWeight(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_WEIGHT));
        dto.setAtreiIrXsCcyRelIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR_CONTRIB));
        dto.setAtreiIrXsCcyHieIr(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR));
        dto.setAtreiIrXsCcyHieWeight(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_WEIGHT));
        dto.setAtreiIrXsCcyHieIrContrib(mo.get(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR_CONTRIB));
        // The returned instance keeps no reference to mo. The attribution fields asset allocation
        // through currency excess return are still null here.
        return dto;
    }

    /**
     * BenchContribRel getter.
     *
     * @return value.
     */
    public Double getBenchContribRel() {
        // Returns the stored Double, which is null when neither of nor the setter supplied a
        // value. Unboxing it, as in double x = dto.getBenchContribRel(), then throws
        // NullPointerException.
        return benchContribRel;
    }

    /**
     * BenchContribRel setter.
     *
     */
    public void setBenchContribRel(Double benchContribRel) {
        // Accepts null, which clears the value, since no check runs before the assignment.
        this.benchContribRel = benchContribRel;
    }

    /**
     * BenchWeightRel getter.
     *
     * @return value.
     */
    public Double getBenchWeightRel() {
        // Read from BENCH_WEIGHT_REL in of. It is independent of benchWeight, so the two can
        // disagree without any error.
        return benchWeightRel;
    }

    /**
     * BenchWeightRel setter.
     *
     */
    public void setBenchWeightRel(Double benchWeightRel) {
        // Replaces the stored value outright, with no bounds check on the weight.
        this.benchWeightRel = benchWeightRel;
    }

    /**
     * Alpha getter.
     *
     * @return value.
     */
    public Double getAlpha() {
        // Returns the alpha read from the ALPHA key, or whatever a later setAlpha stored.
        return alpha;
    }

    /**
     * Alpha setter.
     *
     */
    public void setAlpha(Double alpha) {
        // A later call overwrites the value from of, and the last write wins.
        this.alpha = alpha;
    }

    /**
     * BeginDate getter.
     *
     * @return value.
     */
    public Date getBeginDate() {
        // Returns the stored Date itself, not a copy, so a caller that calls setTime on it changes
        // this row's begin date.
        return beginDate;
    }

    /**
     * BeginDate setter.
     *
     */
    public void setBeginDate(Date begDate) {
        // Stores the given Date reference under its parameter name begDate. The caller and this
        // instance then share one object.
        this.beginDate = begDate;
    }

    /**
     * BenchId getter.
     *
     * @return value.
     */
    public Integer getBenchId() {
        // Returns the benchmark id from BENCH_ID, or null when none was read.
        return benchId;
    }

    /**
     * BenchId setter.
     *
     */
    public void setBenchId(Integer benchId) {
        // Changing this id does not touch any bench* value already held.
        this.benchId = benchId;
    }

    /**
     * BenchVolatility getter.
     *
     * @return value.
     */
    public Double getBenchVolatility() {
        // Holds BENCH_VOLATILITY. It is separate from portfVolatility, and no ratio between the
        // two is computed here.
        return benchVolatility;
    }

    /**
     * BenchVolatility setter.
     *
     */
    public void setBenchVolatility(Double benchVolatility) {
        this.benchVolatility = benchVolatility;
    }

    /**
     * Beta getter.
     *
     * @return value.
     */
    public Double getBeta() {
        // Holds the value read from BETA, with no range applied.
        return beta;
    }

    /**
     * Beta setter.
     *
     */
    public void setBeta(Double beta) {
        this.beta = beta;
    }

    /**
     * CalculDate getter.
     *
     * @return value.
     */
    public Date getCalculDate() {
        // Returns the shared calculation Date, the same object that was passed to setCalculDate or
        // came from of.
        return calculDate;
    }

    /**
     * CalculDate setter.
     *
     */
    public void setCalculDate(Date calculDate) {
        // Stores the reference as given, and null is allowed.
        this.calculDate = calculDate;
    }

    /**
     * Contrib getter.
     *
     * @return value.
     */
    public Double getPortfContrib() {
        // Returns the portfolio contribution from PORTF_CONTRIB.
        return portfContrib;
    }

    /**
     * Contrib setter.
     *
     */
    public void setPortfContrib(Double portfContrib) {
        this.portfContrib = portfContrib;
    }

    /**
     * ContribRel getter.
     *
     * @return value.
     */
    public Double getPortfRelContrib() {
        // Returns the relative contribution that setPortfRelContrib stored from its contribRel
        // argument.
        return portfRelContrib;
    }

    /**
     * ContribRel setter.
     *
     */
    public void setPortfRelContrib(Double contribRel) {
        // The parameter is named contribRel, but the field it writes is portfRelContrib.
        this.portfRelContrib = contribRel;
    }

    /**
     * EndDate getter.
     *
     * @return value.
     */
    public Date getEndDate() {
        // Returns the stored end Date object. Nothing compares it with beginDate.
        return endDate;
    }

    /**
     * EndDate setter.
     *
     */
    public void setEndDate(Date endDate) {
        // Stores the reference, so a later mutation of the passed Date shows through getEndDate.
        this.endDate = endDate;
    }

    /**
     * FrequencyId getter.
     *
     * @return value.
     */
    public Integer getFrequencyId() {
        // Returns the frequency id as stored. The class gives it no meaning.
        return frequencyId;
    }

    /**
     * FrequencyId setter.
     *
     */
    public void setFrequencyId(Integer frequencyId) {
        this.frequencyId = frequencyId;
    }

    /**
     * Id getter.
     *
     * @return value.
     */
    public Long getId() {
        // Returns the Long id. Unboxing a null id into a long throws NullPointerException.
        return id;
    }

    /**
     * Id setter.
     *
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Perf getter.
     *
     * @return value.
     */
    public Double getPortfPerf() {
        // Returns portfPerf, which setPortfPerf fills from its parameter named perf.
        return portfPerf;
    }

    /**
     * Perf setter.
     *
     */
    public void setPortfPerf(Double perf) {
        this.portfPerf = perf;
    }

    /**
     * BenchSharpeRatio getter.
     *
     * @return value.
     */
    public Double getBenchSharpeRatio() {
        // Holds the value that of reads from SHARPE_BENCH_RATIO.
        return benchSharpeRatio;
    }

    /**
     * BenchSharpeRatio setter.
     *
     */
    public void setBenchSharpeRatio(Double benchSharpeRatio) {
        this.benchSharpeRatio = benchSharpeRatio;
    }

    /**
     * PortfSharpeRatio getter.
     *
     * @return value.
     */
    public Double getPortfSharpeRatio() {
        // Holds PORTF_SHARPE_RATIO. No step here relates it to benchSharpeRatio.
        return portfSharpeRatio;
    }

    /**
     * PortfSharpeRatio setter.
     *
     */
    public void setPortfSharpeRatio(Double portfSharpeRatio) {
        this.portfSharpeRatio = portfSharpeRatio;
    }

    /**
     * TrackingError getter.
     *
     * @return value.
     */
    public Double getTrackingError() {
        // Returns the TRACKING_ERROR value. The per-part te contrib fields are separate and are
        // not summed into it.
        return trackingError;
    }

    /**
     * TrackingError setter.
     *
     */
    public void setTrackingError(Double trackingError) {
        this.trackingError = trackingError;
    }

	/**
	 * UserDefinedGroupId getter.
	 *
	 * @return value.
	 */
	@Override
	public Integer getUserDefinedGroupId() {
		// Implements the Segmented getter, so code that sees this object only as Segmented reads
		// the USER_DEFINED_GROUP_ID value here.
		return userDefinedGroupId;
	}

	/**
	 * UserDefinedGroupId setter.
	 *
	 */
	@Override
	public void setUserDefinedGroupId(Integer userDefinedGroupId) {
		// Implements the Segmented setter. It overwrites the field with no check, null included.
		this.userDefinedGroupId = userDefinedGroupId;
	}

    /**
     * PortfVolatility getter.
     *
     * @return value.
     */
    public Double getPortfVolatility() {
        // Holds PORTF_VOLATILITY, kept apart from the atrei volatility fields.
        return portfVolatility;
    }

    /**
     * PortfVolatility setter.
     *
     */
    public void setPortfVolatility(Double portfVolatility) {
        this.portfVolatility = portfVolatility;
    }

    /**
     * Weight getter.
     *
     * @return value.
     */
    public Double getPortfWeight() {
        // Holds PORTF_WEIGHT. Weights across rows are not checked to sum to anything here.
        return portfWeight;
    }

    /**
     * Weight setter.
     *
     */
    public void setPortfWeight(Double portfWeight) {
        this.portfWeight = portfWeight;
    }

    /**
     * WeightRel getter.
     *
     * @return value.
     */
    public Double getPortfWeightRel() {
        // Holds PORTF_WEIGHT_REL, the relative weight, with no link to portfWeight.
        return portfWeightRel;
    }

    /**
     * WeightRel setter.
     *
     */
    public void setPortfWeightRel(Double portfWeightRel) {
        this.portfWeightRel = portfWeightRel;
    }

    /**
     * TreynorRatio getter.
     *
     * @return value.
     */
    public Double getTreynorRatio() {
        // Holds TREYNOR_RATIO as read, with no computation from beta or performance.
        return treynorRatio;
    }

    /**
     * TreynorRatio setter.
     *
     */
    public void setTreynorRatio(Double treynorRatio) {
        this.treynorRatio = treynorRatio;
    }

    /**
     * CorrelCoef getter.
     *
     * @return value.
     */
    public Double getCorrelCoef() {
        // Holds CORREL_COEF. A stored value outside minus one to one is returned unchanged.
        return correlCoef;
    }

    /**
     * CorrelCoef setter.
     *
     */
    public void setCorrelCoef(Double correlCoef) {
        this.correlCoef = correlCoef;
    }

	/**
	 * BenchContrib getter.
	 *
	 * @return value.
	 */
	public Double getBenchContrib() {
		// Holds BENCH_CONTRIB. benchContribRel comes from a separate key.
		return benchContrib;
	}

	/**
	 * BenchContrib setter.
	 *
	 */
	public void setBenchContrib(Double benchContrib) {
		this.benchContrib = benchContrib;
	}

	/**
	 * BenchPerf getter.
	 *
	 * @return value.
	 */
	public Double getBenchPerf() {
		// Holds BENCH_PERF, which is independent of portfPerf.
		return benchPerf;
	}

	/**
	 * BenchPerf setter.
	 *
	 */
	public void setBenchPerf(Double benchPerf) {
		this.benchPerf = benchPerf;
	}

	/**
	 * BenchWeight getter.
	 *
	 * @return value.
	 */
	public Double getBenchWeight() {
		// Holds BENCH_WEIGHT, with no check against benchWeightRel.
		return benchWeight;
	}

	/**
	 * BenchWeight setter.
	 *
	 */
	public void setBenchWeight(Double benchWeight) {
		this.benchWeight = benchWeight;
	}

	/**
	 * UdSegmentId getter.
	 *
	 * @return value.
	 */
	@Override
	public Integer getUdSegmentId() {
		// Implements the Segmented getter for the segment id read from UD_SEGMENT_ID.
		return udSegmentId;
	}

	/**
	 * UdSegmentId setter.
	 *
	 */
	@Override
	public void setUdSegmentId(Integer udSegemntId) {
		// Implements the Segmented setter under its parameter name udSegemntId, and writes
		// udSegmentId.
		this.udSegmentId = udSegemntId;
	}

	/**
	 * Instrument getter.
	 *
	 * @return value.
	 */
	public Integer getInstrument() {
		// Returns the same field as getInstrId. Both read instrument, so they always agree.
		return instrument;
	}

	/**
	 * Instrument getter.
	 *
	 * @return value.
	 */
	@Override
	public Integer getInstrId() {
		// Implements Segmented by returning the instrument field, so there is no separate
		// instrument id to keep in step.
		return instrument;
	}

	/**
	 * Instrument setter.
	 *
	 */
	public void setInstrument(Integer instr) {
		// Writes instrument under its parameter name instr. This updates both getInstrument and
		// getInstrId at once.
		this.instrument = instr;
	}


	/**
     * AtinsReleaseNumber getter.
     *
     * @return value.
     */
    public Integer getAtinsReleaseNumber() {
        // Holds ATINS_RELEASE_NUMBER as an Integer, and null is possible.
        return atinsReleaseNumber;
    }

    /**
     * AtinsReleaseNumber setter.
     *
     */
    public void setAtinsReleaseNumber(Integer atinsReleaseNumber) {
        this.atinsReleaseNumber = atinsReleaseNumber;
    }

    /**
     * PortfId getter.
     *
     * @return value.
     */
    public Integer getPortfId() {
        // Holds PORTF_ID. It is independent of benchId and portfConfigId.
        return portfId;
    }

    /**
     * PortfId setter.
     *
     */
    public void setPortfId(Integer portfId) {
        this.portfId = portfId;
    }

    /**
     * RatioInfo getter.
     *
     * @return value.
     */
    public Double getRatioInfo() {
        // Holds RATIO_INFO, separate from the per-part ir fields.
        return ratioInfo;
    }

    /**
     * RatioInfo setter.
     *
     */
    public void setRatioInfo(Double ratioInfo) {
        this.ratioInfo = ratioInfo;
    }

    /**
     * PortfConfigId getter.
     *
     * @return value.
     */
    public Integer getPortfConfigId() {
        // Returns 1 for an instance that was never passed through of or setPortfConfigId.
        // Otherwise it returns the last value written, which may be null.
        return portfConfigId;
    }

    /**
     * PortfConfigId setter.
     *
     */
    public void setPortfConfigId(Integer portfConfigId) {
        // Overwrites the default of 1. Passing null here makes the getter return null from then
        // on.
        this.portfConfigId = portfConfigId;
    }

    /**
     * AtreiRdPortfAbsContribVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfAbsContribVolatility() {
        // Returns the ATREI_RD portfolio Abs contrib volatility, or null when the key gave none.
        return atreiRdPortfAbsContribVolatility;
    }

    /**
     * AtreiRdPortfAbsContribVolatility setter.
     *
     */
    public void setAtreiRdPortfAbsContribVolatility(Double atreiRdPortfAbsContribVolatility) {
        this.atreiRdPortfAbsContribVolatility = atreiRdPortfAbsContribVolatility;
    }

    /**
     * AtreiRdPortfAbsContribCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfAbsContribCorrelation() {
        // Paired with the volatility above and the volat contrib below. The three are stored
        // independently, and no product or sum is formed here.
        return atreiRdPortfAbsContribCorrelation;
    }

    /**
     * AtreiRdPortfAbsContribCorrelation setter.
     *
     */
    public void setAtreiRdPortfAbsContribCorrelation(Double atreiRdPortfAbsContribCorrelation) {
        this.atreiRdPortfAbsContribCorrelation = atreiRdPortfAbsContribCorrelation;
    }

    /**
     * AtreiRdPortfAbsVolatContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfAbsVolatContrib() {
        return atreiRdPortfAbsVolatContrib;
    }

    /**
     * AtreiRdPortfAbsVolatContrib setter.
     *
     */
    public void setAtreiRdPortfAbsVolatContrib(Double atreiRdPortfAbsVolatContrib) {
        this.atreiRdPortfAbsVolatContrib = atreiRdPortfAbsVolatContrib;
    }

    /**
     * AtreiRdPortfRelContribVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfRelContribVolatility() {
        return atreiRdPortfRelContribVolatility;
    }

    /**
     * AtreiRdPortfRelContribVolatility setter.
     *
     */
    public void setAtreiRdPortfRelContribVolatility(Double atreiRdPortfRelContribVolatility) {
        this.atreiRdPortfRelContribVolatility = atreiRdPortfRelContribVolatility;
    }

    /**
     * AtreiRdPortfRelContribCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfRelContribCorrelation() {
        return atreiRdPortfRelContribCorrelation;
    }

    /**
     * AtreiRdPortfRelContribCorrelation setter.
     *
     */
    public void setAtreiRdPortfRelContribCorrelation(Double atreiRdPortfRelContribCorrelation) {
        this.atreiRdPortfRelContribCorrelation = atreiRdPortfRelContribCorrelation;
    }

    /**
     * AtreiRdPortfRelVolatContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRdPortfRelVolatContrib() {
        // Rel counterpart of the Abs volat contrib. Each Rel value has its own key, so Abs and Rel
        // may be set independently.
        return atreiRdPortfRelVolatContrib;
    }

    /**
     * AtreiRdPortfRelVolatContrib setter.
     *
     */
    public void setAtreiRdPortfRelVolatContrib(Double atreiRdPortfRelVolatContrib) {
        this.atreiRdPortfRelVolatContrib = atreiRdPortfRelVolatContrib;
    }

    /**
     * AtreiRdBenchAbsContribVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchAbsContribVolatility() {
        // The Bench side of the ATREI_RD block mirrors the Portf side field for field, with its
        // own keys.
        return atreiRdBenchAbsContribVolatility;
    }

    /**
     * AtreiRdBenchAbsContribVolatility setter.
     *
     */
    public void setAtreiRdBenchAbsContribVolatility(Double atreiRdBenchAbsContribVolatility) {
        this.atreiRdBenchAbsContribVolatility = atreiRdBenchAbsContribVolatility;
    }

    /**
     * AtreiRdBenchAbsContribCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchAbsContribCorrelation() {
        return atreiRdBenchAbsContribCorrelation;
    }

    /**
     * AtreiRdBenchAbsContribCorrelation setter.
     *
     */
    public void setAtreiRdBenchAbsContribCorrelation(Double atreiRdBenchAbsContribCorrelation) {
        this.atreiRdBenchAbsContribCorrelation = atreiRdBenchAbsContribCorrelation;
    }

    /**
     * AtreiRdBenchAbsVolatContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchAbsVolatContrib() {
        return atreiRdBenchAbsVolatContrib;
    }

    /**
     * AtreiRdBenchAbsVolatContrib setter.
     *
     */
    public void setAtreiRdBenchAbsVolatContrib(Double atreiRdBenchAbsVolatContrib) {
        this.atreiRdBenchAbsVolatContrib = atreiRdBenchAbsVolatContrib;
    }

    /**
     * AtreiRdBenchRelContribVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchRelContribVolatility() {
        return atreiRdBenchRelContribVolatility;
    }

    /**
     * AtreiRdBenchRelContribVolatility setter.
     *
     */
    public void setAtreiRdBenchRelContribVolatility(Double atreiRdBenchRelContribVolatility) {
        this.atreiRdBenchRelContribVolatility = atreiRdBenchRelContribVolatility;
    }

    /**
     * AtreiRdBenchRelContribCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchRelContribCorrelation() {
        return atreiRdBenchRelContribCorrelation;
    }

    /**
     * AtreiRdBenchRelContribCorrelation setter.
     *
     */
    public void setAtreiRdBenchRelContribCorrelation(Double atreiRdBenchRelContribCorrelation) {
        this.atreiRdBenchRelContribCorrelation = atreiRdBenchRelContribCorrelation;
    }

    /**
     * AtreiRdBenchRelVolatContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRdBenchRelVolatContrib() {
        return atreiRdBenchRelVolatContrib;
    }

    /**
     * AtreiRdBenchRelVolatContrib setter.
     *
     */
    public void setAtreiRdBenchRelVolatContrib(Double atreiRdBenchRelVolatContrib) {
        this.atreiRdBenchRelVolatContrib = atreiRdBenchRelVolatContrib;
    }

    /**
     * AtreiRaAaAbsVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaAbsVolatility() {
        // Returns the ATREI_RA value for Aa, Abs, volatility. Like all boxed getters here, it
        // yields null when unset.
        return atreiRaAaAbsVolatility;
    }

    /**
     * AtreiRaAaAbsVolatility setter.
     *
     */
    public void setAtreiRaAaAbsVolatility(Double atreiRaAaAbsVolatility) {
        this.atreiRaAaAbsVolatility = atreiRaAaAbsVolatility;
    }

    /**
     * AtreiRaAaAbsCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaAbsCorrelation() {
        return atreiRaAaAbsCorrelation;
    }

    /**
     * AtreiRaAaAbsCorrelation setter.
     *
     */
    public void setAtreiRaAaAbsCorrelation(Double atreiRaAaAbsCorrelation) {
        this.atreiRaAaAbsCorrelation = atreiRaAaAbsCorrelation;
    }

    /**
     * AtreiRaAaAbsTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaAbsTeContrib() {
        // The te contrib values are stored per part, and nothing in this class adds them up or
        // compares them with trackingError.
        return atreiRaAaAbsTeContrib;
    }

    /**
     * AtreiRaAaAbsTeContrib setter.
     *
     */
    public void setAtreiRaAaAbsTeContrib(Double atreiRaAaAbsTeContrib) {
        this.atreiRaAaAbsTeContrib = atreiRaAaAbsTeContrib;
    }

    /**
     * AtreiRaSpAbsVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpAbsVolatility() {
        return atreiRaSpAbsVolatility;
    }

    /**
     * AtreiRaSpAbsVolatility setter.
     *
     */
    public void setAtreiRaSpAbsVolatility(Double atreiRaSpAbsVolatility) {
        this.atreiRaSpAbsVolatility = atreiRaSpAbsVolatility;
    }

    /**
     * AtreiRaSpAbsCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpAbsCorrelation() {
        return atreiRaSpAbsCorrelation;
    }

    /**
     * AtreiRaSpAbsCorrelation setter.
     *
     */
    public void setAtreiRaSpAbsCorrelation(Double atreiRaSpAbsCorrelation) {
        this.atreiRaSpAbsCorrelation = atreiRaSpAbsCorrelation;
    }

    /**
     * AtreiRaSpAbsTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpAbsTeContrib() {
        return atreiRaSpAbsTeContrib;
    }

    /**
     * AtreiRaSpAbsTeContrib setter.
     *
     */
    public void setAtreiRaSpAbsTeContrib(Double atreiRaSpAbsTeContrib) {
        this.atreiRaSpAbsTeContrib = atreiRaSpAbsTeContrib;
    }

    /**
     * AtreiRaIaAbsVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaAbsVolatility() {
        return atreiRaIaAbsVolatility;
    }

    /**
     * AtreiRaIaAbsVolatility setter.
     *
     */
    public void setAtreiRaIaAbsVolatility(Double atreiRaIaAbsVolatility) {
        this.atreiRaIaAbsVolatility = atreiRaIaAbsVolatility;
    }

    /**
     * AtreiRaIaAbsCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaAbsCorrelation() {
        return atreiRaIaAbsCorrelation;
    }

    /**
     * AtreiRaIaAbsCorrelation setter.
     *
     */
    public void setAtreiRaIaAbsCorrelation(Double atreiRaIaAbsCorrelation) {
        this.atreiRaIaAbsCorrelation = atreiRaIaAbsCorrelation;
    }

    /**
     * AtreiRaIaAbsTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaAbsTeContrib() {
        return atreiRaIaAbsTeContrib;
    }

    /**
     * AtreiRaIaAbsTeContrib setter.
     *
     */
    public void setAtreiRaIaAbsTeContrib(Double atreiRaIaAbsTeContrib) {
        this.atreiRaIaAbsTeContrib = atreiRaIaAbsTeContrib;
    }

    /**
     * AtreiRaAaRelVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaRelVolatility() {
        // The Rel and Hie rows of the ATREI_RA grid follow the same volatility, correlation and te
        // contrib pattern as the Abs row.
        return atreiRaAaRelVolatility;
    }

    /**
     * AtreiRaAaRelVolatility setter.
     *
     */
    public void setAtreiRaAaRelVolatility(Double atreiRaAaRelVolatility) {
        this.atreiRaAaRelVolatility = atreiRaAaRelVolatility;
    }

    /**
     * AtreiRaAaRelCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaRelCorrelation() {
        return atreiRaAaRelCorrelation;
    }

    /**
     * AtreiRaAaRelCorrelation setter.
     *
     */
    public void setAtreiRaAaRelCorrelation(Double atreiRaAaRelCorrelation) {
        this.atreiRaAaRelCorrelation = atreiRaAaRelCorrelation;
    }

    /**
     * AtreiRaAaRelTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaRelTeContrib() {
        return atreiRaAaRelTeContrib;
    }

    /**
     * AtreiRaAaRelTeContrib setter.
     *
     */
    public void setAtreiRaAaRelTeContrib(Double atreiRaAaRelTeContrib) {
        this.atreiRaAaRelTeContrib = atreiRaAaRelTeContrib;
    }

    /**
     * AtreiRaSpRelVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpRelVolatility() {
        return atreiRaSpRelVolatility;
    }

    /**
     * AtreiRaSpRelVolatility setter.
     *
     */
    public void setAtreiRaSpRelVolatility(Double atreiRaSpRelVolatility) {
        this.atreiRaSpRelVolatility = atreiRaSpRelVolatility;
    }

    /**
     * AtreiRaSpRelCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpRelCorrelation() {
        return atreiRaSpRelCorrelation;
    }

    /**
     * AtreiRaSpRelCorrelation setter.
     *
     */
    public void setAtreiRaSpRelCorrelation(Double atreiRaSpRelCorrelation) {
        this.atreiRaSpRelCorrelation = atreiRaSpRelCorrelation;
    }

    /**
     * AtreiRaSpRelTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpRelTeContrib() {
        return atreiRaSpRelTeContrib;
    }

    /**
     * AtreiRaSpRelTeContrib setter.
     *
     */
    public void setAtreiRaSpRelTeContrib(Double atreiRaSpRelTeContrib) {
        this.atreiRaSpRelTeContrib = atreiRaSpRelTeContrib;
    }

    /**
     * AtreiRaIaRelVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaRelVolatility() {
        return atreiRaIaRelVolatility;
    }

    /**
     * AtreiRaIaRelVolatility setter.
     *
     */
    public void setAtreiRaIaRelVolatility(Double atreiRaIaRelVolatility) {
        this.atreiRaIaRelVolatility = atreiRaIaRelVolatility;
    }

    /**
     * AtreiRaIaRelCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaRelCorrelation() {
        return atreiRaIaRelCorrelation;
    }

    /**
     * AtreiRaIaRelCorrelation setter.
     *
     */
    public void setAtreiRaIaRelCorrelation(Double atreiRaIaRelCorrelation) {
        this.atreiRaIaRelCorrelation = atreiRaIaRelCorrelation;
    }

    /**
     * AtreiRaIaRelTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaRelTeContrib() {
        return atreiRaIaRelTeContrib;
    }

    /**
     * AtreiRaIaRelTeContrib setter.
     *
     */
    public void setAtreiRaIaRelTeContrib(Double atreiRaIaRelTeContrib) {
        this.atreiRaIaRelTeContrib = atreiRaIaRelTeContrib;
    }

    /**
     * AtreiRaAaHieVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaHieVolatility() {
        // The first of the Hie values in the ATREI_RA grid, filled from
        // ATREI_RA_AA_HIE_VOLATILITY.
        return atreiRaAaHieVolatility;
    }

    /**
     * AtreiRaAaHieVolatility setter.
     *
     */
    public void setAtreiRaAaHieVolatility(Double atreiRaAaHieVolatility) {
        this.atreiRaAaHieVolatility = atreiRaAaHieVolatility;
    }

    /**
     * AtreiRaAaHieCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaHieCorrelation() {
        return atreiRaAaHieCorrelation;
    }

    /**
     * AtreiRaAaHieCorrelation setter.
     *
     */
    public void setAtreiRaAaHieCorrelation(Double atreiRaAaHieCorrelation) {
        this.atreiRaAaHieCorrelation = atreiRaAaHieCorrelation;
    }

    /**
     * AtreiRaAaHieTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaAaHieTeContrib() {
        return atreiRaAaHieTeContrib;
    }

    /**
     * AtreiRaAaHieTeContrib setter.
     *
     */
    public void setAtreiRaAaHieTeContrib(Double atreiRaAaHieTeContrib) {
        this.atreiRaAaHieTeContrib = atreiRaAaHieTeContrib;
    }

    /**
     * AtreiRaSpHieVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpHieVolatility() {
        return atreiRaSpHieVolatility;
    }

    /**
     * AtreiRaSpHieVolatility setter.
     *
     */
    public void setAtreiRaSpHieVolatility(Double atreiRaSpHieVolatility) {
        this.atreiRaSpHieVolatility = atreiRaSpHieVolatility;
    }

    /**
     * AtreiRaSpHieCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpHieCorrelation() {
        return atreiRaSpHieCorrelation;
    }

    /**
     * AtreiRaSpHieCorrelation setter.
     *
     */
    public void setAtreiRaSpHieCorrelation(Double atreiRaSpHieCorrelation) {
        this.atreiRaSpHieCorrelation = atreiRaSpHieCorrelation;
    }

    /**
     * AtreiRaSpHieTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaSpHieTeContrib() {
        return atreiRaSpHieTeContrib;
    }

    /**
     * AtreiRaSpHieTeContrib setter.
     *
     */
    public void setAtreiRaSpHieTeContrib(Double atreiRaSpHieTeContrib) {
        this.atreiRaSpHieTeContrib = atreiRaSpHieTeContrib;
    }

    /**
     * AtreiRaIaHieVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaHieVolatility() {
        return atreiRaIaHieVolatility;
    }

    /**
     * AtreiRaIaHieVolatility setter.
     *
     */
    public void setAtreiRaIaHieVolatility(Double atreiRaIaHieVolatility) {
        this.atreiRaIaHieVolatility = atreiRaIaHieVolatility;
    }

    /**
     * AtreiRaIaHieCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaHieCorrelation() {
        return atreiRaIaHieCorrelation;
    }

    /**
     * AtreiRaIaHieCorrelation setter.
     *
     */
    public void setAtreiRaIaHieCorrelation(Double atreiRaIaHieCorrelation) {
        this.atreiRaIaHieCorrelation = atreiRaIaHieCorrelation;
    }

    /**
     * AtreiRaIaHieTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaIaHieTeContrib() {
        return atreiRaIaHieTeContrib;
    }

    /**
     * AtreiRaIaHieTeContrib setter.
     *
     */
    public void setAtreiRaIaHieTeContrib(Double atreiRaIaHieTeContrib) {
        this.atreiRaIaHieTeContrib = atreiRaIaHieTeContrib;
    }

    /**
     * AtreiIrAaAbsIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaAbsIr() {
        // Returns the ATREI_IR value for Aa, Abs, ir. Its weight and ir contrib siblings are
        // stored alongside it without being derived from it.
        return atreiIrAaAbsIr;
    }

    /**
     * AtreiIrAaAbsIr setter.
     *
     */
    public void setAtreiIrAaAbsIr(Double atreiIrAaAbsIr) {
        this.atreiIrAaAbsIr = atreiIrAaAbsIr;
    }

    /**
     * AtreiIrAaAbsWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaAbsWeight() {
        return atreiIrAaAbsWeight;
    }

    /**
     * AtreiIrAaAbsWeight setter.
     *
     */
    public void setAtreiIrAaAbsWeight(Double atreiIrAaAbsWeight) {
        this.atreiIrAaAbsWeight = atreiIrAaAbsWeight;
    }

    /**
     * AtreiIrAaAbsIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaAbsIrContrib() {
        // Holds the ir contrib as read, with no multiplication of ir by weight in this class.
        return atreiIrAaAbsIrContrib;
    }

    /**
     * AtreiIrAaAbsIrContrib setter.
     *
     */
    public void setAtreiIrAaAbsIrContrib(Double atreiIrAaAbsIrContrib) {
        this.atreiIrAaAbsIrContrib = atreiIrAaAbsIrContrib;
    }

    /**
     * AtreiIrSpAbsIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpAbsIr() {
        return atreiIrSpAbsIr;
    }

    /**
     * AtreiIrSpAbsIr setter.
     *
     */
    public void setAtreiIrSpAbsIr(Double atreiIrSpAbsIr) {
        this.atreiIrSpAbsIr = atreiIrSpAbsIr;
    }

    /**
     * AtreiIrSpAbsWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpAbsWeight() {
        return atreiIrSpAbsWeight;
    }

    /**
     * AtreiIrSpAbsWeight setter.
     *
     */
    public void setAtreiIrSpAbsWeight(Double atreiIrSpAbsWeight) {
        this.atreiIrSpAbsWeight = atreiIrSpAbsWeight;
    }

    /**
     * AtreiIrSpAbsIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpAbsIrContrib() {
        return atreiIrSpAbsIrContrib;
    }

    /**
     * AtreiIrSpAbsIrContrib setter.
     *
     */
    public void setAtreiIrSpAbsIrContrib(Double atreiIrSpAbsIrContrib) {
        this.atreiIrSpAbsIrContrib = atreiIrSpAbsIrContrib;
    }

    /**
     * AtreiIrIaAbsIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaAbsIr() {
        return atreiIrIaAbsIr;
    }

    /**
     * AtreiIrIaAbsIr setter.
     *
     */
    public void setAtreiIrIaAbsIr(Double atreiIrIaAbsIr) {
        this.atreiIrIaAbsIr = atreiIrIaAbsIr;
    }

    /**
     * AtreiIrIaAbsWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaAbsWeight() {
        return atreiIrIaAbsWeight;
    }

    /**
     * AtreiIrIaAbsWeight setter.
     *
     */
    public void setAtreiIrIaAbsWeight(Double atreiIrIaAbsWeight) {
        this.atreiIrIaAbsWeight = atreiIrIaAbsWeight;
    }

    /**
     * AtreiIrIaAbsIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaAbsIrContrib() {
        return atreiIrIaAbsIrContrib;
    }

    /**
     * AtreiIrIaAbsIrContrib setter.
     *
     */
    public void setAtreiIrIaAbsIrContrib(Double atreiIrIaAbsIrContrib) {
        this.atreiIrIaAbsIrContrib = atreiIrIaAbsIrContrib;
    }

    /**
     * AtreiIrAaRelIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaRelIr() {
        // The Rel row of the ATREI_IR grid has its own keys and fields, independent of the Abs
        // row.
        return atreiIrAaRelIr;
    }

    /**
     * AtreiIrAaRelIr setter.
     *
     */
    public void setAtreiIrAaRelIr(Double atreiIrAaRelIr) {
        this.atreiIrAaRelIr = atreiIrAaRelIr;
    }

    /**
     * AtreiIrAaRelWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaRelWeight() {
        return atreiIrAaRelWeight;
    }

    /**
     * AtreiIrAaRelWeight setter.
     *
     */
    public void setAtreiIrAaRelWeight(Double atreiIrAaRelWeight) {
        this.atreiIrAaRelWeight = atreiIrAaRelWeight;
    }

    /**
     * AtreiIrAaRelIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaRelIrContrib() {
        return atreiIrAaRelIrContrib;
    }

    /**
     * AtreiIrAaRelIrContrib setter.
     *
     */
    public void setAtreiIrAaRelIrContrib(Double atreiIrAaRelIrContrib) {
        this.atreiIrAaRelIrContrib = atreiIrAaRelIrContrib;
    }

    /**
     * AtreiIrSpRelIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpRelIr() {
        return atreiIrSpRelIr;
    }

    /**
     * AtreiIrSpRelIr setter.
     *
     */
    public void setAtreiIrSpRelIr(Double atreiIrSpRelIr) {
        this.atreiIrSpRelIr = atreiIrSpRelIr;
    }

    /**
     * AtreiIrSpRelWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpRelWeight() {
        return atreiIrSpRelWeight;
    }

    /**
     * AtreiIrSpRelWeight setter.
     *
     */
    public void setAtreiIrSpRelWeight(Double atreiIrSpRelWeight) {
        this.atreiIrSpRelWeight = atreiIrSpRelWeight;
    }

    /**
     * AtreiIrSpRelIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpRelIrContrib() {
        return atreiIrSpRelIrContrib;
    }

    /**
     * AtreiIrSpRelIrContrib setter.
     *
     */
    public void setAtreiIrSpRelIrContrib(Double atreiIrSpRelIrContrib) {
        this.atreiIrSpRelIrContrib = atreiIrSpRelIrContrib;
    }

    /**
     * AtreiIrIaRelIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaRelIr() {
        return atreiIrIaRelIr;
    }

    /**
     * AtreiIrIaRelIr setter.
     *
     */
    public void setAtreiIrIaRelIr(Double atreiIrIaRelIr) {
        this.atreiIrIaRelIr = atreiIrIaRelIr;
    }

    /**
     * AtreiIrIaRelWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaRelWeight() {
        return atreiIrIaRelWeight;
    }

    /**
     * AtreiIrIaRelWeight setter.
     *
     */
    public void setAtreiIrIaRelWeight(Double atreiIrIaRelWeight) {
        this.atreiIrIaRelWeight = atreiIrIaRelWeight;
    }

    /**
     * AtreiIrIaRelIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaRelIrContrib() {
        return atreiIrIaRelIrContrib;
    }

    /**
     * AtreiIrIaRelIrContrib setter.
     *
     */
    public void setAtreiIrIaRelIrContrib(Double atreiIrIaRelIrContrib) {
        this.atreiIrIaRelIrContrib = atreiIrIaRelIrContrib;
    }

    /**
     * AtreiIrAaHieIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaHieIr() {
        // The Hie row of the ATREI_IR grid, filled from the ATREI_IR_..._HIE keys in of.
        return atreiIrAaHieIr;
    }

    /**
     * AtreiIrAaHieIr setter.
     *
     */
    public void setAtreiIrAaHieIr(Double atreiIrAaHieIr) {
        this.atreiIrAaHieIr = atreiIrAaHieIr;
    }

    /**
     * AtreiIrAaHieWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaHieWeight() {
        return atreiIrAaHieWeight;
    }

    /**
     * AtreiIrAaHieWeight setter.
     *
     */
    public void setAtreiIrAaHieWeight(Double atreiIrAaHieWeight) {
        this.atreiIrAaHieWeight = atreiIrAaHieWeight;
    }

    /**
     * AtreiIrAaHieIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrAaHieIrContrib() {
        return atreiIrAaHieIrContrib;
    }

    /**
     * AtreiIrAaHieIrContrib setter.
     *
     */
    public void setAtreiIrAaHieIrContrib(Double atreiIrAaHieIrContrib) {
        this.atreiIrAaHieIrContrib = atreiIrAaHieIrContrib;
    }

    /**
     * AtreiIrSpHieIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpHieIr() {
        return atreiIrSpHieIr;
    }

    /**
     * AtreiIrSpHieIr setter.
     *
     */
    public void setAtreiIrSpHieIr(Double atreiIrSpHieIr) {
        this.atreiIrSpHieIr = atreiIrSpHieIr;
    }

    /**
     * AtreiIrSpHieWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpHieWeight() {
        return atreiIrSpHieWeight;
    }

    /**
     * AtreiIrSpHieWeight setter.
     *
     */
    public void setAtreiIrSpHieWeight(Double atreiIrSpHieWeight) {
        this.atreiIrSpHieWeight = atreiIrSpHieWeight;
    }

    /**
     * AtreiIrSpHieIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrSpHieIrContrib() {
        return atreiIrSpHieIrContrib;
    }

    /**
     * AtreiIrSpHieIrContrib setter.
     *
     */
    public void setAtreiIrSpHieIrContrib(Double atreiIrSpHieIrContrib) {
        this.atreiIrSpHieIrContrib = atreiIrSpHieIrContrib;
    }

    /**
     * AtreiIrIaHieIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaHieIr() {
        return atreiIrIaHieIr;
    }

    /**
     * AtreiIrIaHieIr setter.
     *
     */
    public void setAtreiIrIaHieIr(Double atreiIrIaHieIr) {
        this.atreiIrIaHieIr = atreiIrIaHieIr;
    }

    /**
     * AtreiIrIaHieWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaHieWeight() {
        return atreiIrIaHieWeight;
    }

    /**
     * AtreiIrIaHieWeight setter.
     *
     */
    public void setAtreiIrIaHieWeight(Double atreiIrIaHieWeight) {
        this.atreiIrIaHieWeight = atreiIrIaHieWeight;
    }

    /**
     * AtreiIrIaHieIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrIaHieIrContrib() {
        return atreiIrIaHieIrContrib;
    }

    /**
     * AtreiIrIaHieIrContrib setter.
     *
     */
    public void setAtreiIrIaHieIrContrib(Double atreiIrIaHieIrContrib) {
        this.atreiIrIaHieIrContrib = atreiIrIaHieIrContrib;
    }

    /**
     * AssetAllocation getter.
     *
     * @return value.
     */
    public Double getAssetAllocation() {
        // Stays null after of, since of never reads it. Only setAssetAllocation fills it.
        return assetAllocation;
    }

    /**
     * AssetAllocation setter.
     *
     */
    public void setAssetAllocation(Double assetAllocation) {
        this.assetAllocation = assetAllocation;
    }

    /**
     * AssetAllocationAbs getter.
     *
     * @return value.
     */
    public Double getAssetAllocationAbs() {
        // Independent of assetAllocation. Setting either leaves the other as it was.
        return assetAllocationAbs;
    }

    /**
     * AssetAllocationAbs setter.
     *
     */
    public void setAssetAllocationAbs(Double assetAllocationAbs) {
        this.assetAllocationAbs = assetAllocationAbs;
    }

    /**
     * ExcessReturn getter.
     *
     * @return value.
     */
    public Double getExcessReturn() {
        // Also left null by of. It is not computed from the allocation, picking and interaction
        // values, so callers must set it themselves.
        return excessReturn;
    }

    /**
     * ExcessReturn setter.
     *
     */
    public void setExcessReturn(Double excessReturn) {
        this.excessReturn = excessReturn;
    }

    /**
     * ExcessReturnAbs getter.
     *
     * @return value.
     */
    public Double getExcessReturnAbs() {
        return excessReturnAbs;
    }

    /**
     * ExcessReturnAbs setter.
     *
     */
    public void setExcessReturnAbs(Double excessReturnAbs) {
        this.excessReturnAbs = excessReturnAbs;
    }

    /**
     * Interaction getter.
     *
     * @return value.
     */
    public Double getInteraction() {
        // Set only through setInteraction. The factory does not fill it.
        return interaction;
    }

    /**
     * Interaction setter.
     *
     */
    public void setInteraction(Double interaction) {
        this.interaction = interaction;
    }

    /**
     * InteractionAbs getter.
     *
     * @return value.
     */
    public Double getInteractionAbs() {
        return interactionAbs;
    }

    /**
     * InteractionAbs setter.
     *
     */
    public void setInteractionAbs(Double interactionAbs) {
        this.interactionAbs = interactionAbs;
    }

    /**
     * StockPicking getter.
     *
     * @return value.
     */
    public Double getStockPicking() {
        // Set only through setStockPicking, with no link to stockPickingAbs or stockPickingHiera.
        return stockPicking;
    }

    /**
     * StockPicking setter.
     *
     */
    public void setStockPicking(Double stockPicking) {
        this.stockPicking = stockPicking;
    }

    /**
     * StockPickingAbs getter.
     *
     * @return value.
     */
    public Double getStockPickingAbs() {
        return stockPickingAbs;
    }

    /**
     * StockPickingAbs setter.
     *
     */
    public void setStockPickingAbs(Double stockPickingAbs) {
        this.stockPickingAbs = stockPickingAbs;
    }

    /**
     * AssetAllocationHiera getter.
     *
     * @return value.
     */
    public Double getAssetAllocationHiera() {
        // One of the three Hiera fields, all of which are written only by their setters.
        return assetAllocationHiera;
    }

    /**
     * AssetAllocationHiera setter.
     *
     */
    public void setAssetAllocationHiera(Double assetAllocationHiera) {
        this.assetAllocationHiera = assetAllocationHiera;
    }

    /**
     * InteractionHiera getter.
     *
     * @return value.
     */
    public Double getInteractionHiera() {
        return interactionHiera;
    }

    /**
     * InteractionHiera setter.
     *
     */
    public void setInteractionHiera(Double interactionHiera) {
        this.interactionHiera = interactionHiera;
    }

    /**
     * StockPickingHiera getter.
     *
     * @return value.
     */
    public Double getStockPickingHiera() {
        return stockPickingHiera;
    }

    /**
     * StockPickingHiera setter.
     *
     */
    public void setStockPickingHiera(Double stockPickingHiera) {
        this.stockPickingHiera = stockPickingHiera;
    }

    /**
     * CcyExcessReturn getter.
     *
     * @return value.
     */
    public Double getCcyExcessReturn() {
        // Null after of. This field and ccyExcessReturnAbs are filled only through their setters.
        return ccyExcessReturn;
    }

    /**
     * CcyExcessReturn setter.
     *
     */
    public void setCcyExcessReturn(Double ccyExcessReturn) {
        this.ccyExcessReturn = ccyExcessReturn;
    }

    /**
     * CcyExcessReturnAbs getter.
     *
     * @return value.
     */
    public Double getCcyExcessReturnAbs() {
        return ccyExcessReturnAbs;
    }

    /**
     * CcyExcessReturnAbs setter.
     *
     */
    public void setCcyExcessReturnAbs(Double ccyExcessReturnAbs) {
        this.ccyExcessReturnAbs = ccyExcessReturnAbs;
    }

    /**
     * AtreiRaXsCcyAbsVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyAbsVolatility() {
        // Returns the ATREI_RA XsCcy Abs volatility that of reads from the XSCCY key.
        return atreiRaXsCcyAbsVolatility;
    }

    /**
     * AtreiRaXsCcyAbsVolatility setter.
     *
     */
    public void setAtreiRaXsCcyAbsVolatility(Double atreiRaXsCcyAbsVolatility) {
        this.atreiRaXsCcyAbsVolatility = atreiRaXsCcyAbsVolatility;
    }

    /**
     * AtreiRaXsCcyAbsCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyAbsCorrelation() {
        return atreiRaXsCcyAbsCorrelation;
    }

    /**
     * AtreiRaXsCcyAbsCorrelation setter.
     *
     */
    public void setAtreiRaXsCcyAbsCorrelation(Double atreiRaXsCcyAbsCorrelation) {
        this.atreiRaXsCcyAbsCorrelation = atreiRaXsCcyAbsCorrelation;
    }

    /**
     * AtreiRaXsCcyAbsTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyAbsTeContrib() {
        return atreiRaXsCcyAbsTeContrib;
    }

    /**
     * AtreiRaXsCcyAbsTeContrib setter.
     *
     */
    public void setAtreiRaXsCcyAbsTeContrib(Double atreiRaXsCcyAbsTeContrib) {
        this.atreiRaXsCcyAbsTeContrib = atreiRaXsCcyAbsTeContrib;
    }

    /**
     * AtreiRaXsCcyRelVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyRelVolatility() {
        return atreiRaXsCcyRelVolatility;
    }

    /**
     * AtreiRaXsCcyRelVolatility setter.
     *
     */
    public void setAtreiRaXsCcyRelVolatility(Double atreiRaXsCcyRelVolatility) {
        this.atreiRaXsCcyRelVolatility = atreiRaXsCcyRelVolatility;
    }

    /**
     * AtreiRaXsCcyRelCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyRelCorrelation() {
        return atreiRaXsCcyRelCorrelation;
    }

    /**
     * AtreiRaXsCcyRelCorrelation setter.
     *
     */
    public void setAtreiRaXsCcyRelCorrelation(Double atreiRaXsCcyRelCorrelation) {
        this.atreiRaXsCcyRelCorrelation = atreiRaXsCcyRelCorrelation;
    }

    /**
     * AtreiRaXsCcyRelTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyRelTeContrib() {
        return atreiRaXsCcyRelTeContrib;
    }

    /**
     * AtreiRaXsCcyRelTeContrib setter.
     *
     */
    public void setAtreiRaXsCcyRelTeContrib(Double atreiRaXsCcyRelTeContrib) {
        this.atreiRaXsCcyRelTeContrib = atreiRaXsCcyRelTeContrib;
    }

    /**
     * AtreiRaXsCcyHieVolatility getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyHieVolatility() {
        return atreiRaXsCcyHieVolatility;
    }

    /**
     * AtreiRaXsCcyHieVolatility setter.
     *
     */
    public void setAtreiRaXsCcyHieVolatility(Double atreiRaXsCcyHieVolatility) {
        this.atreiRaXsCcyHieVolatility = atreiRaXsCcyHieVolatility;
    }

    /**
     * AtreiRaXsCcyHieCorrelation getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyHieCorrelation() {
        return atreiRaXsCcyHieCorrelation;
    }

    /**
     * AtreiRaXsCcyHieCorrelation setter.
     *
     */
    public void setAtreiRaXsCcyHieCorrelation(Double atreiRaXsCcyHieCorrelation) {
        this.atreiRaXsCcyHieCorrelation = atreiRaXsCcyHieCorrelation;
    }

    /**
     * AtreiRaXsCcyHieTeContrib getter.
     *
     * @return value.
     */
    public Double getAtreiRaXsCcyHieTeContrib() {
        return atreiRaXsCcyHieTeContrib;
    }

    /**
     * AtreiRaXsCcyHieTeContrib setter.
     *
     */
    public void setAtreiRaXsCcyHieTeContrib(Double atreiRaXsCcyHieTeContrib) {
        this.atreiRaXsCcyHieTeContrib = atreiRaXsCcyHieTeContrib;
    }

    /**
     * AtreiIrXsCcyAbsIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyAbsIr() {
        // Returns the ATREI_IR XsCcy Abs ir. Its weight and ir contrib are separate fields with
        // their own keys.
        return atreiIrXsCcyAbsIr;
    }

    /**
     * AtreiIrXsCcyAbsIr setter.
     *
     */
    public void setAtreiIrXsCcyAbsIr(Double atreiIrXsCcyAbsIr) {
        this.atreiIrXsCcyAbsIr = atreiIrXsCcyAbsIr;
    }

    /**
     * AtreiIrXsCcyAbsWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyAbsWeight() {
        return atreiIrXsCcyAbsWeight;
    }

    /**
     * AtreiIrXsCcyAbsWeight setter.
     *
     */
    public void setAtreiIrXsCcyAbsWeight(Double atreiIrXsCcyAbsWeight) {
        this.atreiIrXsCcyAbsWeight = atreiIrXsCcyAbsWeight;
    }

    /**
     * AtreiIrXsCcyAbsIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyAbsIrContrib() {
        return atreiIrXsCcyAbsIrContrib;
    }

    /**
     * AtreiIrXsCcyAbsIrContrib setter.
     *
     */
    public void setAtreiIrXsCcyAbsIrContrib(Double atreiIrXsCcyAbsIrContrib) {
        this.atreiIrXsCcyAbsIrContrib = atreiIrXsCcyAbsIrContrib;
    }

    /**
     * AtreiIrXsCcyRelIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyRelIr() {
        return atreiIrXsCcyRelIr;
    }

    /**
     * AtreiIrXsCcyRelIr setter.
     *
     */
    public void setAtreiIrXsCcyRelIr(Double atreiIrXsCcyRelIr) {
        this.atreiIrXsCcyRelIr = atreiIrXsCcyRelIr;
    }

    /**
     * AtreiIrXsCcyRelWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyRelWeight() {
        return atreiIrXsCcyRelWeight;
    }

    /**
     * AtreiIrXsCcyRelWeight setter.
     *
     */
    public void setAtreiIrXsCcyRelWeight(Double atreiIrXsCcyRelWeight) {
        this.atreiIrXsCcyRelWeight = atreiIrXsCcyRelWeight;
    }

    /**
     * AtreiIrXsCcyRelIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyRelIrContrib() {
        return atreiIrXsCcyRelIrContrib;
    }

    /**
     * AtreiIrXsCcyRelIrContrib setter.
     *
     */
    public void setAtreiIrXsCcyRelIrContrib(Double atreiIrXsCcyRelIrContrib) {
        this.atreiIrXsCcyRelIrContrib = atreiIrXsCcyRelIrContrib;
    }

    /**
     * AtreiIrXsCcyHieIr getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyHieIr() {
        return atreiIrXsCcyHieIr;
    }

    /**
     * AtreiIrXsCcyHieIr setter.
     *
     */
    public void setAtreiIrXsCcyHieIr(Double atreiIrXsCcyHieIr) {
        this.atreiIrXsCcyHieIr = atreiIrXsCcyHieIr;
    }

    /**
     * AtreiIrXsCcyHieWeight getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyHieWeight() {
        return atreiIrXsCcyHieWeight;
    }

    /**
     * AtreiIrXsCcyHieWeight setter.
     *
     */
    public void setAtreiIrXsCcyHieWeight(Double atreiIrXsCcyHieWeight) {
        this.atreiIrXsCcyHieWeight = atreiIrXsCcyHieWeight;
    }

    /**
     * AtreiIrXsCcyHieIrContrib getter.
     *
     * @return value.
     */
    public Double getAtreiIrXsCcyHieIrContrib() {
        return atreiIrXsCcyHieIrContrib;
    }

    /**
     * AtreiIrXsCcyHieIrContrib setter.
     *
     */
    public void setAtreiIrXsCcyHieIrContrib(Double atreiIrXsCcyHieIrContrib) {
        this.atreiIrXsCcyHieIrContrib = atreiIrXsCcyHieIrContrib;
    }

    /**
     * Returns the shared Date from RUNNING_DATE. Unlike most accessors, it has no javadoc of its
     * own.
     */
    public Date getRunningDate() {
        return runningDate;
    }

    /**
     * The final modifier only stops reassignment of the parameter inside this setter. The Date is
     * still stored by reference.
     */
    public void setRunningDate(final Date runningDate) {
        this.runningDate = runningDate;
    }

    /**
     * Returns the USER_ID value, or null when none was read.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * Overwrites the user id with no check, and null is accepted.
     */
    public void setUserId(final Integer userId) {
        this.userId = userId;
    }
}
