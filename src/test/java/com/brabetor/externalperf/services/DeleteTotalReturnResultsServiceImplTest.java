/*
 * Checks how DeleteTotalReturnResultsServiceImpl derives the periods that a portfolio's life
 * periods do not cover. An overridden loader feeds it two life periods, the later one first, so no
 * database is read.
 */
package com.brabetor.externalperf.services;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class DeleteTotalReturnResultsServiceImplTest {

	/**
	 * GregorianCalendar months count from zero, so month 0 is January, 2 is March and 6 is July.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	/**
	 * Life periods read latest first still give the gap before the first and the gap between the
	 * two, never a gap over a life period.
	 */
	@Test
	public void gapsFollowTheBeginDatesWhateverTheRowOrder() {
		final MoList lifePeriodMos = new MoList();
		lifePeriodMos.add(ManagedObjectBuilder.init(PortfolioLifePeriodType.INSTANCE)
				.set(PortfolioLifePeriodType.PORTFOLIO_ID, 7)
				.set(PortfolioLifePeriodType.BEGIN_DATE, date(2020, 6, 1)).getMo());
		lifePeriodMos.add(ManagedObjectBuilder.init(PortfolioLifePeriodType.INSTANCE)
				.set(PortfolioLifePeriodType.PORTFOLIO_ID, 7)
				.set(PortfolioLifePeriodType.BEGIN_DATE, date(2020, 0, 1))
				.set(PortfolioLifePeriodType.END_DATE, date(2020, 2, 31)).getMo());
		// The anonymous subclass replaces the package-visible loader and ignores its Db argument,
		// so null is passed for it below.
		DeleteTotalReturnResultsServiceImpl service = new DeleteTotalReturnResultsServiceImpl() {
			@Override
			MoList getPortfolioLifePeriodMos(Integer portfolioId, Db db) {
				return lifePeriodMos;
			}
		};

		List<Period> gaps = service.determineIntervalBetweenLifePeriods(7, null);

		// The first gap ends where the earlier period begins, and the second runs from the earlier
		// period's end to the later one's begin. Only two gaps are expected, so the open-ended
		// later period yields no gap after it.
		assertEquals(2, gaps.size());
		assertEquals(date(2020, 0, 1), gaps.get(0).getEndDate());
		assertEquals(date(2020, 2, 31), gaps.get(1).getBeginDate());
		assertEquals(date(2020, 6, 1), gaps.get(1).getEndDate());
	}
}
