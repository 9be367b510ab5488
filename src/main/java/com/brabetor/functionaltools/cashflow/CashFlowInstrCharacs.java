/*
 * Gathers the fixed-rate characteristics of one instrument release that are needed to build its
 * cash flows. Every missing or invalid value is reported to a SecurityInspection along the way.
 * create reads the rate, coupon frequency and end date from an explicit CashFlowParameters, or
 * from dated typogen values when that is the NULL sentinel, and returns null if a blocking value
 * is absent. The resulting immutable object answers schedule questions: coupon period,
 * first-coupon detection and fraction, and in fine. check, computeFullCoupon and checkIssueDate
 * run further consistency checks, each reporting to the inspection it is passed rather than a
 * stored one.
 */
package com.brabetor.functionaltools.cashflow;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.maths.CalculUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.utils.CoefFrequencyVisitor;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.model.attr.CashFlowParameters;

import java.util.Date;

class CashFlowInstrCharacs {

	private final Integer instrId;

	private final Integer release;

	private final Double interestRate;

	private final Double faceValue;

	private final Date issueDate;

	private final Date firstCouponDate;

	private final Date maturityDate;

	/**
	 * Source of maturityDate: the MATURITY_DATE field when no first call date was found, otherwise
	 * null, meaning the date came from the typogen value identified by maturityTypogenId; reports
	 * cite whichever source was used.
	 */
	private final DateField maturityField;

	private final Integer maturityTypogenId;

	/**
	 * Months per coupon period as set by the frequency visitor; zero means in fine, and
	 * getCouponFactor, isFirstCoupon and check all scale by it.
	 */
	private final int couponMonthCount;

	private CashFlowInstrCharacs(final Integer instrId, final Integer release, final Double interestRate, final Double faceValue, final Date issueDate,
			final Date firstCouponDate, final Date maturityDate, final DateField maturityField, final Integer maturityTypogenId, final int couponMonthCount) {
		this.instrId = instrId;
		this.release = release;
		this.interestRate = interestRate;
		this.faceValue = faceValue;
		this.issueDate = issueDate;
		this.firstCouponDate = firstCouponDate;
		this.maturityDate = maturityDate;
		this.maturityField = maturityField;
		this.maturityTypogenId = maturityTypogenId;
		this.couponMonthCount = couponMonthCount;
	}

	static CashFlowInstrCharacs create(
			final ManagedObject instrMo,
			final CashFlowParameters generateCashFlowParameters,
			final Date calculDate,
			final SecurityInspection instrumentInspection,
			final boolean useDefaultCouponFrequency,
			final Integer category,
			final InstrumentTypogenManager instrumentTypogenManager) {

		// Errors are accumulated rather than returned early, so every missing characteristic is
		// reported in one pass before create gives up.
		boolean hasError = false;

		final Integer instrId = instrMo.get(ATTRInstrumentType.ID);
		final Integer release = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);

