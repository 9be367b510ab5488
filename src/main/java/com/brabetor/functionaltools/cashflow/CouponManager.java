/*
 * Decides whether an instrument paid a coupon between two dates and what that coupon was worth.
 * isCouponDetected compares the accrued interest from two providers against thresholds taken from
 * ParamManager. getCouponFromCashFlows looks for an interest cash flow inside the window, retries
 * with the window widened by a configured day offset, and turns the amount into a value per 100 of
 * face value. getValidCoupon then checks that value against the begin accrued interest and falls
 * back to the sum of both accrued amounts. The settlement-date mode is mutable instance state that
 * changes which cash-flow date searchCoupon reads, so it must be set before searching.
 */
package com.brabetor.functionaltools.cashflow;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CouponManager {

	static final int VALIDITY_DAYS_FOR_FIRST_COUPON = 10;
	
	private final ParamManager paramManager;
	/**
	 * When true, searchCoupon matches cash flows on their settlement date instead of their plain
	 * date; it is false by default.
	 */
	private boolean isSettlementDate = false;

	CouponManager(ParamManager paramManager) {
		this.paramManager = paramManager;
	}
	
	void setSettlementDateMode(boolean settlementDate) {
		this.isSettlementDate = settlementDate;
	}

	boolean isCouponDetected(Double fixedInterestRate, Integer couponFrequencyId,
			AccruedInterestProvider beginProvider, AccruedInterestProvider endProvider) {
		
		// Only a fall in accrued interest from begin to end can signal a coupon; equal or rising
		// values return false without reading any threshold.
		if(endProvider.getLocalAccruedInterest() >= beginProvider.getLocalAccruedInterest()) {
			return false;
		}
		// delta between 2 periods
		double deltaAccruedInterest = Math.abs(endProvider.getLocalAccruedInterest() - beginProvider.getLocalAccruedInterest());
		
		// include a threshold for variable interest instruments
		if(DoubleUtils.isNaNOrNullOrZero(fixedInterestRate)) {
			// A null, NaN or zero fixed rate leaves no rate to scale by, so the raw accrued drop
			// is compared with the second threshold.
			double couponThreshold2 = paramManager.getCouponThreshold2();
			return deltaAccruedInterest > couponThreshold2;
		}
		//compute coupon threshold
		Double frequencyCoef = getFrequencyCoef(couponFrequencyId);
		if(frequencyCoef == null) {
			// A null frequency id, or one the visitor does not recognise, counts as one period a
			// year; an in-fine frequency yields 0, which makes the computed threshold 0.
			frequencyCoef = 1d;
		}
		// Example: an accrued drop of 0.5, a quarterly coefficient of 4 and a rate of 2 give 0.5 *
		// 4 / 200 = 0.01, which is then compared with the first threshold.
		double couponThreshold = deltaAccruedInterest * frequencyCoef / (fixedInterestRate * 100);
			
		//compare threshold to rounding errors
		return couponThreshold > paramManager.getCouponThreshold1();
	}

	Coupon getCouponFromCashFlows(List<ManagedObject> cashFlowMos, Date beginDate, Date endDate, ManagedObject instrMo) {
		
		Coupon coupon = searchCoupon( cashFlowMos, beginDate, endDate, instrMo);
		
		// An exact match in the requested window wins, and the widened search runs only when
		// nothing was found.
		if(!coupon.equals(Coupon.NULL) ) {
			return coupon;
		}
		
		int dayOffset = paramManager.getDayCashFlowOffset();
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(endDate);
		// Example: with an offset of 3, a window from day 10 to day 20 becomes day 7 to day 23, so
		// cash flows booked a few days outside the period are still found.
		calendar.add(Calendar.DATE, dayOffset);
		Date endAdjustedDate = calendar.getTime();
		
		calendar.setTime(beginDate);
		calendar.add(Calendar.DATE, -dayOffset);
		Date beginAdjustedDate = calendar.getTime();
		
		return searchCoupon( cashFlowMos, beginAdjustedDate, endAdjustedDate, instrMo);
	}

	Coupon getValidCoupon(Coupon coupon, Date endDate, AccruedInterestProvider beginProvider,
			AccruedInterestProvider endProvider) {
		if ( shouldRecomputeCoupon(coupon, beginProvider) ) {
			// With no coupon, or with one too far from the begin accrued interest, the value is
			// rebuilt as the size of the accrued interest before plus the size after.
			double newValue = Math.abs(beginProvider.getLocalAccruedInterest()) + Math.abs(endProvider.getLocalAccruedInterest());
			return new CouponImpl(newValue, endDate);
		}
		// Otherwise the found value is kept, but the coupon is dated at the period end rather than
		// at the cash-flow date.
		return new CouponImpl(DoubleUtils.getDouble(coupon.getValue()), endDate);
	}

	private boolean shouldRecomputeCoupon(Coupon coupon, AccruedInterestProvider beginProvider) {
		if( Coupon.NULL.equals(coupon) ) {
			return true;
		}
		double couponValue = DoubleUtils.getDouble(coupon.getValue());
		// This is the relative gap between the coupon and the begin accrued interest: a coupon of
		// 2.5 against 2.4 accrued gives 0.1 / 2.5 = 0.04.
		double diff = Math.abs(couponValue - beginProvider.getLocalAccruedInterest()) / couponValue;
		
		// Truncating to 6 decimals keeps tiny floating-point noise from tipping the comparison
		// against the consistency setting.
		diff = truncateValue(diff);
	
		return DoubleUtils.isGreaterThan(diff, paramManager.getCouponConsistencyCheck());
	}
	
    /**
     * Truncates the value to 6 decimals.
     */
    private double truncateValue(double diff) {
        // The root-locale formatter emits a '.' separator, which Double.valueOf reads back;
        // grouping is off so no thousands separators are emitted.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ROOT);
        nf.setMaximumFractionDigits(6);
        nf.setRoundingMode(RoundingMode.DOWN);
        nf.setGroupingUsed(false);
        // RoundingMode.DOWN cuts digits toward zero, so 0.1234567 becomes "0.123456" rather than
        // being rounded up.
        String diffStr = nf.format(diff);
        diff =  Double.valueOf(diffStr);
        return diff;
    }

	Coupon searchCoupon(List<ManagedObject> cashFlowMos, Date beginDate,
			Date endDate, ManagedObject instrMo) {
		
		if(beginDate == null || endDate == null) {
			return Coupon.NULL;
		}
		
		// The first cash flow in list order that has a non-zero interest amount and a date within
		// the window decides the result; later flows are never checked.
		for (ManagedObject cashFlowMo : cashFlowMos) {
			
			Double interestAmount = cashFlowMo.get(CashFlowType.INTEREST_AMOUNT);
			
			if(DoubleUtils.isNaNOrNullOrZero(interestAmount)) {
				continue;
			}
			DateField dateField = isSettlementDate ? CashFlowType.CF_SETTLEMENT_DATE : CashFlowType.DATE;
			
			Date cashFlowDate = cashFlowMo.get(dateField);
			if (DateUtils.isStrictlyMinBetween(cashFlowDate, beginDate, endDate)) {
				Double amount = DoubleUtils.multiply(interestAmount, 100d);
				// Interest is expressed per 100 of face value: an interest amount of 25 on a face
				// value of 1000 gives 2.5.
				Double value = DoubleUtils.divide(amount, getFaceValue(instrMo));
					
				if(DoubleUtils.isNaNOrNullOrZero(value)) {
					// A NaN or zero result ends the search with no coupon instead of moving on to
					// the next cash flow.
					return Coupon.NULL;
				}
					return new CouponImpl(value, cashFlowDate);
			}
		}
		return Coupon.NULL;
	}

	private Double getFaceValue(ManagedObject instrMo) {
		Double faceValue = instrMo.get(ATTRInstrumentType.FACE_VALUE);

		// A missing, NaN or zero face value falls back to the default, which also keeps the
		// division in searchCoupon away from zero.
		if (DoubleUtils.isNaNOrNullOrZero(faceValue)) {
			return ATTRInstrumentType.DEFAULT_FACE_VALUE;
		}
		return faceValue;
	}

    private Double getFrequencyCoef(Integer couponFrequency) {
        if (couponFrequency == null) {
            return null;
        }
        FrequencyCoefVisitor frequencyCoefVisitor = new FrequencyCoefVisitor();
        TFrequencyType.visit( couponFrequency.intValue(), frequencyCoefVisitor );
        return frequencyCoefVisitor.getFrequencyCoef(); 
    }

    /**
     * Maps each frequency to its number of periods per year; the value stays null until a visit
     * method sets it, and visitUnknown leaves it null.
     */
    private static class FrequencyCoefVisitor implements TFrequencyType.FrequencyVisitor {
        
        private static final Double IN_FINE = Double.valueOf(0d);
		private Double periodCountByYear = null;
                
        Double getFrequencyCoef() {
            return periodCountByYear;
        }
              
        public void visitElementary() {
            periodCountByYear = Double.valueOf(365d);
        }

        public void visitDaily() {
            periodCountByYear = Double.valueOf(365d);
        }

        public void visitWeekly() {
            periodCountByYear = Double.valueOf(52d);
        }

        public void visitTwiceAMonth() {
            periodCountByYear = Double.valueOf(24d);
        }
        
        public void visitMonthly() { 
            periodCountByYear = Double.valueOf(12d);
        }

        public void visitBiMonthly() {
            periodCountByYear = Double.valueOf(6d);
        }

        public void visitQuarterly() {
            periodCountByYear = Double.valueOf(4d);
        }

        public void visitHalfYearly() {
            periodCountByYear = Double.valueOf(2d);
        }

        public void visitAnnually() {
            periodCountByYear = Double.valueOf(1d);
        }

        public void visitInFine() {
            periodCountByYear = IN_FINE;
        }

        public void visitUnknown(int frequencyId) {
        }

        public void visitMonthEnds() {
            periodCountByYear = Double.valueOf(12.);
        }

        public void visitQuarterEnds() {
            periodCountByYear = Double.valueOf(4.);
        }

        public void visitYearEnds() {
            periodCountByYear = Double.valueOf(1.);
        }
    }
    
    /**
     * Holds a fixed coupon value together with its date; the public constructor boxes a primitive
     * value.
     */
    public static class CouponImpl implements Coupon {
		private final Double value;
		private final Date date;

		public CouponImpl(double value, Date date) {
			this.value = value;
			this.date = date;
		}

		private CouponImpl(Double value, Date date) {
			this.value = value;
			this.date = date;
		}

		@Override
		public Double getValue() {
			return value;
		}

		@Override
		public Date getDate() {
			return date;
		}
	}
}
