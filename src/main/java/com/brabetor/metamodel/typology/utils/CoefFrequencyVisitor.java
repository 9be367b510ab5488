package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Visitor class that can convert tfrequencyType frequence to number of month. coef
 *
 */
public class CoefFrequencyVisitor implements TFrequencyType.FrequencyVisitor {

	/**
	 * Handler for error.
	 */
	public interface ErrorHandler {
		/** Null instance, i.e. empty implementation. */
		ErrorHandler NULL = frequencyId -> {
			// Null instance, empty implementation
		};

		/**
		 * If, instead of the expected coupon frequencies, another frequency is visited, this callback is invoked.
		 * @param frequencyId the unexpected frequency.
		 */
		void invalidFrequency(int frequencyId);
	}

	/**
	 * Never null when the default constructor is used, because it falls back to the empty handler.
	 */
	private final ErrorHandler errorHandler;

	/** Coupon in fine. */
	public static final int COUPON_IN_FINE = 0;
	/** Attribute that store  internal coupon frequency period (in month number) of the visited frequency. */
	private int couponMonthCount;
	/** Flag to know whether an error occurred during visit. */
	private boolean hasError = false;

	/**
	 * Constructor without error handler, i.e. no handler at all upon invalid frequency.
	 */
	public CoefFrequencyVisitor() {
		// Errors are still recorded in hasError even with the empty handler.
		errorHandler = ErrorHandler.NULL;
	}

	/**
	 * Constructor with error handler.
	 * @param errorHandler the handler. cannot be {@code null}.
	 */
	public CoefFrequencyVisitor(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * @return attribute that store  internal coupon frequency period (in month number)
	 */
	public int getCouponMonthCount() {
		// Stays 0 when no coupon frequency was visited, which has the same value as
		// COUPON_IN_FINE, so check hasError first.
		return couponMonthCount;
	}

	/**
	 * @return true if an error occured during visit, false otherwise.
	 */
	public boolean hasError() {
		return hasError;
	}

	@Override
	public void visitMonthly() {
		couponMonthCount = 1;
	}

	@Override
	public void visitBiMonthly() {
		couponMonthCount = 2;
	}

	@Override
	public void visitQuarterly() {
		couponMonthCount = 3;
	}

	@Override
	public void visitHalfYearly() {
		couponMonthCount = 6;
	}

	@Override
	public void visitAnnually() {
		couponMonthCount = 12;
	}

	@Override
	public void visitInFine() {
		// In fine is shown as 0 months.
		couponMonthCount = COUPON_IN_FINE;
	}

	@Override
	public void visitQuarterEnds() {
		// The handler is given fixed ids here, not ids read from the visited object.
		unexpectedFrequencyFound(21);
	}

	@Override
	public void visitMonthEnds() {
		unexpectedFrequencyFound(22);
	}

	@Override
	public void visitElementary() {
		unexpectedFrequencyFound(-2);
	}

	@Override
	public void visitDaily() {
		unexpectedFrequencyFound(1);
	}

	@Override
	public void visitWeekly() {
		unexpectedFrequencyFound(2);
	}

	@Override
	public void visitTwiceAMonth() {
		unexpectedFrequencyFound(13);
	}

	@Override
	public void visitYearEnds() {
		unexpectedFrequencyFound(23);
	}

	@Override
	public void visitUnknown(int frequencyId) {
		unexpectedFrequencyFound(frequencyId);
	}

	/**
	 * Invoke the handler and flag the error.
	 * @param frequencyId unexpected freq.
	 */
	private void unexpectedFrequencyFound(int frequencyId) {
		errorHandler.invalidFrequency(frequencyId);
		// The flag is never cleared, so one visitor instance reports any error from all of its
		// past visits.
		hasError = true;
	}

}
