package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.portfolio.SecuritizationStrategyType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PortfolioCompositionSynchroniser {

	private final Db db;

	public PortfolioCompositionSynchroniser(Db db) {
		this.db = db;
	}

	/**
	 * Take the master portfolio, analyze its hierarchy and store the result(s) in
	 * PORTFOLIO_COMPOSITION and PORTFOLIO_COMPOSITION_DETAILS, after having deleted
	 * all previous (parent or child) records attached to all the portfolios in the
	 * hierarchy.
	 * 
	 * @param parentPortfolioId to be analyze.
	 * @return true : some errors in PORTFOLIO_COMPOSITION_DETAILS.ERROR_LINE
	 */
	public boolean synchronise(Integer parentPortfolioId) {
		// The set collects the given portfolio and every portfolio above it through
		// PORTFOLIO_HIERARCHY_COMPOSITION; each of them gets its composition rebuilt below.
		Set<Integer> parentAggregatedPortfolioIds = new HashSet<>();
		loadParentPortfolioAggregatedMos(parentPortfolioId, parentAggregatedPortfolioIds,
				new CycleDetector(parentPortfolioId, db));
		// Old composition rows are deleted and committed before the new batch is built, so rows
		// for every portfolio in the set start empty.
		deletePortfolioCompositionMos(parentAggregatedPortfolioIds);

		CompositionBatchCreator compositionBatchCreator = new CompositionBatchCreator(db);
		Set<Integer> securitizationStrategyIdsToDelete = new HashSet<>();
		for (Integer parentAggregatedPortfolioId : parentAggregatedPortfolioIds) {
			// Children reached by this aggregated portfolio's flattened composition;
			// securitization strategies whose child is not among them are queued for deletion.
			Set<Integer> childPortfolioIds = new HashSet<>();
			PortfolioHierarchyCompositionProvider.init(db).runOnFlattenedComposition(parentAggregatedPortfolioId,
					(composition) -> {
						compositionBatchCreator.addComposition(parentAggregatedPortfolioId, composition);
						childPortfolioIds.add(composition.getChildPortfolioId());
					});
			db.getQueryBuilder(SecuritizationStrategyType.INSTANCE,
					Constraints.and(
							Constraints.equal(SecuritizationSettingType.MASTER_PORTF_ID, parentAggregatedPortfolioId),
							Constraints.equal(SecuritizationStrategyType.SECURITIZATION_SETTING_ID,
									SecuritizationSettingType.ID)))
					.select(SecuritizationStrategyType.CHILD_PORTF_ID).getQuery().executeAsMoList()
					.forEachMoRun(mo -> {
						// A strategy is kept only when its child portfolio still appears in the
						// flattened composition of its master portfolio.
						if (!childPortfolioIds.contains(mo.get(SecuritizationStrategyType.CHILD_PORTF_ID))) {
							securitizationStrategyIdsToDelete.add(mo.get(SecuritizationStrategyType.ID));
						}
					});
		}

		// The batch is completed before the strategy delete and the commit, so both land in the
		// same commit.
		boolean errorLines = compositionBatchCreator.complete();

		db.getDeleteBuilder(SecuritizationStrategyType.INSTANCE,
				Constraints.in(SecuritizationStrategyType.ID, securitizationStrategyIdsToDelete)).getDeleter().delete();
		db.commit();

		return errorLines;
	}

	/**
	 * Assert that we do not create cycles in the hierarchy when the user add a new
	 * direct childs to a parent portfolio.
	 * 
	 * @param parentPortfolioId the parent portfolio receiving the children.
	 * @param directSons the direct children to add.
	 */
	public void assertNoCycle(Integer parentPortfolioId, MoList directSons) {
		loadParentPortfolioAggregatedMos(parentPortfolioId, new HashSet<Integer>(), new CycleDetector(parentPortfolioId, directSons, db));
	}

	/**
	 * Load all portfolio Ids in a portfolio hierarchy including itself.
	 * 
	 * Detect cycles when loading.
	 * 
	 * Note : this method is recursive.
	 * 
	 * @param currentPortfolioId the portfolio being analyze.
	 * @param allParentPortfolioIds collects the ids found so far.
	 */
	private void loadParentPortfolioAggregatedMos(Integer currentPortfolioId, Set<Integer> allParentPortfolioIds,
			CycleDetector cycleDetector) {
		cycleDetector.push(currentPortfolioId);
		cycleDetector.checkCycle(currentPortfolioId, allParentPortfolioIds);

		// The cycle check runs before this early return, so a portfolio reached twice along the
		// current path is reported rather than silently skipped; one reached twice through
		// separate branches is walked only once.
		if (allParentPortfolioIds.contains(currentPortfolioId)) {
			return;
		}

		List<Integer> currentPortfolioParentIds = db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
				Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, currentPortfolioId))
				.select(PortfolioHierarchyCompositionType.PARENT_PTF_ID).getDistinctQuery()
				.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);

		// Added only after the parent query, so a portfolio with no parents still ends up in the
		// set.
		allParentPortfolioIds.add(currentPortfolioId);
		if (currentPortfolioParentIds.isEmpty()) {
			return;
		}

		for (Integer parentPortfolioId : currentPortfolioParentIds) {
			loadParentPortfolioAggregatedMos(parentPortfolioId, allParentPortfolioIds, cycleDetector);
			// Each push made by the recursive call is undone here, keeping the detector's stack
			// equal to the current path.
			cycleDetector.pop();
		}
	}

	/**
	 * Delete synchronized compositions records related to portfolios in parameter
	 * 
	 * @param parentAggregatedPortfolioIds list of portfolios to delete from
	 */
	private void deletePortfolioCompositionMos(Collection<Integer> parentAggregatedPortfolioIds) {
		for (Integer aggregatedPortfolioId : parentAggregatedPortfolioIds) {
			db.getDeleteBuilder(PortfolioCompositionDetailsType.INSTANCE,
					Constraints.or(
							Constraints.equal(PortfolioCompositionDetailsType.CHILD_PTF_ID, aggregatedPortfolioId),
							Constraints.equal(PortfolioCompositionDetailsType.PARENT_PTF_ID, aggregatedPortfolioId)))
					.getDeleter().delete();
			db.getDeleteBuilder(PortfolioCompositionType.INSTANCE, Constraints.or(
					Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, aggregatedPortfolioId),
					Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, aggregatedPortfolioId))).getDeleter()
					.delete();
		}
		// Commits the deletes on their own, before any new composition row is written.
		db.commit();
	}

}
