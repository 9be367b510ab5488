/*
 * Looks up key-rate records for an instrument, a date and a data provider, and caches them in one
 * container per (instrument, data provider) pair that covers a date period. The public findKeyRate
 * overloads first pick an ordered list of data provider ids. They then try each provider through
 * the private container scan, and fall back to the future's under instrument with lag 0 when no
 * provider matches. Containers are filled in bulk by preLoadKeyRates or
 * loadInstrKeyRatesForDataControl, or lazily per instrument, and grow through gap queries when a
 * date falls outside their period. Several queries read the shared instrIdOperand and
 * beginDateOperand, so these must be set before the queries run, and cached latest-value queries
 * stay open until flush or close.
 */
package com.brabetor.functionaltools.instrument;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;
import static com.brabetor.core.sql.constraints.Constraints.strictlyLesserThan;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.DataProviderManager;
import com.brabetor.functionaltools.FutureManager;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe qui gère les key rates.
 * <p>
 * Les méthode {@code findKeyRate} retournent la key rate à partir d'une date de simulation.
 */
public class KeyRatesManagerImpl implements KeyRatesManager, AutoCloseable {

	private static final Logger LOGGER = LogManager.getLogger(KeyRatesManagerImpl.class);

	private final Date elementaryBeginDate;
	private final Date elementaryEndDate;
	private final Integer maxLag;
	private final Db db;
	private final FutureManager futureManager;
	/**
	 * Mutable bound value read by the lazy load, gap and latest-value queries; the list-based
	 * findKeyRate sets it, so those queries always target the instrument currently being resolved.
	 */
	private final ValueOperand instrIdOperand = new ValueOperand(KeyRatesType.INSTR_ID);
	/**
	 * Set to the lookup date on each getLatestSubQuery call, so one cached latest-value query can
	 * be reused for any date.
	 */
	private final ValueOperand beginDateOperand = new ValueOperand(KeyRatesType.KEY_RATES_DATE);
	/**
	 * One container per (instrument id, data provider id), holding the rows loaded so far and the
	 * period they cover; emptied by flush.
	 */
	private final Map<KeyPair<Integer, Integer>, KeyRatesContainer> keyRatesContainersByInstrIdAndDataProviderId = new HashMap<>();
	// the data provider id is fixed inside the cached query, so it is part of the key
	private final Map<KeyPair<Field, Integer>, Query> latestValueQueryByField = new HashMap<>();

	private DataProviderManager dataProviderManager = DataProviderManager.DEFAULT;

	/**
	 * Period of the last preLoadKeyRates call; a later call with an equal period reuses what is
	 * cached.
	 */
	private PeriodImpl preLoadedPeriod;

	public KeyRatesManagerImpl(Date elementaryBeginDate, Date elementaryEndDate, FutureManager futureManager,
			Integer maxLag, Db db) {
		this.elementaryBeginDate = elementaryBeginDate;
		this.elementaryEndDate = elementaryEndDate;
		this.futureManager = futureManager;
		this.maxLag = maxLag;
		this.db = db;
	}

	@Override
	public ManagedObject findKeyRate(Integer instrId, Date date, Integer lag) {
		// Uses the audited-instrument filter and no field restriction.
		List<Integer> dataProviderIds = getDataProviders(instrId, date, true);
		return findKeyRate(instrId, date, lag, null, dataProviderIds);
	}

	@Override
	public ManagedObject findKeyRate(Integer instrId, Date date, Integer lag,
			boolean filterDataProvidersOnAuditedInstrument, MultiValuesHashMap<InstrAndDateKey, Integer> dataProviderIdsByPerimeterKey,
			boolean hasBeginOrEndData, boolean isDataControl, Integer configId) {
		List<Integer> dataProviderIds = getDataProviders(instrId, date, filterDataProvidersOnAuditedInstrument);
		// In data-control mode with begin or end data, no lookup happens: the provider ids are
		// stored under the (instrument, date) key and null is returned, so the caller must read
		// the map instead.
		if (isDataControl && hasBeginOrEndData) {
			dataProviderIdsByPerimeterKey.addAll(new InstrAndDateKey(instrId, date), dataProviderIds);
			return null;
		}
		return findKeyRate(instrId, date, lag, null, dataProviderIds);
	}

