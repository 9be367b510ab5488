/*
 * Checks whether a GIPS cross-holding record may be loaded for a report date. The firm and
 * composite ids on the record itself choose the lock: the firm's lock when a firm id is present,
 * otherwise the composite's. A locked date logs a composite-level or firm-level error and returns
 * BY_PASS; otherwise the result is NONE. The locking manager is kept behind a weak reference and
 * rebuilt once it has been cleared.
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
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockGipsCrossHoldingFunctor implements DataLockFunctor
{

	private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<>(null);

	@Override
	public FunctionalError checkClosingDate(Db db, Integer crossHoldingId, ManagedObject newMo, Date reportDate, boolean bStrictDateLocking, FollowupHandler logger)
	{
		DataLockingManager dataLockingManager = getDataLockingManager(db);

		// Both ids are read from the incoming record newMo rather than from the id argument.
		Integer firmId = newMo.get(GipsCrossHoldingType.FIRM_ID);
		Integer compositeId = newMo.get(GipsCrossHoldingType.COMPOSITE_ID);

		EntityLockingDate entityLockingDate;
		// The firm lock takes precedence: a record with both firm 7 and composite 12 is checked
		// against firm 7's lock.
		if (firmId != null)
			entityLockingDate = dataLockingManager.getFirmEntityLockingDate(firmId);
		else
			entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId);

		// Unlike the composite and firm functors, there is no separate test on the closing date or
		// the report date here; isLocked alone decides.
		boolean locked = entityLockingDate.isLocked(reportDate);
		if (locked)
		{
			// A composite id selects the composite messages even when the lock came from the firm
			// id; the composite's code is fetched only in this locked case.
			if (compositeId != null)
			{
				ManagedObject portfolio = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId))
						.select(PortfolioType.CODE)
						.getQuery()
						.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

				if (entityLockingDate.isFirm())
					logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onFirm") //
							.set("COMPOSITE", portfolio.get(PortfolioType.CODE)) //
							.set("DATE", reportDate) //
							.set("FIRM", entityLockingDate.getEntityCode()) //
							.set("CLOSING_DATE", entityLockingDate.getDate()), null);
				else if (entityLockingDate.isComposite())
					logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onComposite") //
							.set("COMPOSITE", portfolio.get(PortfolioType.CODE)) //
							.set("DATE", reportDate) //
							.set("CLOSING_DATE", entityLockingDate.getDate()), null);
			}
			else
				logger.addMessage(null, Message.error("msg.di.gips.firmLockRuleFailed") //
						.set("FIRM", entityLockingDate.getEntityCode()) //
						.set("DATE", reportDate) //
						.set("CLOSING_DATE", entityLockingDate.getDate()), null);
		}
		return locked ? FunctionalError.BY_PASS : FunctionalError.NONE;
	}

	private DataLockingManager getDataLockingManager(Db db)
	{
		DataLockingManager dataLockingManager = datalockingManagerRef.get();
		if (dataLockingManager == null)
		{
			// Built with the single-argument factory, whereas the composite and firm functors pass
			// true.
			dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(db);
			datalockingManagerRef = new WeakReference<>(dataLockingManager);
		}
		return dataLockingManager;
	}

}
