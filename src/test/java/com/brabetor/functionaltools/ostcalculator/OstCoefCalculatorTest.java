/*
 * Checks the coefficient that OstCoefCalculator.compute returns when a dividend and a split fall
 * on the same day. The InstrumentCorpActions used answers every dividend query with one dividend
 * row and every split query with the same factor.
 */
package com.brabetor.functionaltools.ostcalculator;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.functionaltools.corpactions.InstrumentCorpActions;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class OstCoefCalculatorTest {

	/**
	 * Consecutive days, with month 0 being January.
	 */
	private static final Date YESTERDAY = new GregorianCalendar(2020, 0, 9).getTime();
	private static final Date TODAY = new GregorianCalendar(2020, 0, 10).getTime();

	/**
	 * One dividend between yesterday and today, and a split factor today.
	 */
	private static InstrumentCorpActions corpActions(final double dividend, final double splitCoeff) {
		// Only ATCOR_VALUE is set, and both decomposition lists are empty.
		final ManagedObject dividendMo = ManagedObjectBuilder.init(ATTRCorpActionType.INSTANCE)
				.set(ATTRCorpActionType.ATCOR_VALUE, dividend).getMo();
		return new InstrumentCorpActions() {
			public List<ManagedObject> getDividendCorpActionMosAtDate(Date date) {
				return Collections.singletonList(dividendMo);
			}

			public List<ManagedObject> getDividendCorpActionMos(Date beginNavDate, Date endNavDate) {
				return Collections.singletonList(dividendMo);
			}

			public List<ManagedObject> getDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
				return Collections.emptyList();
			}

			public List<ManagedObject> getRawDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
				return Collections.emptyList();
			}

			public double getSplitCoeffAtDate(Date date) {
				return splitCoeff;
			}

			public double getSplitCoeffBetween(Date beginDate, Date endDate) {
				return splitCoeff;
			}
		};
	}

	@Test
	public void aDividendOnASplitDayIsReinvestedAtYesterdaysPriceLessTheDividend() {
		// Yesterday 100, a dividend of 2 and a 2 for 1 split today, which brings the price to 49.
		double coef = OstCoefCalculator.init().compute(YESTERDAY, TODAY, 1.0, 100.0, 49.0, corpActions(2.0, 2.0));
		// The dividend of 2 is reinvested at 100 - 2 = 98, giving 1 + 2/98 ≈ 1.0204. Multiplying
		// by the split factor 2 gives ≈ 2.0408, compared to within 1e-12.
		assertEquals((1 + 2.0 / 98.0) * 2.0, coef, 1e-12);
	}
}
