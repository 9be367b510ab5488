/*
 * Loads enabled corporate actions for a date window, optionally with their tax decompositions, and
 * indexes them for lookup. During init the loaded rows pass through the transformer chain in array
 * order, each transformer getting the previous one's output. Results are then indexed by
 * instrument and date, by id, and in a global date set. Split and dividend queries read only these
 * indexes, never the database. The package constructor loads decompositions. loadCorpActionBetween
 * loads all instruments without them, and afterwards the unfiltered decomposition getter throws.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.TaxRateManager;
import com.brabetor.functionaltools.corpactions.transformers.CorpActionTransformer;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CorpActionManagerImpl implements CorpActionManager {
	/**
	 * Bucket key for corp actions with a null ATINS_ID, and the key used when a query passes a
	 * null instrument id.
	 */
	private static final int DEFAULT_INSTR_ID = -1;

	/**
	 * Outer key is the instrument id (or DEFAULT_INSTR_ID); inner map groups corp actions by
	 * ATCOR_DATE.
	 */
	private final Map<Integer, MultiValuesHashMap<Date, ManagedObject>> corpActionMosByDateAndInstrId = new TreeMap<>();
	/**
	 * Dates of every loaded corp action across all instruments; get uses them as the candidate
	 * dates before looking in one instrument's bucket.
	 */
	private final TreeSet<Date> corpActionDates = new TreeSet<>();
	/**
	 * Every loaded corp action keyed by its ID; a later action with the same ID replaces the
	 * earlier one.
	 */
	private final Map<Integer, ManagedObject> corpActionForOneInstrumentById = new TreeMap<>();

	private final CorpActionTransformer[] corpActionTransformers;
	private MoList allTaxDecompositionMos;
	private MoList allTaxDecompositionMosWithoutFiltering;
	
	private final CorpActionIdGenerator corpActionIdGenerator = new CorpActionIdGenerator();
	private final Db db;

	/**
	 * Uses no transformers and loads nothing until loadCorpActionBetween is called, so the tax
	 * decomposition getters throw until then.
	 */
	public CorpActionManagerImpl(Db db) {
		this.db = db;
		corpActionTransformers = new CorpActionTransformer[] {};
	}

	/**
	 * Loads immediately, with tax decompositions and the given transformer chain.
	 */
	CorpActionManagerImpl(Integer instrId, Date cacheBeginDate, Date cacheEndDate, Db db, TaxRateManager taxRateManager,
			CorpActionTransformer... corpActionTransformers) {
		this.db = db;
		this.corpActionTransformers = corpActionTransformers;
		init(instrId, true, db, taxRateManager, cacheBeginDate, cacheEndDate);
	}

	/**
	 * Clearing first makes a repeated call replace the indexes instead of adding to them.
	 */
	private void init(Integer instrumentId, boolean withLoadedTaxDecompositons, Db db, TaxRateManager taxRateManager, Date cacheBeginDate, Date cacheEndDate) {

		corpActionMosByDateAndInstrId.clear();
		corpActionDates.clear();
		corpActionForOneInstrumentById.clear();

		Constraint cacheDateConstraint = getDateConstraint(cacheBeginDate, cacheEndDate);

		// With an instrument id, rows for that instrument and rows with no instrument both match;
		// with none, every instrument is loaded.
		Constraint instrConstraint = Constraint.NULL_CONSTRAINT;
		if (instrumentId != null) {
			instrConstraint = Constraints.equalOrNull(ATTRCorpActionType.ATINS_ID, instrumentId);
		}

		// Filters by instrument, strict date window, status null or ENABLED, and the AND of each
		// transformer's extra load constraint, ordered by date.
		MoList corpActionMos = db.getQueryBuilder(ATTRCorpActionType.INSTANCE,
				Constraints.and(
						instrConstraint,
						cacheDateConstraint,
						Constraints.or(
								Constraints.isNull(ATTRCorpActionType.STATUT),
								Constraints.equal(ATTRCorpActionType.STATUT, TAttrStatutType.ENABLED)),
								getAdditionalLoadCorpActionConstraint()))
								.selectAll().orderBy(ATTRCorpActionType.ATCOR_DATE).getQuery().executeAsMoList();

		MoList loadedDecompositionMos = null;

		if (withLoadedTaxDecompositons) {
			// Joins decompositions to corp actions on CORP_ACTION_ID = ID, limited to the same
			// instrument and date window as the corp action query.
			loadedDecompositionMos = db.getQueryBuilder(TaxDecompositionType.INSTANCE,
					Constraints.and(
							Constraints.equal(TaxDecompositionType.CORP_ACTION_ID, ATTRCorpActionType.ID),
							Constraints.equalOrNull(ATTRCorpActionType.ATINS_ID, instrumentId),
							cacheDateConstraint))
							.select(TaxDecompositionType.VALUE)
							.select(TaxDecompositionType.FOREIGN_TAX_CREDIT)
							.getQuery().executeAsMoList();

		}
		
		// Stays null when decompositions are not loaded, which makes
		// getAllTaxDecompositionMosWithoutFiltering throw.
		allTaxDecompositionMosWithoutFiltering = loadedDecompositionMos;

		if (withLoadedTaxDecompositons) {
			// Holds the leaf-only decompositions before any transformer runs; the transformers
			// work on the separate list built on the next line.
			allTaxDecompositionMosWithoutFiltering = new MoList(keepOnlyTaxLeaf(taxRateManager, loadedDecompositionMos));
			loadedDecompositionMos = new MoList(allTaxDecompositionMosWithoutFiltering);
		}

		// Corp actions are transformed before decompositions at each step, so
		// processTaxDecomposition sees that transformer's output.
		for (CorpActionTransformer transformer : corpActionTransformers) {
			corpActionMos = transformer.processCorpActionMos(instrumentId, corpActionMos, cacheBeginDate, cacheEndDate, corpActionIdGenerator,
					loadedDecompositionMos);
			
			if (withLoadedTaxDecompositons) {
				loadedDecompositionMos = transformer.processTaxDecomposition(instrumentId, loadedDecompositionMos, corpActionMos);
			}
		}

		// Re-sorts by date after the transformer chain, since the query ordering applied only to
		// the rows as loaded.
		corpActionMos = corpActionMos.sort(MoSorter.initWithField(ATTRCorpActionType.ATCOR_DATE));

		// this object is allow to be null
		if (loadedDecompositionMos != null) {
			allTaxDecompositionMos = new MoList();
			allTaxDecompositionMos.addAll(loadedDecompositionMos);
		}

		// Builds the three indexes; actions without an instrument go into the DEFAULT_INSTR_ID
		// bucket.
		for (ManagedObject corpActionMo : corpActionMos) {
			Date currentDate = corpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
			corpActionDates.add(currentDate);
			Integer currentInstrId = corpActionMo.get(ATTRCorpActionType.ATINS_ID);

			if (currentInstrId == null) {
				currentInstrId = DEFAULT_INSTR_ID;
			}

			MultiValuesHashMap<Date, ManagedObject> map = corpActionMosByDateAndInstrId.get(currentInstrId);
			if (map == null) {
				map = new MultiValuesHashMap<>();
				corpActionMosByDateAndInstrId.put(currentInstrId, map);
			}

			map.add(currentDate, corpActionMo);

			corpActionForOneInstrumentById.put(corpActionMo.get(ATTRCorpActionType.ID), corpActionMo);
		}
	}

	/**
	 * Keys decompositions by (corp action, tax) and removes every entry whose tax is the parent of
	 * another tax on the same corp action. Example: entries (7,10) and (7,11) with tax 11's parent
	 * being 10 leave only (7,11). For duplicate pairs the last one wins, and the result follows
	 * HashMap order.
	 */
	private static Collection<ManagedObject> keepOnlyTaxLeaf(final TaxRateManager taxRateManager, MoList taxDecompositionMos) {
		Map<KeyPair<Integer, Integer>, ManagedObject> decompositionMoByTaxId = new HashMap<>();
		for (ManagedObject taxDecompositionMo : taxDecompositionMos) {
			decompositionMoByTaxId.put(
					new KeyPair<Integer, Integer>(
							taxDecompositionMo.get(TaxDecompositionType.CORP_ACTION_ID),
							taxDecompositionMo.get(TaxDecompositionType.TAX_ID)),
							taxDecompositionMo);
		}

		for (ManagedObject taxDecompositionMo : taxDecompositionMos) {
			ManagedObject parentTaxMo = taxRateManager.getParentTaxMo(taxDecompositionMo.get(TaxDecompositionType.TAX_ID));
			if (parentTaxMo == null) {
				continue;
			}
			
			decompositionMoByTaxId.remove(
					new KeyPair<Integer, Integer>(
							taxDecompositionMo.get(TaxDecompositionType.CORP_ACTION_ID),
							parentTaxMo.get(TTaxType.ID)));
		}

		return decompositionMoByTaxId.values();
	}

	/**
	 * ANDs one extra constraint per transformer into the load query.
	 */
	Constraint getAdditionalLoadCorpActionConstraint() {
		List<Constraint> constraints = new ArrayList<>(corpActionTransformers.length);
		for (CorpActionTransformer child : corpActionTransformers) {
			constraints.add(child.getAdditionalLoadCorpActionConstraint());
		}
		return Constraints.and(constraints);
	}

	@Override
	public void loadCorpActionBetween(Date beginDate, Date endDate) {
		// Loads every instrument without tax decompositions or a tax rate manager.
		init(null, false, db, null, beginDate, endDate);
	}

	@Override
	public List<ManagedObject> getSplitCorpActionMos(Integer instrumentId, Date beginDate, Date endDate) {
		// Keeps only SPLIT_TYPE_ID actions from the instrument's actions in the period.
		return MoUtils.filter(get(instrumentId, beginDate, endDate), new MoFieldFilter(ATTRCorpActionType.CORP_ACTION_TYPE_ID, TCorpActionTypeType.SPLIT_TYPE_ID));
	}

	@Override
	public List<ManagedObject> getDividendCorpActionMos(Integer instrumentId, Date beginDate, Date endDate) {
		return MoUtils.filter(get(instrumentId, beginDate, endDate), new MoFieldFilter(ATTRCorpActionType.CORP_ACTION_TYPE_ID, TCorpActionTypeType.DIVIDEND_TYPE_ID));
	}

	@Override
	public MoList getAllTaxDecompositionMos() {
		if (allTaxDecompositionMos == null) {
			// Reached when decompositions were never loaded, as with the public constructor.
			throw new IllegalStateException("Tax Decompositions have not been loaded. Use the constructor that pre-loads decompositions.");
		}

		return allTaxDecompositionMos;
	}

	@Override
	public MoList getAllTaxDecompositionMosWithoutFiltering() {
		if (allTaxDecompositionMosWithoutFiltering == null) {
			throw new IllegalStateException("Tax Decompositions have not been loaded. Use the constructor that pre-loads decompositions.");
		}

		return allTaxDecompositionMosWithoutFiltering;
	}

	@Override
	public ManagedObject getCorporateActionById(Integer corporateActionId) {
		// Returns null when no loaded corp action has this id.
		return corpActionForOneInstrumentById.get(corporateActionId);
	}

	/**
	 * A null instrument reads only the no-instrument bucket, and a given instrument's bucket
	 * excludes no-instrument actions.
	 */
	private List<ManagedObject> get(Integer instrId, Date beginDate, Date endDate) {
		if (instrId == null) {
			instrId = DEFAULT_INSTR_ID;
		}

		MultiValuesHashMap<Date, ManagedObject> map = corpActionMosByDateAndInstrId.get(instrId);

		if (map == null) {
			return Collections.emptyList();
		}

		// Narrows the global date set to the requested period, then collects this instrument's
		// actions for each of those dates.
		SortedSet<Date> currentCorpActionDates = DateUtils.getOptimizedDatesBetween(beginDate, endDate, false, true, corpActionDates);

		List<ManagedObject> filteredCorpActionMos = new ArrayList<>();
		for (Date currentCorpActionDate : currentCorpActionDates) {
			filteredCorpActionMos.addAll(map.get(currentCorpActionDate));
		}

		return filteredCorpActionMos;
	}

	/**
	 * Both bounds are strict, e.g. begin Jan 1 and end Jan 31 keep only actions dated Jan 2 to Jan
	 * 30. A null bound leaves that side open.
	 */
	private static Constraint getDateConstraint(Date cacheBeginDate, Date cacheEndDate) {
		if (cacheEndDate == null && cacheBeginDate == null) {
			return Constraint.NULL_CONSTRAINT;
		}

		Constraint beginDateConstraint = Constraint.NULL_CONSTRAINT;
		if (cacheBeginDate != null) {
			beginDateConstraint = Constraints.greaterThan(ATTRCorpActionType.ATCOR_DATE, cacheBeginDate);
		}

		if (cacheEndDate == null) {
			return beginDateConstraint;
		}

		return Constraints.and(
				beginDateConstraint,
				Constraints.lesserThan(ATTRCorpActionType.ATCOR_DATE, cacheEndDate));
	}
}
