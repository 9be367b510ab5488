/*
 * Merges overlapping portfolio-manager-to-portfolio association periods. The run step keeps the
 * rules context's db and records each loaded association's manager and portfolio ids. The commit
 * functor then handles each recorded pair: it loads the stored associations by begin date and asks
 * OverlappingFinder about each row. On overlap, it deletes the overlapping rows and widens the
 * current row to the earliest begin and latest end. Deletes run per pair. Date changes are queued
 * in one batch updater, which is applied and closed at the end even if an error occurs.
 */
package com.brabetor.di.rules.modification.portfolio;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.gips.OverlappingFinder;
import com.brabetor.gips.PortfolioManagerPortfolioAssoc;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects manager/portfolio pairs during the load; at commit it merges each pair's overlapping
 * associations into one row covering their combined span.
 */
public class PortfolioManagerPortfolioAssociationRuleFunctor implements LoadFunctor.SimpleLoadFunctor {

	/**
	 * Each entry holds the manager id first and the portfolio id second. Only the commit functor
	 * reads the set and clears it.
	 */
	private final Set<KeyPair<Integer, Integer>> ptfManagerIdAndPortfIdToCheck = new HashSet<>();

	private Db db;

	@Override
	public void run(ManagedObject newPtfManagerAssocMo, RulesManager.RulesContext rulesContext) {
		// This is overwritten on every call, so the commit functor uses the db handed to the
		// latest run.
		this.db = rulesContext.getDb();

		ptfManagerIdAndPortfIdToCheck.add(new KeyPair<>(
			newPtfManagerAssocMo.get(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID),
			newPtfManagerAssocMo.get(PortfolioManagerAssocType.PORTFOLIO_ID)));
	}

	@Override
	public RulesManager.OnCommitFunctor getOnCommitFunctor() {
		return followupHandler -> {
			// One updater is built per commit, so widened rows from all pairs share a single
			// batch.
			final PortfolioManagerAssocBatchUpdater ptfManagerAssocBatchUpdater = new PortfolioManagerAssocBatchUpdater(db);
			try {
				Set<Key> assocMosToDelete = new HashSet<>();
				for (KeyPair<Integer, Integer> pair : ptfManagerIdAndPortfIdToCheck) {
					final Integer ptfManagerId = pair.getFirst();
					final Integer portfId = pair.getSecond();

					final MoList assocMosInDb = db.getQueryBuilder(PortfolioManagerAssocType.INSTANCE,
						Constraints.and(
							Constraints.equal(PortfolioManagerAssocType.PORTFOLIO_ID, portfId),
							Constraints.equal(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID, ptfManagerId)))
						.orderBy(PortfolioManagerAssocType.BEGIN_DATE)
						.selectAll()
						.getQuery()
						.executeAsMoList()
						.sort(MoSorter.initWithField(PortfolioManagerAssocType.BEGIN_DATE));

					// Iterates over a copy because assocMosInDb is changed inside the loop; rows
					// already merged away are skipped by key.
					for (ManagedObject assocMo : new MoList(assocMosInDb)) {
						if (assocMosToDelete.contains(assocMo.getKey())) {
							continue;
						}

						final Date beginDate = assocMo.get(PortfolioManagerAssocType.BEGIN_DATE);
						final Date endDate = assocMo.get(PortfolioManagerAssocType.END_DATE);
						final Integer assocId = assocMo.get(PortfolioManagerAssocType.ID);

						OverlappingFinder overlappingFinder = new OverlappingFinder(
							ptfManagerId,
							portfId,
							assocMo,
							beginDate,
							endDate,
							assocMosInDb,
							new PortfolioManagerPortfolioAssoc());

						// When the finder reports a row as not valid, it has overlapping rows.
						// Those rows are marked for deletion, and their dates are folded into this
						// row, which keeps its id.
						if (!overlappingFinder.isValid()) {
							final MoList overlappingCompositionMos = overlappingFinder.getOverlappingCompositionMos();

							final Set<Date> beginDates = new HashSet<>();
							final Set<Date> endDates = new HashSet<>();

							for (ManagedObject overlappingCompositionMo : overlappingCompositionMos) {
								assocMosToDelete.add(overlappingCompositionMo.getKey());
								// Merged rows are dropped from the working list, and the widened
								// row is added back, so later checks compare against the merged
								// result.
								assocMosInDb.remove(overlappingCompositionMo);

								beginDates.add(overlappingCompositionMo.get(PortfolioManagerAssocType.BEGIN_DATE));
								endDates.add(overlappingCompositionMo.get(PortfolioManagerAssocType.END_DATE));
							}

							// Example: this row spans Feb to Jun and overlaps rows Jan to Mar and
							// May to null. The merged begin is Jan and the merged end is null,
							// because the null end wins.
							final Date minBeginDate = getBeginDate(beginDates, beginDate);
							final Date maxEndDate = getEndDate(endDates, endDate);

							// The returned object mirrors the queued row. The batched change is
							// not yet in the db, so later overlap checks in this pair see the
							// widened dates only through the working list.
							final ManagedObject newAssocMo = ptfManagerAssocBatchUpdater.update(assocId, ptfManagerId, portfId, minBeginDate, maxEndDate);
							assocMosInDb.add(newAssocMo);
						}
					}

					// Merged rows are deleted right away for each pair, while date updates are
					// only batched and are applied in the finally block.
					for (Key key : assocMosToDelete) {
						//delete old mo
						db.getDeleteBuilder(PortfolioManagerAssocType.INSTANCE, Constraints.getConstraintFromKey(key))
							.getDeleter()
							.delete();
					}
					// This is cleared after each pair, so the skip check and the deletes of the
					// next pair start empty.
					assocMosToDelete.clear();
				}
				// This is reached only when every pair succeeds. On an exception the pairs stay
				// recorded.
				ptfManagerIdAndPortfIdToCheck.clear();
			} finally {
				try {
					// This runs even when a pair failed, so widenings queued before the failure
					// are still written before close.
					ptfManagerAssocBatchUpdater.applyAll();
				} finally {
					ptfManagerAssocBatchUpdater.close();
				}
			}
		};
	}