	@Override
	public void preLoadKeyRates(Set<Integer> instrIds, Date beginDate, Date endDate) {
		final PeriodImpl period = new PeriodImpl(beginDate, endDate);
		if (period.equals(preLoadedPeriod)) {
			return;
		}

		// Drops the previous containers and closes cached queries before loading the new period.
		flush();

		preLoadedPeriod = period;
		final Set<Integer> dataProviderIds = new HashSet<>();
		// Providers are gathered at both ends of the period without the audited filter, so every
		// provider valid at either end gets one bulk query covering all instruments.
		for (Integer instrId : instrIds) {
			dataProviderIds.addAll(getDataProviders(instrId, beginDate, false));
			dataProviderIds.addAll(getDataProviders(instrId, endDate, false));
		}
		for (Integer dataProviderId : dataProviderIds) {
			loadInstrKeyRates(instrIds, period, dataProviderId);
		}
	}

	@Override
	public ManagedObject findKeyRate(Integer instrId, Date date, Integer lag, Field fieldToUse,
			InstrumentGroupParameters instrumentGroupParameters) {
		// Provider ids come from IndicatorUtils and the group parameters rather than from
		// getDataProviders.
		List<Integer> dataProviderIds = IndicatorUtils.getDataProviderIds(instrId, null, date, dataProviderManager,
				elementaryEndDate, instrumentGroupParameters);
		return findKeyRate(instrId, date, lag, fieldToUse, dataProviderIds);
	}

	@Override
	public ManagedObject findKeyRate(Integer instrId, Integer underInstr, Date date, Integer lag,
			boolean filterDataProvidersOnAuditedInstrument) {
		List<Integer> dataProviderIds = getDataProviders(instrId, date, filterDataProvidersOnAuditedInstrument);
		// Providers are chosen for instrId, but the key rate is searched for underInstr.
		return findKeyRate(underInstr, date, lag, null, dataProviderIds);
	}

	private List<Integer> getDataProviders(Integer instrId, Date date, boolean filterDataProvidersOnAuditedInstrument) {
		return dataProviderManager.getOrderedDataProviderIdsFromCalculDate(instrId, date, elementaryEndDate,
				filterDataProvidersOnAuditedInstrument);
	}

	@Override
	public ManagedObject findKeyRate(Integer instrId, Date date, Integer lag, Field fieldToUse,
			List<Integer> dataProviderIds) {
		// Must come before findInstrKeyRates, because the lazy and gap queries bind the instrument
		// only through this operand.
		instrIdOperand.setValue(instrId);
		ManagedObject instrKeyRate = null;
		// Providers are tried in list order and the first one that yields a rate wins; an empty
		// list goes straight to the under-instrument fallback.
		for (Integer dataProviderId : dataProviderIds) {
			instrKeyRate = findKeyRate(findInstrKeyRates(instrId, date, dataProviderId), date, lag, fieldToUse,
					dataProviderId);
			if (instrKeyRate != null) {
				break;
			}
		}
		if (instrKeyRate == null) {
			// The fallback repeats with the same providers for as long as each instrument has an
			// under instrument. Lag 0 accepts only a rate on the lookup day, and because a lag is
			// given it never runs the latest-value query.
			Integer underInstrumentId = futureManager.findUnderInstrumentId(instrId);
			if (underInstrumentId == null) {
				return null;
			}
			instrKeyRate = findKeyRate(underInstrumentId, date, 0, fieldToUse, dataProviderIds);
		}
		return instrKeyRate;
	}

	@Override
	public DataProviderManager getDataProviderManager() {
		return dataProviderManager;
	}

	@Override
	public void setDataProviderManager(DataProviderManager dataProviderManager) {
		this.dataProviderManager = dataProviderManager;
	}

	@Override
	public String getDataProviderNames(Integer instrId, Integer fatherInstrId, Date date,
			boolean filterDataProvidersOnAuditedInstrument) {
		return dataProviderManager.getDataProviderNames(instrId, fatherInstrId, date,
				filterDataProvidersOnAuditedInstrument);
	}

	@Override
	public boolean isDefaultDataProviderManager() {
		return dataProviderManager.isDefault();
	}

	@Override
	public void flush() {
		keyRatesContainersByInstrIdAndDataProviderId.clear();
		// Each query is closed through safeClose, so one failure is logged and the remaining
		// queries are still closed.
		for (Query query : latestValueQueryByField.values()) {
			safeClose(query);
		}
		latestValueQueryByField.clear();
	}

