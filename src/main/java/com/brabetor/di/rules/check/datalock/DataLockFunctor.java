/*
 * Defines the contract for data-lock checks: checkClosingDate takes an entity id, the incoming
 * object and a report date, logs to the follow-up handler, and returns a FunctionalError verdict.
 * The string constants name rule parameters and the entity kinds a rule can target.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;

import java.util.Date;

public interface DataLockFunctor
{

	String ENTITY_PARAM = "entity";
	String DATA_LOCK_ENTITY = "dataLockEntity";
	String DATA_LOCK_ENTITY_FIELD = "dataLockEntityField";
	String DATA_LOCK_DATE_FIELD = "dataLockDateField";

	String PORTFOLIO_PARAM_VALUE = "PORTFOLIO";
	String COMPOSITE_PARAM_VALUE = "COMPOSITE";

	String COMPOSITE_STRATEGY_RULE = "COMPOSITE_STRATEGY_RULE";

	String GIPS_CROSS_HOLDING_PARAM_VALUE = "GIPS_CROSS_HOLDING";
	String FIRM_PARAM_VALUE = "FIRM";

	String CORP_ACTION_PARAM_VALUE = "CORP_ACTION";
	String FEE_ASSOC_PARAM_VALUE = "FEE_ASSOC";
	String FEE_VERSION_PARAM_VALUE = "FEE_VERSION";
	String FEE_SCALES_PARAM_VALUE = "FEE_SCALES";
	String SHARE_NET_VALUE_PARAM_VALUE = "SHARE_NET_VALUE";

	FunctionalError checkClosingDate(Db db, Integer entityId, ManagedObject newTransactionMo, Date reportDate, boolean bStrictDateLocking, FollowupHandler logger);

	/**
	 * Returns null unless overridden; the composite and firm functors override it with their
	 * manager's locking date.
	 */
	default Date getLockingDate(Integer entityId, Db db)
	{
		return null;
	}

	/**
	 * Fallback functor that returns FATAL for every input without touching the database or the
	 * logger.
	 */
	public static final DataLockFunctor NULL = (db, entityId, newTransactionMo, reportDate, bStrictDateLocking, logger) -> FunctionalError.FATAL;
}
