/*
 * Looks up per-instrument attr_instrument_typogen values (link, double and date values) and
 * free-value rows through two per-instrument caches. These caches are built lazily and split by
 * typogen type id: the preloaded cache loads only the listed type ids, and the other cache loads
 * every other id. Each TypogenCache holds one reusable query bound to an instrument id, plus a map
 * of rows already loaded per instrument. preload fills that map for many instruments in one bulk
 * query. In view mode, loaded rows are narrowed per typogen type to a specific source or else the
 * default source. close releases both queries and drops the caches, so the next lookup builds them
 * again.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.generic.TTypogenTypeTypeInitialMoIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class InstrumentTypogenManager implements AutoCloseable {

	/**
	 * Type ids for the preloaded cache when a lookup initializes the caches before any
	 * preloadCache call has chosen other ids.
	 */
	static final List<Integer> DEFAULT_PRELOADED_TYPOGEN_TYPES = TTypogenTypeTypeInitialMoIds.TYPOGEN_TYPES_USED_IN_COMPUTATION;

	private final Db db;
	private final InstrumentTypogenConfiguration configuration;

	/**
	 * Both caches are null until the first lookup or preloadCache; createTypogenCache always sets
	 * them together, so checking one is enough.
	 */
	TypogenCache typogenCache;
	TypogenCache preloadedTypogenCache;

	InstrumentTypogenManager(Db db, InstrumentTypogenConfiguration configuration) {
		this.db = db;
		this.configuration = configuration;
	}

	public Integer getFreeLinkValue(Integer instrumentId, Integer typogenTypeId, Date instrumentDate,
			ManagedObject instrumentMo) throws InvalidDataException {
		// The release number read from the instrument mo becomes part of the row filter, together
		// with the date.
		Integer releaseNumber = instrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER);
		return getFreeLinkValue(instrumentId, releaseNumber, typogenTypeId, instrumentDate);
	}

	public Integer getFreeLinkValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId,
			Date instrumentDate) throws InvalidDataException {
		// Returns null when no row matches the type id, date and release number.
		return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId,
				instrumentDate, AttrInstrumentTypogenType.LINK_VALUE);
	}

	private List<ManagedObject> getInstrumentTypogenMos(Integer instrumentId, Integer typogenTypeId) {
		// Only the first initialization decides the split, so if preloadCache ran earlier with
		// other ids, those ids stay in effect here.
		ensureCacheIsInitialized(DEFAULT_PRELOADED_TYPOGEN_TYPES);
		List<ManagedObject> instrTypogenMos;
		// The two caches use in and notIn over the same ids, so each type id is served by exactly
		// one of them.
		if (preloadedTypogenCache.handle(typogenTypeId)) {
			instrTypogenMos = preloadedTypogenCache.getOrLoadMos(instrumentId);
		} else {
			instrTypogenMos = typogenCache.getOrLoadMos(instrumentId);
		}
		return instrTypogenMos;
	}

	public Double getDoubleValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate)
			throws InvalidDataException {
		return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId,
				instrumentDate, AttrInstrumentTypogenType.DOUBLE_VALUE);
	}

	public Date getDateValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate)
			throws InvalidDataException {
		return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId,
				instrumentDate, AttrInstrumentTypogenType.DATE_VALUE);
	}

	/**
	 * Retrieve all the free value attr_instrument_typogen typogen mos of the instrument at a particular instrument Mo.
	 * More precisely, the return value will be composed by the typogens loaded in the preloaded cache and those loaded
	 * in the cache.
	 *
	 * @param instrumentDate
	 *            The date at which the mos should be filtered.
	 * @return a non null collection of mos.
	 * @throws InvalidDataException
	 */
	public MoList getAllFreeValueMos(ManagedObject instrumentMo, Date instrumentDate) throws InvalidDataException {
		ensureCacheIsInitialized(DEFAULT_PRELOADED_TYPOGEN_TYPES);

		Integer instrumentId = instrumentMo.get(ATTRInstrumentType.ID);
		// Copying avoids appending into the list the cache stores, which may also be an immutable
		// empty list put there by preload.
		List<ManagedObject> instrTypogenMos = new ArrayList<>(preloadedTypogenCache.getOrLoadMos(instrumentId));
		instrTypogenMos.addAll(typogenCache.getOrLoadMos(instrumentId));
		// The filter uses only the release number and date, so rows of every type id from both
		// caches survive.
		return MoUtils.filter(instrTypogenMos,
				AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(instrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER),
						instrumentDate));
	}

	/**
	 * Returns all the typogen type ids existing in the attr_instrument_typogen or the attr_fatherportfolio_instrument.
	 *
	 * @param instrumentId
	 *            The instrument Id of the concerned instrument.
	 * @param fatherPortfId
	 *            The id of the concerned fatherPortfolio.
	 * @param instrumentDate
	 *            The date at which the validity filters should be applied to the attr_instrument_typogen mos and the
	 *            typology descriptor mos.
	 * @return A non null set of Integer representing typogen type ids.
	 */
	public Set<Integer> getAllTypogenTypeIds(Integer instrumentId, Date instrumentDate, Integer fatherPortfId,
			TypologyDescriptorManager typologyDescriptorManager, ManagedObject instrumentMo,
			OverridenClassificationManager overridenClassificationManager) {
		MoList allFreeValueMos = getAllFreeValueMos(instrumentMo, instrumentDate);
		Set<Integer> allTypogenTypeIds = allFreeValueMos.getUniqueValues(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID);
		// Overridden type ids from the father portfolio are merged into the set, so an id present
		// in both sources appears once.
		allTypogenTypeIds.addAll(overridenClassificationManager.getOverridenTypogenTypeIds(fatherPortfId, instrumentId,
				instrumentDate, typologyDescriptorManager));
		return allTypogenTypeIds;

	}

	/**
	 * Loads the legacy typogens by using another cache, without using the existing cache.
	 */
	public Collection<ManagedObject> loadLegayTypogenMosAtDate(Set<ManagedObject> instrumentMos, Date date) {
		// Ids are collected so that all instruments load in one bulk query.
		Set<Integer> instrumentIds = new HashSet<>(instrumentMos.size());
		instrumentMos.forEach(instrumentMo -> instrumentIds.add(instrumentMo.get(ATTRInstrumentType.ID)));
		// The cache is local and limited to legacy ids, so its rows never enter the manager's
		// caches and it can be closed right after use.
		TypogenCache localCache = new TypogenCache(configuration,
				Constraints.in(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
						TTypogenTypeTypeInitialMoIds.LEGACY_INSTRUMENT_TYPOGEN_IDS),
				new HashSet<>(TTypogenTypeTypeInitialMoIds.LEGACY_INSTRUMENT_TYPOGEN_IDS), db);
		try {
			// With a non-null date, the bulk query already restricts rows by validity;
			// getTypogenAtDate then also filters by the instrument's release number.
			localCache.preload(instrumentIds, date);
			return instrumentMos.stream().flatMap(instrumentMo -> localCache.getTypogenAtDate(instrumentMo, date).stream())
					.collect(Collectors.toList());
		} finally {
			// Runs even if loading throws, so the local cache's query is always closed.
			localCache.close();
		}
	}

	// Preloads the given instruments into the preloaded cache.
	// If the cache is not initialized it will be initialized with this typogenTypeIds.
	void preloadCache(Set<Integer> instrumentIds, Collection<Integer> typogenTypes) {
		ensureCacheIsInitialized(typogenTypes);
		// A null date adds no date constraint, so rows of every validity are cached and filtered
		// only at lookup time.
		preloadedTypogenCache.preload(instrumentIds, null);
	}

	private boolean isCacheNotInitialized() {
		return typogenCache == null;
	}

	private void ensureCacheIsInitialized(Collection<Integer> typogenTypeIds) {
		if (isCacheNotInitialized()) {
			createTypogenCache(db, configuration, typogenTypeIds);
		}
	}

	/**
	 * Creates the cache, typogenTypeIds specified will go in the preloadedCache, the rest will go in the typogenCache.
	 *
	 */
	protected void createTypogenCache(Db connection, InstrumentTypogenConfiguration configuration,
			Collection<Integer> typogenTypeIds) {
		// The preloaded cache claims only the given ids through handle; typogenCache has a null id
		// set and would claim any id, so routing asks the preloaded cache first.
		preloadedTypogenCache = new TypogenCache(configuration,
				Constraints.in(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeIds), new HashSet<>(typogenTypeIds),
				connection);
		typogenCache = new TypogenCache(configuration,
				Constraints.notIn(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeIds), connection);
	}

	/**
	 * Returns the value for an existing typogenTypeId and null otherwise.
	 */
	private <T> T getTypogenValue(List<ManagedObject> instrTypogenMos, Integer releaseNumber, Integer typogenTypeId,
			Date instrumentDate, Field<T> dateValue) {
		// findFirstMo takes the first match in cached order: rows are ordered by type id, and
		// bulk-loaded rows also by release number.
		Optional<ManagedObject> managedObject = MoUtils.findFirstMo(instrTypogenMos,
				AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(typogenTypeId, instrumentDate, releaseNumber));
		// Null is returned both when no row matches and when the matching row holds no value in
		// the field.
		return managedObject.map(mo -> mo.get(dateValue)).orElse(null);
	}

	@Override
	public void close() {
		resetCache();
	}

	/**
	 * Setting the fields to null makes the next lookup rebuild the caches, possibly with the
	 * default ids.
	 */
	void resetCache() {
		if (typogenCache != null) {
			typogenCache.close();
			typogenCache = null;
		}
		if (preloadedTypogenCache != null) {
			preloadedTypogenCache.close();
			preloadedTypogenCache = null;
		}
	}

	/**
	 * Configuration used by TypogenCache.
	 */
	static class InstrumentTypogenConfiguration {
		/**
		 * Source id used in the query when isView is false; the no-arg constructor sets -1.
		 */
		private final int sourceId;
		private final boolean isView;
		private final InstrumentGroup viewInstrumentGroup;

		/**
		 * Default setup: not a view, source -1, and the NULL instrument group.
		 */
		InstrumentTypogenConfiguration() {
			this(-1, false, InstrumentGroup.NULL);
		}

		InstrumentTypogenConfiguration(int sourceId, boolean isView, InstrumentGroup viewInstrumentGroup) {
			this.sourceId = sourceId;
			this.isView = isView;
			this.viewInstrumentGroup = viewInstrumentGroup;
		}
	}

	protected static class TypogenCache {
		private final InstrumentTypogenConfiguration configuration;
		private final Collection<Integer> typogenTypeIds;
		private final Db db;
		/**
		 * Bound once into loadQuery; getOrLoadMos sets its value before each run so the same
		 * prepared query serves every instrument.
		 */
		final ValueOperand instrumentIdOperand;
		Query loadQuery;
		/**
		 * A key being present means the instrument was loaded, even with an empty list, so it is
		 * never queried again.
		 */
		final Map<Integer, List<ManagedObject>> typogenMosByInstrumentId = new HashMap<>();
		final Constraint typogenTypeConstraint;

		TypogenCache(InstrumentTypogenConfiguration configuration, Constraint typogenTypeConstraint, Db db) {
			this(configuration, typogenTypeConstraint, null, db);
		}

		TypogenCache(InstrumentTypogenConfiguration configuration, Constraint typogenTypeConstraint,
				Set<Integer> typogenTypeIds, Db db) {
			this.configuration = configuration;
			this.db = db;
			this.instrumentIdOperand = new ValueOperand(AttrInstrumentTypogenType.ATINS_ID);
			this.typogenTypeIds = typogenTypeIds;
			this.typogenTypeConstraint = typogenTypeConstraint;
			// Built once per cache and not auto-closed, which is why close must release it.
			this.loadQuery = db
					.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
							Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, instrumentIdOperand),
									getSourceConstraint(configuration), typogenTypeConstraint))
					.orderBy(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID).selectAll().getNotAutoClosedQuery();
		}

		private MoList getTypogenAtDate(ManagedObject instrumentMo, Date instrumentDate)
				throws InvalidDataException {
			Integer instrumentId = instrumentMo.get(ATTRInstrumentType.ID);
			Integer releaseNumber = instrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER);
			return MoUtils.filter(getOrLoadMos(instrumentId), AttrInstrumentTypogenType
					.getAttrInstrumentTypogenFilter(releaseNumber, instrumentDate));
		}

		/**
		 * A null id set means this cache accepts every type id.
		 */
		boolean handle(Integer typogenTypeId) {
			if (typogenTypeIds == null) {
				return true;
			}
			return typogenTypeIds.contains(typogenTypeId);
		}

		private List<ManagedObject> getOrLoadMos(Integer instrumentId) {
			// containsKey rather than a null check, because instruments with no rows are stored as
			// empty lists.
			if (!typogenMosByInstrumentId.containsKey(instrumentId)) {
				instrumentIdOperand.setValue(instrumentId);
				List<ManagedObject> attrInstrTypogenMos = loadQuery.executeAsMoList();
				// The list is stored in the map instead of being returned directly, because view
				// mode replaces it with a narrowed list.
				applyViewForAttrInstrumentTypogen(instrumentId, attrInstrTypogenMos);
			}
			return typogenMosByInstrumentId.get(instrumentId);
		}

		void applyViewForAttrInstrumentTypogen(Integer instrumentId, List<ManagedObject> attrInstrTypogenMos) {
			if (configuration.isView) {
				typogenMosByInstrumentId.put(instrumentId,
						getAttrInstrumentTypogenMosForView(attrInstrTypogenMos, configuration.viewInstrumentGroup));
			} else {
				typogenMosByInstrumentId.put(instrumentId, attrInstrTypogenMos);
			}
		}

		void preload(Set<Integer> instrumentIds, Date date) {
			// Empty input needs no query.
			if (instrumentIds.isEmpty()) {
				return;
			}
			Set<Integer> instrumentIdsToLoad = getInstrumentIdsToLoad(instrumentIds);

			if (instrumentIdsToLoad.isEmpty()) {
				return;
			}
			// NULL_CONSTRAINT leaves the date unrestricted when no date is given.
			Constraint dateConstraint = Constraint.NULL_CONSTRAINT;
			if (date != null) {
				dateConstraint = AttrInstrumentTypogenType.getAttrInstrumentTypogenConstraint(date);
			}
			MoList allAttrInstrTypogenMos = db
					.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
							Constraints.and(Constraints.in(AttrInstrumentTypogenType.ATINS_ID, instrumentIdsToLoad),
									typogenTypeConstraint, getSourceConstraint(configuration), dateConstraint))
					.orderBy(AttrInstrumentTypogenType.ATINS_ID).orderBy(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID)
					.orderBy(AttrInstrumentTypogenType.RELEASE_NUMBER).selectAll().getQuery()
					.executeAsMoList();
			// groupingBy keeps the query order inside each group, which the view narrowing needs
			// because it assumes rows of one type id are adjacent.
			allAttrInstrTypogenMos.stream()
					.collect(Collectors.groupingBy(mo -> mo.get(AttrInstrumentTypogenType.ATINS_ID)))
					.forEach(this::applyViewForAttrInstrumentTypogen);
			// Instruments with no rows produce no group, so they get an empty list here and are
			// not queried again later.
			for (Integer instrumentId : instrumentIdsToLoad) {
				if (!typogenMosByInstrumentId.containsKey(instrumentId)) {
					typogenMosByInstrumentId.put(instrumentId, Collections.emptyList());
				}
			}
		}

		private Set<Integer> getInstrumentIdsToLoad(Set<Integer> instrumentIds) {
			// When nothing is cached yet, the caller's set is returned as is rather than copied.
			if (typogenMosByInstrumentId.isEmpty() || instrumentIds.isEmpty()) {
				return instrumentIds;
			}
			Set<Integer> instrumentIdsToLoad = new HashSet<>(instrumentIds);
			instrumentIdsToLoad.removeAll(typogenMosByInstrumentId.keySet());
			return instrumentIdsToLoad;
		}

		private List<ManagedObject> getAttrInstrumentTypogenMosForView(List<ManagedObject> attrInstrTypogenMos,
				InstrumentGroup viewInstrumentGroup) {
			// A view without an instrument group yields no rows at all.
			if (InstrumentGroup.NULL.equals(viewInstrumentGroup)) {
				return new MoList();
			}
			Map<Integer, Integer> specificSourceByTypogen = viewInstrumentGroup.getTypogenAndIndicatorContainer()
					.getSpecificSourceByTypogen();
			Integer defaultSourceId = viewInstrumentGroup.getDefaultSourceId();
			// MIN_VALUE differs from any real type id, so the first row always opens a new group.
			int currentTypogenId = Integer.MIN_VALUE;
			Integer sourceIdToUse = null;
			MoList resultTypogenMos = new MoList();
			MoList specificTypogenMos = new MoList();
			MoList defaultTypogenMos = new MoList();
			for (ManagedObject attrInstrTypogenMo : attrInstrTypogenMos) {
				Integer attrInstrTypogenTypeId = attrInstrTypogenMo.get(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID);
				Integer attrInstrTypogenSourceId = attrInstrTypogenMo.get(AttrInstrumentTypogenType.SOURCE_ID);
				// Example: specific map {5:7}, default source 9, rows type 5 from sources 7 and 9,
				// then type 6 from source 9. For type 5 the source-7 row is specific and the
				// source-9 row is default. When type 6 begins, only the source-7 row is flushed.
				// Type 6 has no specific source, so its source-9 row is default and is kept at the
				// end. Rows from any other source are dropped.
				if (currentTypogenId != attrInstrTypogenTypeId) {
					currentTypogenId = attrInstrTypogenTypeId;
					// specific source needed because is prioritized
					sourceIdToUse = specificSourceByTypogen.get(attrInstrTypogenTypeId);
					// Flushes the previous type's winners; on the first row both lists are still
					// empty and nothing is added.
					resultTypogenMos.addAll(getResultTypogenMosToUse(specificTypogenMos, defaultTypogenMos));
					specificTypogenMos.clear();
					defaultTypogenMos.clear();
				}
				if (IntegerUtils.equals(attrInstrTypogenSourceId, sourceIdToUse)) {
					specificTypogenMos.add(attrInstrTypogenMo);
				} else if (IntegerUtils.equals(attrInstrTypogenSourceId, defaultSourceId)) {
					defaultTypogenMos.add(attrInstrTypogenMo);
				}
			}
			// Flushes the last type group, which no later type change would trigger.
			resultTypogenMos.addAll(getResultTypogenMosToUse(specificTypogenMos, defaultTypogenMos));
			return resultTypogenMos;
		}

		private MoList getResultTypogenMosToUse(MoList specificTypogenMos, MoList defaultTypogenMos) {
			// Specific-source rows win outright; default rows are used only when none exist for
			// that type.
			if (specificTypogenMos.isNotEmpty()) {
				return specificTypogenMos;
			}
			return defaultTypogenMos;
		}

		/**
		 * A view may draw from several sources, narrowed later per type; otherwise only the
		 * configured source is read.
		 */
		static Constraint getSourceConstraint(InstrumentTypogenConfiguration configuration) {
			if (configuration.isView) {
				return Constraints.in(AttrInstrumentTypogenType.SOURCE_ID,
						configuration.viewInstrumentGroup.getNeededTypogenSourceIds());
			}
			return Constraints.equal(AttrInstrumentTypogenType.SOURCE_ID, configuration.sourceId);
		}

		public void close() {
			try {
				// Close failures are ignored, so resetCache still goes on to close and clear the
				// other cache.
				loadQuery.close();
			} catch (Exception ignore) {
			}
		}
	}
}
