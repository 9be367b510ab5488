package com.brabetor.functionaltools;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

/**
 * Component responsible for loading instruments into an {@link InstrumentManager}
 * or {@link InstrumentMultiSourceManager}.
 */
public class InstrumentManagerLoader implements AutoCloseable {
    private final Db db;

    /**
     * To cache the last load-call, if the load-call was performed for one index and one date only.
     */
    private KeyPair<Integer, Date> lastIndexLoadedAt=null;
    /**
     * Cache containing all the managed instruments, indexed by their id.
     */
    private final Map<Integer, ManagedObject> attrEnabledInstrumentsById = new HashMap<Integer, ManagedObject>();
    /**
     * Cache containing all the managed instruments' ref MOs, indexed by their id.
     */
    private final Map<Integer, ManagedObject> instrumentRefById = new HashMap<Integer, ManagedObject>();
    /**
     * Operand for the instrument query (used in the method get()).
     */
    private final ValueOperand enabledInstrumentQueryInstrIdOperand;
    /**
     * Cache for the instrument query (used in the method get()).
     */
    private final Query enabledInstrumentQuery;
    /**
     * The fields to retrieve.
     */
    private final Set<Field> fieldToRetrieveSet;
    /**
     * Used to keep track of the typogen types to preload.
     */
    private Collection<Integer> preloadedTypogenTypes = InstrumentTypogenManager.DEFAULT_PRELOADED_TYPOGEN_TYPES;

    /**
     * Package-private, so the managers in this package own the loader and must close it; the
     * instrument query it prepares is not auto-closed.
     */
    InstrumentManagerLoader(Db db, List<Field> fieldToRetrieve) {
        this.db=db;
        // Done before the query is built, because createInstrumentQuery selects columns from this
        // set.
        fieldToRetrieveSet = addMandatoryFields(fieldToRetrieve);
        enabledInstrumentQueryInstrIdOperand = new ValueOperand(ATTRInstrumentType.ID);
        // The query is prepared once with a reusable id operand; get() only rebinds the value and
        // re-executes it.
        enabledInstrumentQuery=createInstrumentQuery(db, enabledInstrumentQueryInstrIdOperand);
    }


    /**
     * Load into the InstrumentManager the instruments that belong to a given index
     * at a given date (a date that matches with the values in database)
     *
     * @param indexId Id of the index
     * @param date    Date to use to load the index
     */
    public void loadFromIndexWeightings(InstrumentManager instrumentManager, Integer indexId, Date date) {
        // Repeating the same single index and date returns at once without querying. The check
        // only covers single-index calls; a multi-index call does not reset it, and clearCache
        // does not either.
        if (Utils.equals(lastIndexLoadedAt,new KeyPair<>(indexId,date))) {
            return;
        }
        lastIndexLoadedAt = new KeyPair<>(indexId,date);
        loadFromIndexWeightings(instrumentManager,Collections.singletonList(indexId), date);
    }

    /**
     * Load into the InstrumentManager the instruments that belong to any of the given indexes
     * at a given date (a date that matches with the values in database)
     *
     * @param indexIds Ids of the index
     * @param date     Date to use to load the index
     */
    public void loadFromIndexWeightings(InstrumentManager instrumentManager, Collection<Integer> indexIds, Date date) {
        // An empty id collection would give a constraint matching no index, so it returns without
        // touching the database.
        if (indexIds.isEmpty()) {
            return;
        }
        QueryBuilder queryBuilder =
                db.getQueryBuilder(ATTRInstrumentType.INSTANCE, and(equal(ATTRInstrumentType.ID, IndexWeightingsType.INSTRUMENT_ID),
                        ATTRInstrumentType.getInstrumentEnabledConstraint(),
                        instrumentManager.getIndicesConstraints(indexIds),
                        equal(IndexWeightingsType.IDXW_DATE, date)));

        loadInstrFromQuery(instrumentManager, queryBuilder);
    }

    /**
     * Load into the InstrumentManager the instruments in a portfolio at a given date (a date that matches with the values in database)
     *
     * @param portfId Id of the portfolio
     * @param date    Date to use to load the holdings
     */
    public void loadFromHoldings(InstrumentManager instrumentManager, Integer portfId, Date date) {
        QueryBuilder queryBuilder =
                db.getQueryBuilder(ATTRInstrumentType.INSTANCE, and(equal(ATTRInstrumentType.ID, ATTRHoldingType.INSTR_ID),
                        ATTRInstrumentType.getInstrumentEnabledConstraint(),
                        equal(ATTRHoldingType.PORTFOLIO_ID, portfId),
                        equal(ATTRHoldingType.DATE, date)));

        loadInstrFromQuery(instrumentManager, queryBuilder);
    }

