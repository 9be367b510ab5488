/*
 * Walks an aggregated portfolio's compositions over a period and clips each child's membership
 * interval to that period before calling the functor. The composition rows come from
 * PortfolioManager, obtained from the services repository at construction. The portfolio type
 * check is a separate single-column query. lastRunCount is instance state that each run resets and
 * then increments. getLastRunCount therefore reflects only the most recent run on this instance.
 */
package com.brabetor.functionaltools.composition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;

public class PortfolioCompositionProviderImpl implements PortfolioCompositionProvider {
	
	private final Db db;
	private final PortfolioManager portfolioManager;
	/**
	 * Reset to zero at the start of every run and incremented once per functor call, so it reports
	 * only the latest run.
	 */
	private int lastRunCount = 0;

	private PortfolioCompositionProviderImpl(Db db, ServicesRepository servicesRepository) {
		this.db = db;
		portfolioManager = servicesRepository.get(PortfolioManager.class);
	}
	
	/**
	 * The constructor is private, so this factory is the only way to build the provider.
	 */
	public static PortfolioCompositionProvider init(Db db, ServicesRepository servicesRepository) {
		return new PortfolioCompositionProviderImpl(db, servicesRepository);
	}

	@Override
	public boolean isAggregatedPortfolio(int ptfId) {
		return isAggregatedPortfolioImpl(ptfId, db);
	}

	@Override
	public void runWithCompositionEndDateExcluded(int aggregatedPortfolioId, Date includedBeginDate, Date includedEndDate, CompositionFunctor functor) {
		// Turns an included end day into an excluded one before delegating, e.g. includedEndDate
		// Jan 31 becomes an excluded end of Feb 1.
		run(aggregatedPortfolioId, includedBeginDate, DateUtils.addDays(includedEndDate, 1), functor);
	}

	@Override
	public void run(int aggregatedPortfolioId, Date includedBeginDate, Date excludedEndDate, CompositionFunctor functor) {
		lastRunCount = 0;
		Date analysisExcludedEndDate = DateUtils.addDays(excludedEndDate, 1);
		MoList compositionMos = portfolioManager.getCompositionDuringPeriod(aggregatedPortfolioId, includedBeginDate, analysisExcludedEndDate);
		
		for (ManagedObject compositionMo : compositionMos) {
			int childPtfId = compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID);
			
			// la composition a 3 cas possible :
			// - avant la période : debut < periodBeginDate
			// - dedans : debut >= periodBeginDate et fin <= periodEndDateExcluded
			// - apres la periode : fin > periodEndDateExcluded
			Date compositionBeginDateIncluded = DateUtils.maxDate(compositionMo.get(PortfolioCompositionType.BEGIN_DATE), includedBeginDate);
			// Each interval becomes the intersection of the composition's own dates with
			// [includedBeginDate, excludedEndDate).
			Date compositionEndDateExcluded = DateUtils.minDate(compositionMo.get(PortfolioCompositionType.END_DATE), excludedEndDate);
			// Empty or inverted intersections are skipped and not counted, e.g. a composition
			// ending exactly on includedBeginDate gives begin == end.
			if (!compositionBeginDateIncluded.before(compositionEndDateExcluded)) {
				continue;
			}
			
			functor.runOnComposition(childPtfId, compositionBeginDateIncluded, compositionEndDateExcluded);
			lastRunCount++;
		}
	}

	@Override
	public int getLastRunCount() {
		return lastRunCount;
	}
	
	/**
	 * Fetches only the PORTFOLIO_TYPE column of the unique portfolio row, which TPortfolioTypeType
	 * then classifies.
	 */
	private static boolean isAggregatedPortfolioImpl(int ptfId, Db db) {
		ManagedObject ptfMo = db.getQueryBuilder(PortfolioType.INSTANCE,
				Constraints.equal(PortfolioType.ID, ptfId))
				.select(PortfolioType.PORTFOLIO_TYPE)
				.getQuery()
				.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return TPortfolioTypeType.isAggregated(ptfMo);
	}
}
