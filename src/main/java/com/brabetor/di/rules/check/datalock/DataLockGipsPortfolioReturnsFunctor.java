/*
 * Checks whether a portfolio-returns record falls on a locked date. It asks a data locking manager
 * for the entity locking date that covers the portfolio over the record's theoretical begin and
 * end dates. When the given date is locked, it reads the portfolio code, logs an error saying
 * whether the lock comes from the firm or the composite, and returns BY_PASS. Otherwise it returns
 * NONE. The manager is built on first use and held through a weak reference, so it is rebuilt if
 * the collector clears it.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockGipsPortfolioReturnsFunctor implements DataLockFunctor {

	/**
	 * Starts as a weak reference to null so that the first call builds the manager; the collector
	 * may clear it at any time afterwards.
	 */
	private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<>(null);

	@Override
	public FunctionalError checkClosingDate(Db db, Integer portfId, ManagedObject mo, Date date, boolean strictDateLocking, FollowupHandler logger) {

		final Date beginDate = mo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE);
		final Date endDate = mo.get(GipsPortfolioReturnsType.THEORICAL_END_DATE);

		final DataLockingManager dataLockingManager = getDataLockingManager(db);
		// The lock found depends on the portfolio and on the record's theoretical period, not on
		// the portfolio alone.
		final EntityLockingDate porfolioEntityLockingDate = dataLockingManager.getPorfolioEntityLockingDate(portfId, beginDate, endDate);

		boolean locked = porfolioEntityLockingDate.isLocked(date);
		if (locked) {

			// The code is queried only when the date is locked, because it is needed only to fill
			// the error message.
			final String portfCode = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
					.select(PortfolioType.CODE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(PortfolioType.CODE);

			// A lock that is neither firm nor composite logs no message but still returns BY_PASS.
			if (porfolioEntityLockingDate.isFirm()) {
				logger.addMessage(null,
						Message.error("msg.di.gips.return.ptfLockRuleFailed.onFirm").set("PTF", portfCode).set("ENTITY", porfolioEntityLockingDate.getEntityCode())
								.set("BEGIN_DATE", beginDate).set("END_DATE", endDate).set("CLOSING_DATE", porfolioEntityLockingDate.getDate()),
						null);

			} else if (porfolioEntityLockingDate.isComposite()) {

				logger.addMessage(null,
						Message.error("msg.di.gips.return.ptfLockRuleFailed.onComposite").set("PTF", portfCode).set("ENTITY", porfolioEntityLockingDate.getEntityCode())
								.set("BEGIN_DATE", beginDate).set("END_DATE", endDate).set("CLOSING_DATE", porfolioEntityLockingDate.getDate()),
						null);
			}
		}

		return locked ? FunctionalError.BY_PASS : FunctionalError.NONE;
	}

	/**
	 * Reads the reference once into a local, so the strong reference keeps the manager alive for
	 * the rest of the call. While a cached manager survives, the db passed on later calls is not
	 * used.
	 */
	private DataLockingManager getDataLockingManager(Db db) {
		DataLockingManager dataLockingManager = datalockingManagerRef.get();
		if (dataLockingManager == null) {
			dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(true, db);
			datalockingManagerRef = new WeakReference<>(dataLockingManager);
		}
		return dataLockingManager;
	}

}
