/*
 * Checks whether a composite membership may be loaded under GIPS composite and firm locks. The
 * composite's portfolio row and its GIPS firm must both exist; if either is missing, an error is
 * logged and FATAL is returned. After that, the composite's locking date decides between BY_PASS
 * and NONE. checkClosingDate and getLockingDate share one locking manager held behind a weak
 * reference, and it is rebuilt after the garbage collector clears it.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockGipsCompositeFunctor implements DataLockFunctor
{

	/**
	 * Starts empty, so the first getDataLockingManager call builds the manager.
	 */
	private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<>(null);

	@Override
	public FunctionalError checkClosingDate(Db db, Integer compositeId, ManagedObject newMo, Date reportDate, boolean bStrictDateLocking, FollowupHandler logger)
	{
		/* No Composite no composite memberships */
		ManagedObject portfolio = safeRetrievePortfolioMo(compositeId, db);
		if (portfolio == null)
		{
			// With no portfolio row there is no code to show, so the message carries only the
			// composite id.
			logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.noPortfolio").set("COMPOSITE_ID", compositeId), null);
			return FunctionalError.FATAL;
		}
		String portfolioCode = portfolio.get(PortfolioType.CODE);

		/* No Gips firm no composite memberships */
		if (!checkCompositeFirmExists(compositeId, db))
		{
			logger.addMessage(null, Message.error("msg.gips.composite.missing.firm").set("PORTF_NAME", portfolioCode), null);
			return FunctionalError.FATAL;
		}

		// Read only after both existence checks have passed, so a lock is never looked up for a
		// composite without a portfolio row or firm.
		EntityLockingDate compositeEntityLockingDate = getEntityLockingDate(compositeId, db);
		// Locked only when a closing date exists, and then a null report date also counts as
		// locked: a closing date with no report date gives BY_PASS, while no closing date always
		// gives NONE.
		boolean locked = compositeEntityLockingDate.getDate() != null && (reportDate == null || compositeEntityLockingDate.isLocked(reportDate));
		if (locked)
		{
			if (compositeEntityLockingDate.isFirm())
				logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onFirm") //
						.set("COMPOSITE", portfolioCode) //
						.set("DATE", reportDate) //
						.set("FIRM", compositeEntityLockingDate.getEntityCode()) //
						.set("CLOSING_DATE", compositeEntityLockingDate.getDate()), null);
			else if (compositeEntityLockingDate.isComposite())
				logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onComposite") //
						.set("COMPOSITE", portfolioCode) //
						.set("DATE", reportDate) //
						.set("CLOSING_DATE", compositeEntityLockingDate.getDate()), null);
		}
		// When the lock is neither firm-level nor composite-level, the result is still BY_PASS but
		// nothing is logged.
		return locked ? FunctionalError.BY_PASS : FunctionalError.NONE;
	}

	@Override
	public Date getLockingDate(Integer compositeId, Db db)
	{
		return getEntityLockingDate(compositeId, db).getDate();
	}

	private EntityLockingDate getEntityLockingDate(Integer compositeId, Db db)
	{
		DataLockingManager dataLockingManager = getDataLockingManager(db);
		return dataLockingManager.getCompositeEntityLockingDate(compositeId);
	}

	private ManagedObject safeRetrievePortfolioMo(Integer compositeId, Db db)
	{
		// getFirstOrNull turns no match into null for the check above instead of failing.
		return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId)) //
				.select(PortfolioType.CODE) //
				.getQuery().executeAsMoList()//
				.getFirstOrNull();
	}

	private boolean checkCompositeFirmExists(Integer compositeId, Db db)
	{
		// Joins firm to composite on the firm id; a composite with no linked firm gives null, and
		// so false.
		ManagedObject firmMo = db.getQueryBuilder(GipsFirmType.INSTANCE, Constraints.and(Constraints.equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID), Constraints.equal(GipsCompositeType.ID, compositeId)))//
				.getQuery().executeAsMoList().getFirstOrNull();
		return firmMo != null;
	}

	private DataLockingManager getDataLockingManager(Db db)
	{
		// Reuses the manager while the garbage collector has not cleared it; otherwise builds a
		// new one with the flag true and wraps it again.
		DataLockingManager dataLockingManager = datalockingManagerRef.get();
		if (dataLockingManager == null)
		{
			dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(true, db);
			datalockingManagerRef = new WeakReference<>(dataLockingManager);
		}
		return dataLockingManager;
	}

}
