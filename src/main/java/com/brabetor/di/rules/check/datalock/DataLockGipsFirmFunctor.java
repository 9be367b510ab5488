/*
 * Checks firm-level GIPS data locks. The firm's locking date, taken from a weakly cached locking
 * manager, decides whether a load gets BY_PASS or NONE, and getLockingDate exposes the same date.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class DataLockGipsFirmFunctor implements DataLockFunctor
{

	private Reference<DataLockingManager> datalockingManagerRef = new WeakReference<>(null);

	@Override
	public FunctionalError checkClosingDate(Db db, Integer firmId, ManagedObject newMo, Date reportDate, boolean bStrictDateLocking, FollowupHandler logger)
	{
		DataLockingManager dataLockingManager = getDataLockingManager(db);
		EntityLockingDate firmEntityLockingDate = dataLockingManager.getFirmEntityLockingDate(firmId);

		// A set closing date with a null report date counts as locked; with no closing date the
		// result is NONE whatever the report date.
		boolean locked = firmEntityLockingDate.getDate() != null && (reportDate == null || firmEntityLockingDate.isLocked(reportDate));
		if (locked)
		{
			Message message = Message.error("msg.di.gips.firmLockRuleFailed").set("FIRM", firmEntityLockingDate.getEntityCode()).set("CLOSING_DATE", firmEntityLockingDate.getDate());
			// With no report date, the DATE parameter gets a nested msg.no.date message so the
			// error text still has a value.
			if (reportDate == null)
				message.set("DATE", Message.error("msg.no.date"));
			else
				message.set("DATE", reportDate);
			logger.addMessage(null, message, null);
		}
		return locked ? FunctionalError.BY_PASS : FunctionalError.NONE;
	}

	@Override
	public Date getLockingDate(Integer firmId, Db db)
	{
		return getDataLockingManager(db).getFirmEntityLockingDate(firmId).getDate();
	}

	private DataLockingManager getDataLockingManager(Db db)
	{
		// Rebuilt with the flag true whenever the weak reference has been cleared, so one instance
		// may create several managers over its lifetime.
		DataLockingManager dataLockingManager = datalockingManagerRef.get();
		if (dataLockingManager == null)
		{
			dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(true, db);
			datalockingManagerRef = new WeakReference<>(dataLockingManager);
		}
		return dataLockingManager;
	}

}
