/*
 * Builds CalculationPeriod objects from an end date and a one-year resolver. It also builds
 * PeriodMoFinder lookups that map a period id to its frequency row flagged IS_PERIOD. A finder is
 * fed either by filtering a list already in memory or by querying the database, and is then passed
 * with an AnnualisationPeriod to OneYearPeriodResolver.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.annualisation.AnnualisationPeriod;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculationPeriodFactory {
	
	public static CalculationPeriod createCalculationPeriod(Date theoriticalEndDate, OneYearPeriodResolver oneYearPeriodResolver) {
		return new CalculationPeriodImpl(theoriticalEndDate, oneYearPeriodResolver);
	}
	
	public static CalculationPeriod calculationPeriod(Date endPerfTheoricalDate, AnnualisationPeriod period, PeriodMoFinder periodMoFinder){
		OneYearPeriodResolver oneYearPeriodResolver = new OneYearPeriodResolver(period, periodMoFinder);
		return createCalculationPeriod( endPerfTheoricalDate, oneYearPeriodResolver);
	}
	
	public static PeriodMoFinder createPeriodMoFinder(MoList frequenciesMos){
		// A null list yields the NULL finder, which answers ManagedObject.NULL for every id rather
		// than null.
		if (frequenciesMos == null) {
			return PeriodMoFinder.NULL;
		}
		MoList periodMos = MoUtils.filter(frequenciesMos, new MoFieldFilter((Field) TFrequencyType.IS_PERIOD, true));
		return toPeriodMoFinder(periodMos);
	}
	
	public static PeriodMoFinder createPeriodMoFinder(Db db){
		MoList periodMos = db.getQueryBuilder(TFrequencyType.INSTANCE, Constraints.equal((Field) TFrequencyType.IS_PERIOD, true)).selectAll().getQuery().executeAsMoList();
		return toPeriodMoFinder(periodMos);
	}
	
	/**
	 * Expects period rows only; a duplicate ID keeps the last row, and an id missing from the map
	 * makes the finder return null.
	 */
	public static PeriodMoFinder toPeriodMoFinder(List<ManagedObject> periodMos) {
		Map<Integer, ManagedObject> periodMosByPeriodId = new HashMap<Integer, ManagedObject>();
		for (ManagedObject periodMo : periodMos) {
			periodMosByPeriodId.put((Integer) periodMo.get((Field) TFrequencyType.ID), periodMo);
		}
		return periodMosByPeriodId::get;
	}
	
	public interface PeriodMoFinder {
		/**
		 * Ignores the id, so callers without frequency data still get a non-null object.
		 */
		PeriodMoFinder NULL = (periodId) -> {return ManagedObject.NULL;};
		ManagedObject findPeriodMo(Integer periodId);
	}
}