    /**
     * Load into the InstrumentManager cache all the instruments present in a portfolio at any date between beginDate and endDate.
     *
     * @param portfId   the portfolio's Id
     * @param beginDate lower date to check for the holdings
     * @param endDate   upper date to check for the holdings
     */
    public void loadFromHoldings(InstrumentManager instrumentManager, Integer portfId, Date beginDate, Date endDate) {
        // Both date bounds are strict: holdings exactly on beginDate or endDate are not included.
        SubQuery subQuery = db.getQueryBuilder(ATTRHoldingType.INSTANCE,
            and(
                equal(ATTRHoldingType.PORTFOLIO_ID, portfId),
                greaterThan(ATTRHoldingType.DATE, beginDate),
                lesserThan(ATTRHoldingType.DATE, endDate)
                )
            )
            .select(ATTRHoldingType.INSTR_ID).getSubQuery(true);

        // This uses the enabled status id directly, not getInstrumentEnabledConstraint as the
        // other loaders do.
        QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE,
                and(
                        in(ATTRInstrumentType.ID, subQuery),
                        equal(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED)
                )
        );

        loadInstrFromQuery(instrumentManager, queryBuilder);
    }

    /**
     * An empty field set means the caller asked for no restriction, so every column is loaded.
     * Otherwise the requested fields are retrieved and the listed instrument columns are always
     * selected as well.
     */
    private void selectFieldsToRetrieve(QueryBuilder queryBuilder) {
        if (fieldToRetrieveSet.isEmpty()) {
            queryBuilder.selectAll();
        } else {
            for (Field aFieldToRetrieve : fieldToRetrieveSet) {
                queryBuilder.retrieve(aFieldToRetrieve);
            }
            queryBuilder
                .select(ATTRInstrumentType.ID)
                .select(ATTRInstrumentType.RELEASE_NUMBER)
                .select(ATTRInstrumentType.EFFECT_DATE)
                .select(ATTRInstrumentType.NAME)
                .select(ATTRInstrumentType.CASH_FLOW_FLAG)
                .select(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID)
                .select(ATTRInstrumentType.EMBEDDED_OPTION_ID)
            ;
        }
    }

    /**
     * Utility method used to load instruments into the cache from a query
     *
     * @param queryBuilder the query used to select instruments.
     */
    private void loadInstrFromQuery(InstrumentManager instrumentManager, QueryBuilder queryBuilder) {
        selectFieldsToRetrieve(queryBuilder);
        // Ordering by id keeps the result order stable across calls.
        queryBuilder.orderBy(ATTRInstrumentType.ID);

        // Retrieve the instruments and put them in cache
        MoList instrumentMos = queryBuilder.getQuery().executeAsMoList();

        // Loaded instruments replace any earlier cached MO with the same id, so the latest load
        // wins.
        for (ManagedObject instrumentMo : instrumentMos) {
            Integer instrId = instrumentMo.get(ATTRInstrumentType.ID);
            attrEnabledInstrumentsById.put(instrId, instrumentMo);
        }

        // Full load the typogens cache for the instruments just loaded
        if (preloadedTypogenTypes != null) {
            // Only the instruments returned by this query are preloaded, not the whole cache.
            Set<Integer> instrumentIds = instrumentMos.getUniqueValues(ATTRInstrumentType.ID);
            instrumentManager.getTypogenManager().preloadCache(instrumentIds, preloadedTypogenTypes);
        }
    }

    /**
     * Load all the instrument refs in one query, and store them in cache.
     */
    public void loadInstrumentRefMos() {
        // Retrieve the instruments' ref and put them in cache
        MoList instrMos = db.getQueryBuilder(ATTRInstrRefType.INSTANCE,
                in(ATTRInstrRefType.ID, attrEnabledInstrumentsById.keySet()))
                .select(ATTRInstrRefType.EXTERNAL_CODE_1)
                .select(ATTRInstrRefType.EXTERNAL_CODE_2)
                .select(ATTRInstrRefType.EXTERNAL_CODE_3)
                .getQuery().executeAsMoList();

        // Put them in cache
        for (ManagedObject instrRefMo : instrMos) {
            // The ref cache is filled only for ids that are in the instrument cache when this
            // runs; instruments loaded later get no ref until this is called again.
            instrumentRefById.put(instrRefMo.get(ATTRInstrRefType.ID), instrRefMo);
        }
    }

    /**
     * Returns null if the ref was never loaded or the instrument was not cached at the time of
     * loadInstrumentRefMos.
     */
    public ManagedObject getInstrumentRefMo(Integer instrumentId) {
        return instrumentRefById.get(instrumentId);
    }

    /**
     * Only the instrument entry is dropped; its ref MO stays in instrumentRefById.
     */
    public void clearCache(Integer instrumentId) {
        attrEnabledInstrumentsById.remove(instrumentId);
    }

    /**
     * Disables all the typogen preloading in the cache.
     */
    public void blockPreloadTypogenCache() {
        // Null is the marker checked in loadInstrFromQuery to skip preloading.
        preloadedTypogenTypes = null;
    }

    /**
     * Resets the typogen cache and preloads typogens of the given types for all cached instruments.
     * The given types are also preloaded for instruments loaded afterwards.
     *
     * @param instrumentTypogenTypeIds type ids to preload
     */
    public void preloadTypogenCache(
            Collection<Integer> instrumentTypogenTypeIds,
            InstrumentManager instrumentManager) {
        preloadedTypogenTypes = instrumentTypogenTypeIds;
        instrumentManager.getTypogenManager().resetCache();
        // Preloads for every instrument already cached, so later calls work from a complete cache.
        instrumentManager.getTypogenManager().preloadCache(attrEnabledInstrumentsById.keySet(), preloadedTypogenTypes);
    }

    /**
     * Looks up the given instrument codes among the instruments already in the cache.
     *
     * @param instrCodes codes to search.
     * @return for each code, the id of a cached instrument having that code, and null otherwise.
     */
    public List<Integer> getAlreadyLoadedInstrIdsFromInstrCode(List<String> instrCodes) {
        Map<String, Integer> cache = new HashMap<>();
        // When two cached instruments share a code, the one iterated last wins. A null cached MO
        // from get() would make this line throw.
        for (Map.Entry<Integer, ManagedObject> entry : attrEnabledInstrumentsById.entrySet()) {
            cache.put(entry.getValue().get(ATTRInstrumentType.CODE), entry.getKey());
        }
        List<Integer> ids = new ArrayList<>();
        for (String instrCode : instrCodes) {
            Integer instrId = cache.get(instrCode);
            // Null is added for unknown codes, so the result keeps the same size and order as
            // instrCodes.
            ids.add(instrId);
        }
        return ids;
    }

    /**
     * Retrieve the MO of an instrument using its id.
     * The MO will be cached to be found faster if this method is called several times.
     *
     * @param instrumentId the Id of the instrument to retrieve
     * @return the instrument's MO if found in database and within enabled statuses
     */
    public ManagedObject get(Integer instrumentId) {
        // A null result leaves nothing in the map, so an id that is missing or not enabled is
        // queried again on every call. The shared operand makes this method unsafe for concurrent
        // use.
        return attrEnabledInstrumentsById.computeIfAbsent(instrumentId, (instrId) -> {
            enabledInstrumentQueryInstrIdOperand.setValue(instrumentId);
            return enabledInstrumentQuery.executeAsMoList().getFirstOrNull();
        });
    }

    Set<Integer> getEnabledInstrumentIds() {
        // This is the live key view, not a copy; it changes as the cache changes.
        return attrEnabledInstrumentsById.keySet();
    }

    private Set<Field> addMandatoryFields(List<Field> fieldToRetrieve) {
        Set<Field> fields = new HashSet<>(fieldToRetrieve);
        // The extra fields are added only when the caller restricted the columns; an empty set
        // already means select all.
        if (!fields.isEmpty()) {
            // Adds of needed fields to create Instrument
            fields.add(ATTRInstrumentType.UNDER_INSTR);
            fields.add(ATTRInstrumentType.UNDER_TYPE);
            fields.add(ATTRInstrumentType.MATURITY_DATE);
        }
        return fields;
    }

    private Query createInstrumentQuery(Db db, ValueOperand instrIdOperand) {
        QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE,
                and(ATTRInstrumentType.getInstrumentEnabledConstraint(), equal(ATTRInstrumentType.ID, instrIdOperand)));

        selectFieldsToRetrieve(queryBuilder);
        // The query stays open after execution so it can be reused, and it is released in close().
        return queryBuilder.getNotAutoClosedQuery();
    }

    @Override
    public void close(){
        enabledInstrumentQuery.close();
    }
}