	private void safeClose(Query query) {
		try {
			query.close();
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}

	private KeyRatesContainer findInstrKeyRates(Integer instrId, Date date, Integer dataProviderId) {
		KeyPair<Integer, Integer> instrIdDataProviderIdKeyPair = new KeyPair<>(instrId, dataProviderId);
		// A cached container is reused only when the date lies within its period; otherwise
		// loadInstrKeyRates creates the container or extends it.
		if (hasValidInstrContainer(instrId, date, dataProviderId)) {
			return keyRatesContainersByInstrIdAndDataProviderId.get(instrIdDataProviderIdKeyPair);
		}
		return loadInstrKeyRates(instrId, date, dataProviderId);
	}

	private boolean hasValidInstrContainer(Integer instrId, Date date, Integer dataProviderId) {
		KeyPair<Integer, Integer> instrIdDataProviderIdKeyPair = new KeyPair<>(instrId, dataProviderId);
		boolean hasContainers = keyRatesContainersByInstrIdAndDataProviderId.containsKey(instrIdDataProviderIdKeyPair);
		if (!hasContainers) {
			return false;
		}
		KeyRatesContainer keyRatesContainer = keyRatesContainersByInstrIdAndDataProviderId
				.get(instrIdDataProviderIdKeyPair);
		return DateUtils.isBetween(date, keyRatesContainer.getBeginDate(), keyRatesContainer.getEndDate());
	}

	@Override
	public void loadInstrKeyRatesForDataControl(Set<Integer> instrIds, PeriodImpl period, Set<Integer> dataProviderIds) {

		flush();

		// Rows come ordered by instrument, provider and then date, which keeps each (instrument,
		// provider) run contiguous; the grouping below depends on that order.
		List<ManagedObject> keyRateMos = getQuery(instrIds, period, dataProviderIds).executeAsMoList();

		// Returning here avoids building a container under a null key after the loop.
		if (keyRateMos.isEmpty()) {
			return;
		}
		Integer previousInstrId = null;
		Integer previousDataProviderId = null;
		MoList currentKeyRateMos = new MoList();

		for (ManagedObject keyRateMo : keyRateMos) {
			Integer instrId = keyRateMo.get(KeyRatesType.INSTR_ID);
			Integer dataProviderId = keyRateMo.get(KeyRatesType.DATA_PROVIDER_ID);
			// Closes the current run when the instrument or provider changes. Example: rows
			// (1,A),(1,A),(1,B),(2,B) give containers (1,A) with two rows, (1,B) and (2,B).
			if (previousInstrId != null
					&& (!instrId.equals(previousInstrId) || !dataProviderId.equals(previousDataProviderId))) {
				createKeyRatesContainer(period, previousInstrId, previousDataProviderId, currentKeyRateMos);
				// Reusing the list works because createKeyRatesContainer copies its contents.
				currentKeyRateMos.clear();
			}
			currentKeyRateMos.add(keyRateMo);
			previousInstrId = instrId;
			previousDataProviderId = dataProviderId;
		}
		// The last run has no following change, so it is stored after the loop.
		createKeyRatesContainer(period, previousInstrId, previousDataProviderId, currentKeyRateMos);
	}

	private void loadInstrKeyRates(Set<Integer> instrIds, PeriodImpl period, Integer dataProviderId) {

		// Single-provider variant: rows are grouped by instrument only.
		List<ManagedObject> keyRateMos = getQuery(instrIds, period, dataProviderId).executeAsMoList();

		if (keyRateMos.isEmpty()) {
			return;
		}
		Integer previousInstrId = null;
		MoList currentKeyRateMos = new MoList();

		for (ManagedObject keyRateMo : keyRateMos) {
			Integer instrId = keyRateMo.get(KeyRatesType.INSTR_ID);
			if (previousInstrId != null && !instrId.equals(previousInstrId)) {
				createKeyRatesContainer(period, previousInstrId, dataProviderId, currentKeyRateMos);
				currentKeyRateMos.clear();
			}
			currentKeyRateMos.add(keyRateMo);
			previousInstrId = instrId;
		}
		createKeyRatesContainer(period, previousInstrId, dataProviderId, currentKeyRateMos);
	}

	private void createKeyRatesContainer(PeriodImpl period, Integer previousInstrId, Integer previousDataProviderId,
			MoList currentKeyRateMos) {
		KeyPair<Integer, Integer> instrIdDataProviderIdKeyPair = new KeyPair<>(previousInstrId, previousDataProviderId);
		// Each container gets its own list and PeriodImpl, because KeyRatesContainer.add later
		// mutates both per container.
		KeyRatesContainer keyRatesContainer = new KeyRatesContainer(new ArrayList<>(currentKeyRateMos),
				new PeriodImpl(period.getBeginDate(), period.getEndDate()));
		keyRatesContainersByInstrIdAndDataProviderId.put(instrIdDataProviderIdKeyPair, keyRatesContainer);
	}

	private KeyRatesContainer loadInstrKeyRates(Integer instrId, Date date, Integer dataProviderId) {
		KeyPair<Integer, Integer> instrIdDataProviderIdKeyPair = new KeyPair<>(instrId, dataProviderId);
		List<ManagedObject> keyRateMos;
		if (!keyRatesContainersByInstrIdAndDataProviderId.containsKey(instrIdDataProviderIdKeyPair)) {
			// Widens the elementary period so it includes the date. Example: elementary Jan 10 to
			// Jan 20 and date Jan 5 give a load period of Jan 5 to Jan 20.
			Date loadBeginDate = DateUtils.minDate(date, elementaryBeginDate);
			Date loadEndDate = DateUtils.maxDate(date, elementaryEndDate);
			PeriodImpl period = new PeriodImpl(loadBeginDate, loadEndDate);
			// The instrument comes from instrIdOperand, not from the instrId parameter.
			keyRateMos = getQuery(period, dataProviderId).executeAsMoList();
			KeyRatesContainer keyRatesContainer = new KeyRatesContainer(keyRateMos, period);
			keyRatesContainersByInstrIdAndDataProviderId.put(instrIdDataProviderIdKeyPair, keyRatesContainer);
			return keyRatesContainer;
		}
		KeyRatesContainer keyRatesContainer = keyRatesContainersByInstrIdAndDataProviderId
				.get(instrIdDataProviderIdKeyPair);
		// Fetches only the gap between the date and the container, before its begin or after its
		// end, then merges it in.
		if (DateUtils.isBefore(date, keyRatesContainer.getBeginDate())) {
			keyRateMos = getCompleteQueryEarlierDate(date, keyRatesContainer, dataProviderId);
		} else {
			keyRateMos = getCompleteQueryLaterDate(date, keyRatesContainer, dataProviderId);
		}
		keyRatesContainer.add(date, keyRateMos);
		return keyRatesContainer;
	}

	private ManagedObject findKeyRate(KeyRatesContainer keyRatesContainer, Date date, Integer lag, Field fieldToUse,
			Integer dataProviderId) {
		Date currentDate = null;
		ManagedObject currentMo = null;

		// Rows are in ascending date order, from the query order or from the sort in add. The scan
		// keeps the latest row dated on or before the date whose fieldToUse, when given, is not
		// null.
		for (ManagedObject keyRateMo : keyRatesContainer.getKeyRateMos()) {
			Date keyRateDate = keyRateMo.get(KeyRatesType.KEY_RATES_DATE);
			if (DateUtils.isBeforeOrEquals(keyRateDate, date)
					&& (fieldToUse == null || keyRateMo.get(fieldToUse) != null)) {
				currentDate = keyRateDate;
				currentMo = keyRateMo;
			} else if (!DateUtils.isBeforeOrEquals(keyRateDate, date)) {
				if (currentDate != null) {
					if (lag == null) {
						return currentMo;
					}
					int days = DateUtils.daysBetween(currentDate, date);
					if (days <= lag) {
						return currentMo;
					}
				}
			}
		}
		// Reached when no row lies after the date; the same lag rule applies to the final
		// candidate.
		if (currentDate != null) {
			if (lag == null) {
				return currentMo;
			}
			int days = DateUtils.daysBetween(currentDate, date);
			if (days <= lag) {
				return currentMo;
			}
		}
		// With a lag, nothing older is accepted; only a lookup without lag goes to the database
		// for the latest earlier rate.
		if (lag != null) {
			return null;
		}
		Query latestValueQuery = getLatestSubQuery(date, fieldToUse, dataProviderId);
		List<ManagedObject> latestValueMos = latestValueQuery.executeAsMoList();
		if (latestValueMos.isEmpty()) {
			return null;
		}

		// Takes the first row among those at the latest qualifying date for this instrument and
		// provider.
		ManagedObject latestValueMo = latestValueMos.get(0);
		// Stores the fetched rows in the container so later scans can find them without another
		// query.
		keyRatesContainer.add(null, latestValueMos);
		return latestValueMo;
	}

	private Query getQuery(Set<Integer> instrIds, PeriodImpl period, Set<Integer> dataProviderIds) {
		// Data-control variant: the rows cover several providers at once, ordered so the caller
		// can group by instrument and provider.
		return db.getQueryBuilder(KeyRatesType.INSTANCE, and(in(KeyRatesType.INSTR_ID, instrIds),
				in(KeyRatesType.DATA_PROVIDER_ID, dataProviderIds), getBeginDateConstraints(period.getBeginDate()),
				getEndDateConstraints(period.getEndDate()))).selectAll().orderBy(KeyRatesType.INSTR_ID)
				.orderBy(KeyRatesType.DATA_PROVIDER_ID).orderBy(KeyRatesType.KEY_RATES_DATE).getQuery();
	}

	private Query getQuery(Set<Integer> instrIds, PeriodImpl period, Integer dataProviderId) {
		return db.getQueryBuilder(KeyRatesType.INSTANCE,
				and(in(KeyRatesType.INSTR_ID, instrIds), equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId),
						getBeginDateConstraints(period.getBeginDate()), getEndDateConstraints(period.getEndDate())))
						.selectAll().orderBy(KeyRatesType.INSTR_ID).orderBy(KeyRatesType.KEY_RATES_DATE).getQuery();
	}

