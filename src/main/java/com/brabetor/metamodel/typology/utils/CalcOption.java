package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TFrequencyType;

import java.io.Serializable;

/**
 * Class that contains all calculation options.
 *
 *
 * @todo all id must have a corresponding TFrequencyType Id, see {@link #getAssociatedPeriodId(int)}. If not, please add it.
 */
public class CalcOption implements Serializable {

	/** id = {@value}. */
	public static final int BASIS_PERIOD = 1;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X2 = 2;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X3 = 3;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X6 = 6;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X9 = 9;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X12 = 12;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X24 = 24;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X36 = 36;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X60 = 60;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X84 = 84;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X120 = 120;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X180 = 180;
	/** id = {@value}. */
	public static final int BASIS_PERIOD_X240 = 240;
	/** id = {@value}. */
	public static final int CREATION_ID = 10000;
	/** id = {@value}. */
	public static final int BASIS = 1000;
	/** id = {@value}. */
	public static final int YEARLY_ID = 1012;
	/** id = {@value}. */
	public static final int QUATERLY_ID = 1003;
	/** id = {@value}. */
	public static final int HALF_YEARLY_ID = 1006;
	/** id = {@value}. */
	public static final int BEGIN_OF_YEAR_ID = 1020;
	/** id = {@value}. */
	public static final int QUARTER_TO_DATE_ID = 1021;

	/** id = {@value}. */
	public static final int A_WEEK_ID = 2001;
	/** id = {@value}. */
	public static final int A_DAY_ID = 3001;
	/** id = {@value}. */
	public static final int AD_HOC_PERIOD_ID = 4000;

	/** id = {@value}. */
	public static final int MONTH_TO_DAY_ID = 111;

	/**
	 * Link between the legacy period ids and the {@link TFrequencyType frequency} ids.<br>
	 * Unmapped ids are passed through unchanged.
	 * @param basisPeriod the legacy id to search.
	 * @return the corresponding frequency.
	 */
	public static TFrequencyType.PeriodDescriptor getAssociatedPeriodId(int basisPeriod) {
		// The legacy ids are not the frequency ids; X9 maps to 113 and X84 to 124, so new cases
		// cannot be derived from a pattern.
		switch (basisPeriod) {
		case BASIS_PERIOD:
			return new TFrequencyType.PeriodDescriptor(101);
		case BASIS_PERIOD_X2:
			return new TFrequencyType.PeriodDescriptor(102);
		case BASIS_PERIOD_X3:
			return new TFrequencyType.PeriodDescriptor(103);
		case BASIS_PERIOD_X6:
			return new TFrequencyType.PeriodDescriptor(104);
		case BASIS_PERIOD_X9:
			return new TFrequencyType.PeriodDescriptor(113);
		// BASIS_PERIOD_X12 and YEARLY_ID both map to 105.
		case BASIS_PERIOD_X12:
			return new TFrequencyType.PeriodDescriptor(105);
		case BASIS_PERIOD_X24:
			return new TFrequencyType.PeriodDescriptor(106);
		case BASIS_PERIOD_X36:
			return new TFrequencyType.PeriodDescriptor(107);
		case BASIS_PERIOD_X60:
			return new TFrequencyType.PeriodDescriptor(108);
		case BASIS_PERIOD_X84:
			return new TFrequencyType.PeriodDescriptor(124);
		case BASIS_PERIOD_X120:
			return new TFrequencyType.PeriodDescriptor(112);
		case BASIS_PERIOD_X180:
			return new TFrequencyType.PeriodDescriptor(125);
		case BASIS_PERIOD_X240:
			return new TFrequencyType.PeriodDescriptor(126);
		// BASIS maps to a negative frequency id, -3.
		case BASIS:
			return new TFrequencyType.PeriodDescriptor(-3);
		case YEARLY_ID:
			return new TFrequencyType.PeriodDescriptor(105);
		case BEGIN_OF_YEAR_ID:
			return new TFrequencyType.PeriodDescriptor(110);
		case QUARTER_TO_DATE_ID:
			return new TFrequencyType.PeriodDescriptor(118);
		case A_WEEK_ID:
			return new TFrequencyType.PeriodDescriptor(100);
		case A_DAY_ID:
			return new TFrequencyType.PeriodDescriptor(115);
		// MONTH_TO_DAY_ID keeps its own value, 111.
		case MONTH_TO_DAY_ID:
			return new TFrequencyType.PeriodDescriptor(111);
		case AD_HOC_PERIOD_ID:
			return new TFrequencyType.PeriodDescriptor(117);
		case CREATION_ID:
			return new TFrequencyType.PeriodDescriptor(109);
		// QUATERLY_ID and HALF_YEARLY_ID have no case, so they reach this branch and pass through
		// as 1003 and 1006.
		default:
			return new TFrequencyType.PeriodDescriptor(basisPeriod);
		}
	}

}