		// Interest Rate
		final Double interestRate = getInterestRate(generateCashFlowParameters, calculDate, instrumentTypogenManager, instrMo);
		// A null or NaN rate is blocking; a missing face value is not, because getFaceValue
		// substitutes a default.
		if (DoubleUtils.isNaNOrNull(interestRate)) {
			instrumentInspection.missingCharac(instrId, release, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), category);
			hasError = true;
		}

		// FaceValue
		final Double faceValue = getFaceValue(instrMo, instrumentInspection, category, instrId, release);

		// CouponCount
		final CoefFrequencyVisitor visitor = new CoefFrequencyVisitor(frequencyId -> {
			// Called back by the visitor for a frequency id it cannot turn into a month count; the
			// report is skipped when no inspection was given, and it only fails creation through
			// visitor.hasError in the explicit-frequency branch below.
			if (instrumentInspection != null) {
				instrumentInspection.invalidFieldValue(
						instrId,
						release,
						TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(),
						null,
						frequencyId,
						category);
			}
		});

		final Integer couponFreqId = getCouponFrequency(generateCashFlowParameters, calculDate, instrumentTypogenManager, instrId, release);

		// An unset frequency is always reported; with useDefaultCouponFrequency the fixed default
		// id is visited instead and hasError is not consulted for it, otherwise creation fails.
		if (!TFrequencyUtils.isFrequencySet(couponFreqId)) {
			instrumentInspection.missingCharac(instrId, release, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(), category);
			if (useDefaultCouponFrequency) {
				// Default coupon frequency
				TFrequencyType.visit(7, visitor);
			} else {
				hasError = true;
			}
		} else {
			TFrequencyType.visit(couponFreqId, visitor);
			if (visitor.hasError()) {
				hasError = true;
			}
		}

		final int couponMonthCount = visitor.getCouponMonthCount();

		// MaturityDate
		Date maturityDate = getFirstCallDate(generateCashFlowParameters, calculDate, instrumentTypogenManager, instrId, release);

		// maturityField stays null when the first call date was found, which is how later reports
		// know to cite the first-call typogen id instead of the MATURITY_DATE field.
		DateField maturityField = null;
		if (maturityDate == null) {
			maturityField = ATTRInstrumentType.MATURITY_DATE;
			maturityDate = instrMo.get(maturityField);
		}

		if (maturityDate == null) {

			instrumentInspection.missingCharac(instrId, release, ATTRInstrumentType.MATURITY_DATE, category);
			hasError = true;

		} else if (maturityDate.before(calculDate)) {

			// An end date already before calculDate is reported against its source but does not
			// set hasError, so the object is still built.
			if (maturityField != null) {
				instrumentInspection.invalidFieldValue(
						instrId,
						release,
						ATTRInstrumentType.MATURITY_DATE,
						maturityDate,
						null,
						category);
			} else {
				instrumentInspection.invalidFieldValue(
						instrId,
						release,
						TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(),
						maturityDate,
						null,
						category);
			}
		}

		// Any blocking error yields null rather than an exception, so callers must test the
		// result.
		if (hasError) {
			return null;
		}

		// Issue and first coupon dates may be null; isFirstCoupon, check and computeFullCoupon
		// test for that later.
		final Date issueDate = instrMo.get(ATTRInstrumentType.ISSUE_DATE);
		final Date firstCouponDate = instrMo.get(ATTRInstrumentType.FIRST_INTEREST_DATE);

		return new CashFlowInstrCharacs(
				instrId,
				release,
				interestRate,
				faceValue,
				issueDate,
				firstCouponDate,
				maturityDate,
				maturityField,
				TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(),
				couponMonthCount);
	}

	private static Date getFirstCallDate(final CashFlowParameters cashFlowParametersForScreen, final Date calculDate,
								  final InstrumentTypogenManager instrumentTypogenManager, final Integer instrId, final Integer release) {
		// An explicit parameter set overrides the stored value completely, even when its own first
		// call date is null; only the NULL sentinel falls back to the manager lookup at
		// calculDate.
		if (!CashFlowParameters.NULL.equals(cashFlowParametersForScreen)) {
			return cashFlowParametersForScreen.getFirstCallDate();
		}

		return instrumentTypogenManager
				.getDateValue(instrId, release, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(), calculDate);
	}

	private static Integer getCouponFrequency(final CashFlowParameters cashFlowParametersForScreen, final Date calculDate,
										final InstrumentTypogenManager instrumentTypogenManager, final Integer instrId, final Integer release) {
		// Same override rule as getFirstCallDate, applied to the coupon frequency id.
		if (!CashFlowParameters.NULL.equals(cashFlowParametersForScreen)) {
			return cashFlowParametersForScreen.getCouponFrequencyId();
		}

		return instrumentTypogenManager.getFreeLinkValue(instrId, release, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(), calculDate);
	}

	private static Double getInterestRate(final CashFlowParameters cashFlowParametersForScreen, final Date calculDate,
										  final InstrumentTypogenManager instrumentTypogenManager, final ManagedObject instrMo) {
		if (!CashFlowParameters.NULL.equals(cashFlowParametersForScreen)) {
			return cashFlowParametersForScreen.getFixedInterestRate();
		}

		return instrumentTypogenManager.getDoubleValue(instrMo.get(ATTRInstrumentType.ID), instrMo.get(ATTRInstrumentType.RELEASE_NUMBER),
				TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), calculDate);
	}

	private static Double getFaceValue(final ManagedObject instrMo, final SecurityInspection instrumentInspection, final Integer category, final Integer instrId, final Integer release) {
		Double faceValue = instrMo.get(ATTRInstrumentType.FACE_VALUE);
		// Zero counts as missing too; the gap is reported but replaced by DEFAULT_FACE_VALUE, so
		// it never blocks creation.
		if (DoubleUtils.isNaNOrNullOrZero(faceValue)) {
			instrumentInspection.missingCharac(instrId, release, ATTRInstrumentType.FACE_VALUE, category);
			faceValue = ATTRInstrumentType.DEFAULT_FACE_VALUE;
		}
		return faceValue;
	}

	double getFaceValue() {
		return faceValue;
	}

	Integer getInstrId() {
		return instrId;
	}

	Integer getRelease() {
		return release;
	}

	/**
	 * Unboxes the rate, which create guarantees is neither null nor NaN.
	 */
	double getInterestRate() {
		return interestRate;
	}

	Date getMaturityDate() {
		return maturityDate;
	}

	Date getFirstCouponDate() {
		return firstCouponDate;
	}

	int getCouponMonthCount() {
		return couponMonthCount;
	}

	/**
	 * Fraction of a year per coupon, e.g. a 6-month period gives 0.5 and in fine gives 0.
	 */
	double getCouponFactor() {
		return couponMonthCount / 12D;
	}

	boolean isFirstCoupon(final Date couponDate) {

		// Without an issue date no coupon can be identified as the first one.
		if (issueDate == null) {
			return false;
		}

		if (firstCouponDate != null) {
			// A coupon falling up to 10 days after the recorded first coupon date still counts as
			// the first one.
			final Date maxDate = DateUtils.addDaysNumber(firstCouponDate, 10, false);
			return maxDate.after(couponDate);
		}

		// With no recorded first coupon date, the coupon is first when its period, stepped back
		// couponMonthCount months, starts before issue; e.g. a 6-month coupon paid 4 months after
		// issue starts 2 months before it.
		final Date startDate = DateUtils.removeMonthsFromDate(couponDate, couponMonthCount);
		return DateUtils.isBefore(startDate, issueDate);
	}

	double getFirstCouponFactor(final Date couponDate) {
		final Date date = firstCouponDate == null ? couponDate : firstCouponDate;
		// Year fraction on a 365-day basis from issue to the first coupon date, or to couponDate
		// when none is recorded; e.g. 73 days gives 0.2.
		return DateUtils.daysBetween(issueDate, date) / 365D;
	}

	void check(final Date stopDate, final SecurityInspection instrumentInspection, final Integer category) {


		if (!checkIssueDate(instrumentInspection, category)) {
			return; // No other check can be done
		}

		// If the issue lies more than one coupon period before stopDate, the first-coupon checks
		// below are skipped.
		if (DateUtils.isBefore(issueDate, DateUtils.removeMonthsFromDate(stopDate, couponMonthCount))) {
			return; // No other check needed
		}

		// check FirstCouponDate
		if (firstCouponDate == null) {

			// Roll back from maturity one period at a time until the date is no more than 10 days
			// after issue; e.g. with a 12-month period and issue 100 days after an anniversary of
			// maturity, the loop stops 100 days before issue.
			Date date = DateUtils.removeMonthsFromDate(maturityDate, couponMonthCount);
			while (DateUtils.daysBetween(issueDate, date) > 10) {
				date = DateUtils.removeMonthsFromDate(date, couponMonthCount);
			}
			final int delta = DateUtils.daysBetween(issueDate, date);
			// A regular schedule rolled back from maturity must land within 10 days either side of
			// issue to stand in for the first coupon; otherwise the absent FIRST_INTEREST_DATE is
			// reported.
			if (Math.abs(delta) > 10) {
				// missing and cannot compute possible
				instrumentInspection.missingCharac(instrId, release, ATTRInstrumentType.FIRST_INTEREST_DATE, category);
			}
			return;
		}

		// Each inconsistency is reported against both dates involved, citing the maturity date
		// through its actual source field or typogen id.
		if (firstCouponDate.after(maturityDate)) {

			instrumentInspection.invalidFieldValue(instrId, release, ATTRInstrumentType.FIRST_INTEREST_DATE, firstCouponDate, null, category);
			if (maturityField != null) {
				instrumentInspection.invalidFieldValue(instrId, release, maturityField, maturityDate, null, category);
			} else {
				instrumentInspection.invalidFieldValue(instrId, release, maturityTypogenId, maturityDate, null, category);
			}
		}

		if (firstCouponDate.before(issueDate)) {

			instrumentInspection.invalidFieldValue(instrId, release, ATTRInstrumentType.FIRST_INTEREST_DATE, firstCouponDate, null, category);
			instrumentInspection.invalidFieldValue(instrId, release, ATTRInstrumentType.ISSUE_DATE, issueDate, null, category);
		}


	}

	/**
	 * Check if the bond is in fine 
	 */
	boolean isInFine() {
		return 0 == couponMonthCount;
	}

	/**
	 * Compounds the rate over CalculUtils.computeMaturity between issue and maturity; e.g. a rate
	 * of 0.05 and a maturity of 2 give 1.05^2 - 1 = 0.1025. Returns null when the issue date is
	 * missing or the maturity is null, NaN or zero.
	 */
	Double computeFullCoupon(final SecurityInspection instrumentInspection, final Integer category) {

		if (!checkIssueDate(instrumentInspection, category)) {
			return null;
		}

		final Double maturity = CalculUtils.computeMaturity(issueDate, maturityDate);
		if (DoubleUtils.isNaNOrNullOrZero(maturity)) {
			return null;
		}

		return Math.pow(1D + getInterestRate(), DoubleUtils.getDouble(maturity)) - 1D;
	}

	/**
	 * Returns false only when the issue date is missing; an issue after maturity is reported
	 * against both dates but still returns true, so callers carry on computing.
	 */
	private boolean checkIssueDate(final SecurityInspection instrumentInspection, final Integer category) {

		if (issueDate == null) {
			instrumentInspection.missingCharac(instrId, release, ATTRInstrumentType.ISSUE_DATE, category);
			return false;
		}

		if (issueDate.after(maturityDate)) {

			instrumentInspection.invalidFieldValue(instrId, release, ATTRInstrumentType.ISSUE_DATE, issueDate, null, category);
			if (maturityField != null) {
				instrumentInspection.invalidFieldValue(instrId, release, maturityField, maturityDate, null, category);
			} else {
				instrumentInspection.invalidFieldValue(instrId, release, maturityTypogenId, maturityDate, null, category);
			}
		}

		return true;
	}
}
