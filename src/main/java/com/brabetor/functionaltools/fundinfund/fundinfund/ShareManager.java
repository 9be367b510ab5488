/*
 * Resolves the single live share class of a data object's instrument, caches it per instrument id
 * for the life of the instance, and derives the share class's portfolio id from it. It also loads
 * the share's net values over a 30-day window before a date.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

/**
 * Helps to retrieve useful data around the Share classes.
 */
public class ShareManager {

	private final Db db;
	private final DataType dataType;
	/**
	 * Only net values whose source holding id equals this sentinel are loaded.
	 */
	private static final int DEFAULT_SOURCE_HOLDING_ID = -1;
	private final Map<Integer, ManagedObject> shareMoByInstrId = new HashMap<Integer, ManagedObject>();

	public ShareManager(Db db,
						DataType dataType) {
		this.db = db;
		this.dataType = dataType;
	}

	/**
	 * Example: a date of 31 March gives a begin date of 1 March. Both bounds are exclusive, so
	 * rows from 2 to 30 March are returned, newest first, in the share's own currency only.
	 */
	public List<ManagedObject> loadShareNetValue(Date date, ManagedObject shareMo) {
		Date beginDate = DateUtils.removeDaysFromDate(date, 30);
		return db.getQueryBuilder(ShareNetValueType.INSTANCE,
				and(equal(ShareNetValueType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
						greaterThan(ShareNetValueType.DATE, beginDate),
						lesserThan(ShareNetValueType.DATE, date),
						equal(ShareNetValueType.NAV_CURRENCY_ID, shareMo.get(PortfolioShareClassType.CURRENCY_ID)),
						equal(ShareNetValueType.SOURCE_HOLDING_ID, DEFAULT_SOURCE_HOLDING_ID)))
				.select(ShareNetValueType.NAV).select(ShareNetValueType.DATE).orderByDesc(ShareNetValueType.DATE).getQuery().executeAsMoList();
	}

	public ManagedObject getShareMo(ManagedObject dataMo) {
		Integer instrId = dataMo.get(dataType.getInstrField());
		ManagedObject shareMo = shareMoByInstrId.get(instrId);
		// Cache hit: no query is run. Misses, including failed lookups, are queried again on every
		// call because exceptions are never cached.
		if (shareMo != null) {
			return shareMo;
		}
		MoList shareMoList = db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
				and(
						equal(PortfolioShareClassType.INSTRUMENT_ID, instrId),
						equal(PortfolioShareClassType.IS_ALIVE, true)
				)).selectAll().getQuery().executeAsMoList();

		// More than one live share class and none at all are both data errors reported with the
		// instrument id, so callers never get null.
		if (shareMoList.size() > 1) {
			throw new InvalidDataException(Message.error("msg.portfShare.techInstrument.tooMany").set("INSTR_ID", instrId));
		} else if (shareMoList.isEmpty()) {
			throw new InvalidDataException(Message.error("msg.portfShare.techInstrument.none").set("INSTR_ID", instrId));
		}

		shareMo = shareMoList.getFirstOrNull();
		shareMoByInstrId.put(instrId, shareMoList.getFirstOrNull());
		return shareMo;
	}

	/**
	 * Goes through getShareMo, so it uses the same cache and raises the same exceptions.
	 */
	public Integer getPortfId(ManagedObject dataMo) {
		ManagedObject shareMo = getShareMo(dataMo);
		return shareMo.get(PortfolioShareClassType.PORTF_ID);
	}
}