	private Date getEndDate(Set<Date> endDates, Date endDate) {
		// A null end date means open-ended, so any null makes the merged end open. Example: ends
		// {Mar, null} give null.
		if (endDate == null) {
			return null;
		}
		if (endDates.contains(null)) {
			return null;
		}

		// The scan starts from the current row's end, so an empty set returns it unchanged.
		Date maxEndDate = endDate;
		for (Date date : endDates) {
			if (DateUtils.isAfter(date, maxEndDate)) {
				maxEndDate = date;
			}
		}
		return maxEndDate;
	}

	private Date getBeginDate(Set<Date> beginDates, Date beginDate) {
		// A null begin date means unbounded, so any null wins; otherwise the earliest date is
		// taken.
		if (beginDate == null) {
			return null;
		}
		if (beginDates.contains(null)) {
			return null;
		}

		// The scan starts from the current row's begin, so an empty set returns it unchanged.
		// Example: begin Feb with overlaps {Jan, Mar} gives Jan.
		Date minBeginDate = beginDate;
		for (Date date : beginDates) {
			if (DateUtils.isBefore(date, minBeginDate)) {
				minBeginDate = date;
			}
		}
		return minBeginDate;
	}

	private static class PortfolioManagerAssocBatchUpdater {

		private final BatchUpdater batchUpdater;

		private final ValueOperand assocOperand = new ValueOperand(GipsFirmAssocType.ID);
		private final UpdatableGenericAccessor<Date> beginDateAccessor = new UpdatableGenericAccessor<>();
		private final UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<>();

		private PortfolioManagerAssocBatchUpdater(Db db) {

			// Rows are matched on id through the shared operand, and only the two date columns are
			// rewritten.
			this.batchUpdater = db.getUpdateBuilder(PortfolioManagerAssocType.INSTANCE,
				Constraints.equal(PortfolioManagerAssocType.ID, this.assocOperand))
				.updateWithAccessor(PortfolioManagerAssocType.BEGIN_DATE, this.beginDateAccessor)
				.updateWithAccessor(PortfolioManagerAssocType.END_DATE, this.endDateAccessor)
				.getBatchUpdater();
		}

		/**
		 * The id operand and both date accessors are set before update(), which queues a row with
		 * those values. Each call therefore overwrites the previous values.
		 */
		private ManagedObject update(Integer assocId, Integer ptfManagerId, Integer portfId, Date beginDate, Date endDate) {
			this.assocOperand.setValue(assocId);
			this.beginDateAccessor.setValue(beginDate);
			this.endDateAccessor.setValue(endDate);
			this.batchUpdater.update();

			return ManagedObjectBuilder.init(PortfolioManagerAssocType.INSTANCE)
				.set(PortfolioManagerAssocType.ID, assocId)
				.set(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID, ptfManagerId)
				.set(PortfolioManagerAssocType.PORTFOLIO_ID, portfId)
				.set(PortfolioManagerAssocType.BEGIN_DATE, beginDate)
				.set(PortfolioManagerAssocType.END_DATE, endDate)
				.getMo();
		}

		private void applyAll() {
			this.batchUpdater.applyAll();
		}

		private void close() {
			this.batchUpdater.close();
		}
	}
}
