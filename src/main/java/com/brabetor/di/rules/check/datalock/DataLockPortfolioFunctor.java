/*
 * Checks a date against a portfolio's locking date, using a map from portfolio id to code and
 * locking date loaded from the portfolio table. Portfolios absent from the map, or with no locking
 * date, pass. Otherwise the locking date must compare later than the date, and in strict mode must
 * also not be equal to it; if not, an error is logged and BY_PASS is returned. The map is held by
 * a weak reference and is reloaded whenever it has been collected or is empty.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLockPortfolioFunctor implements DataLockFunctor {

	/**
	 * <ptfId, <code, date>>
	 */
	private Reference<Map<Integer, KeyPair<String, Date>>> codeAndLockingDateByPortfolioId = new WeakReference<Map<Integer, KeyPair<String, Date>>>(new HashMap<>());

	public DataLockPortfolioFunctor() {

	}

	@Override
	public FunctionalError checkClosingDate(Db db, Integer entityId, ManagedObject mo, Date date, boolean strictDateLocking, FollowupHandler logger) {

		final Map<Integer, KeyPair<String, Date>> codeAndLockingDateByPtfId = getCodeAndLockingDateByPortfolioId(db);

		// Unknown portfolio ids pass silently.
		if (!codeAndLockingDateByPtfId.containsKey(entityId)) {
			return FunctionalError.NONE;
		}

		final KeyPair<String, Date> portfolioCodeAndLockedDate = codeAndLockingDateByPtfId.get(entityId);
		final Date lockingDate = portfolioCodeAndLockedDate.getSecond();
		if (lockingDate == null) {
			return FunctionalError.NONE;
		}

		// For example, a locking date of 31 March and a date of 15 March give a positive compare
		// and pass, while a date of 1 April fails and logs msg.di.ptfLockRuleFailed.
		boolean isOk = DateUtils.compare(lockingDate, date) > 0;

		if (strictDateLocking) {
			isOk &= !DateUtils.equals(lockingDate, date);
		}

		if (!isOk) {
			logger.addMessage(null,
					Message.error("msg.di.ptfLockRuleFailed").set("PTF", portfolioCodeAndLockedDate.getFirst()).set("DATE", date).set("LOCKING_DATE", lockingDate), null);

		}
		return isOk ? FunctionalError.NONE : FunctionalError.BY_PASS;

	}

	/**
	 * An empty portfolio table leaves the map empty, so every call queries again.
	 */
	private Map<Integer, KeyPair<String, Date>> getCodeAndLockingDateByPortfolioId(Db db) {

		Map<Integer, KeyPair<String, Date>> map = codeAndLockingDateByPortfolioId.get();

		if (map == null) {
			map = new HashMap<>();
		}
		if (map.isEmpty()) {
			final List<ManagedObject> ptfMos = db.getQueryBuilder(PortfolioType.INSTANCE).select(PortfolioType.LOCKING_DATE)
					.select(PortfolioType.CODE).getQuery().executeAsMoList();
			// A fresh map is built and re-wrapped rather than refilling the old one, so a later
			// call sees it through the new reference.
			map = new HashMap<>(ptfMos.size());
			for (ManagedObject ptfMo : ptfMos) {
				final KeyPair<String, Date> portfolioCodeAndLockingDate = new KeyPair<>(ptfMo.get(PortfolioType.CODE), ptfMo.get(PortfolioType.LOCKING_DATE));
				map.put(ptfMo.get(PortfolioType.ID), portfolioCodeAndLockingDate);
			}
			codeAndLockingDateByPortfolioId = new WeakReference<Map<Integer, KeyPair<String, Date>>>(map);
		}

		return map;
	}

}