	private Query getQuery(PeriodImpl period, Integer dataProviderId) {
		return db.getQueryBuilder(KeyRatesType.INSTANCE,
				and(equal(instrIdOperand), equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId),
						getBeginDateConstraints(period.getBeginDate()), getEndDateConstraints(period.getEndDate())))
						.selectAll().orderBy(KeyRatesType.KEY_RATES_DATE).getQuery();
	}

	private Query getLatestSubQuery(Date beginDate, Field fieldToUse, Integer dataProviderId) {
		// Set on every call, including when a cached query is returned, so the query always uses
		// the current date.
		beginDateOperand.setValue(beginDate);
		// The field and provider are the cache key because they are built into the query, while
		// the date and instrument are bound through operands.
		KeyPair<Field, Integer> fieldDataProviderIdKeyPair = new KeyPair<>(fieldToUse, dataProviderId);
		Query query = latestValueQueryByField.get(fieldDataProviderIdKeyPair);
		if (query != null) {
			return query;
		}

		// Subquery for the maximum key-rate date up to the given date for this instrument and
		// provider where fieldToUse is not null.
		SubQuery subQuery = db.getAggregateBuilder(KeyRatesType.INSTANCE,
				and(lesserThan(beginDateOperand), equal(instrIdOperand),
						equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId), isNotNull(fieldToUse))).getMaxSubQuery(
								KeyRatesType.KEY_RATES_DATE);
		QueryBuilder latestValueQueryBuilder = db.getQueryBuilder(KeyRatesType.INSTANCE,
				and(in(KeyRatesType.KEY_RATES_DATE, subQuery), equal(instrIdOperand),
						equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId))).selectAll();
		// A query that is not auto-closed stays reusable across calls; flush closes it.
		query = latestValueQueryBuilder.getNotAutoClosedQuery();
		latestValueQueryByField.put(fieldDataProviderIdKeyPair, query);
		return query;
	}

	private Constraint getBeginDateConstraints(Date beginDate) {
		// A null date adds no lower bound.
		if (beginDate == null) {
			return Constraint.NULL_CONSTRAINT;
		}
		// With maxLag, the lower bound moves back by maxLag days so a rate just before the period
		// can still satisfy a lag check. Example: begin Mar 10 and maxLag 3 give Mar 7.
		if (maxLag == null) {
			return Constraints.greaterThan(KeyRatesType.KEY_RATES_DATE, beginDate);
		} else {
			return Constraints.greaterThan(KeyRatesType.KEY_RATES_DATE,
					DateUtils.removeDaysFromDate(beginDate, maxLag));
		}
	}

	private Constraint getEndDateConstraints(Date endDate) {
		// A null date adds no upper bound.
		if (endDate == null) {
			return Constraint.NULL_CONSTRAINT;
		}
		return Constraints.lesserThan(KeyRatesType.KEY_RATES_DATE, endDate);
	}

	private List<ManagedObject> getCompleteQueryLaterDate(Date date, KeyRatesContainer keyRatesContainer,
			Integer dataProviderId) {
		// Later gap: rows strictly after the container's end, up to the date.
		return db.getQueryBuilder(KeyRatesType.INSTANCE,
				and(equal(instrIdOperand), equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId),
						strictlyGreaterThan(KeyRatesType.KEY_RATES_DATE, keyRatesContainer.getEndDate()),
						lesserThan(KeyRatesType.KEY_RATES_DATE, date))).selectAll().getQuery().executeAsMoList();
	}

	private List<ManagedObject> getCompleteQueryEarlierDate(Date date, KeyRatesContainer keyRatesContainer,
			Integer dataProviderId) {

		// The lower bound moves back by maxLag days as in getBeginDateConstraints, and the strict
		// upper bound at the container's begin avoids fetching rows already held.
		Constraint beginDateConstraint;
		if (maxLag == null) {
			beginDateConstraint = Constraints.greaterThan(KeyRatesType.KEY_RATES_DATE, date);
		} else {
			beginDateConstraint = Constraints.greaterThan(KeyRatesType.KEY_RATES_DATE,
					DateUtils.removeDaysFromDate(date, maxLag));
		}
		return db.getQueryBuilder(KeyRatesType.INSTANCE, and(equal(instrIdOperand),
				equal(KeyRatesType.DATA_PROVIDER_ID, dataProviderId), beginDateConstraint,
				strictlyLesserThan(KeyRatesType.KEY_RATES_DATE, keyRatesContainer.getBeginDate()))).selectAll()
				.getQuery().executeAsMoList();
	}

	@Override
	public void close() {
		flush();
	}

	@Override
	public String toString() {
		// Lists each cached (instrument | provider) pair with its container.
		StringBuilder builder = new StringBuilder(KeyRatesManagerImpl.class.getName()).append(" :");
		Set<Entry<KeyPair<Integer, Integer>, KeyRatesContainer>> entries = keyRatesContainersByInstrIdAndDataProviderId
				.entrySet();
		for (Entry<KeyPair<Integer, Integer>, KeyRatesContainer> entry : entries) {
			builder.append("\n\t");
			builder.append(entry.getKey().getFirst()).append(" | ").append(entry.getKey().getSecond()).append(" => ");
			builder.append(entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * Rows for one (instrument, provider) pair plus the period they cover; the period is mutable
	 * and widens as rows are added.
	 */
	private static class KeyRatesContainer {

		private final List<ManagedObject> keyRateMos = new ArrayList<>();

		private final PeriodImpl period;

		private KeyRatesContainer(List<ManagedObject> newKeyRatesMos, PeriodImpl period) {
			this.period = period;
			keyRateMos.addAll(newKeyRatesMos);
		}

		public Date getBeginDate() {
			return period.getBeginDate();
		}

		public Date getEndDate() {
			return period.getEndDate();
		}

		/**
		 * Merges the new rows, sorts again by key-rate date so the scan in findKeyRate stays
		 * ordered, and widens the period to the date on whichever side the date falls outside it.
		 */
		void add(Date date, List<ManagedObject> newKeyRateMos) {
			keyRateMos.addAll(newKeyRateMos);
			keyRateMos.sort(new MoFieldComparator(KeyRatesType.KEY_RATES_DATE));
			if (DateUtils.isAfter(date, period.getEndDate())) {
				period.setEndDate(date);
			} else if (DateUtils.isBefore(date, period.getBeginDate())) {
				period.setBeginDate(date);
			}
		}

		List<ManagedObject> getKeyRateMos() {
			return keyRateMos;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder("[");
			// Shows only the day of month of each period bound.
			builder.append(DateUtils.getDayOfMonth(getBeginDate()));
			builder.append(",");
			builder.append(DateUtils.getDayOfMonth(getEndDate()));
			builder.append(" : {");
			for (ManagedObject o : keyRateMos) {
				builder.append(o.toString()).append(" ,");
			}
			builder.append("}");
			return builder.toString();
		}
	}
}
