/*
 * Keeps, for each indicator type and instrument, a single instrument-free indicator row, and
 * answers later lookups from that cache. Rows streamed by keepMatchingIndicators, one query for
 * each constraint the collector yields on instrument ids, arrive ordered by instrument and then by
 * descending begin date. Because of that order, the first row kept for an instrument is its latest
 * usable one, and a row from the indicator's own source may replace a kept row of the same date. A
 * lookup that misses the cache queries the database for the latest row only when the lag is null
 * or above maxLag, and caches what it finds.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoOptimizedBuilder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.source.rules.InstrumentGroup;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstrumentFreeIndicatorOptimizedManager extends AbstractIndicatorOptimizedManager {

    /**
     * Only rows whose instrument id is in this set are cached; rows for other instruments are
     * skipped while streaming.
     */
    private final Set<Integer> instrIds;

    /**
     * Supplies, for the instrument-id field, the extra constraints that are ANDed one at a time
     * with the main constraint, each giving its own query.
     */
    private final ConstraintCollector constraintCollector;

    private final Db db;

    private final ServicesRepository servicesRepository;

    private final MoOptimizedBuilder moOptimizedBuilder;

    /**
     * Reused by every fallback lookup: its value is reset to the requested indicator type before
     * the equality constraint is built, so it holds the last type asked for.
     */
    private final ValueOperand tIndicatorTypeIdOperand;

    /**
     * Cache keyed by indicator type id; each container maps an instrument id to at most one kept
     * row.
     */
    private final Map<Integer, IndicatorContainer> containersByIndicatorId = new HashMap<>();

    /**
     * Holds the row kept for each instrument for one indicator type; add never overwrites, so a
     * replacement needs remove first.
     */
    private static class IndicatorContainer {

        private final Map<Integer, ManagedObject> valuesByInstrId = new HashMap<>();

        private ManagedObject get(Integer instrId) {
            return valuesByInstrId.get(instrId);
        }

        private void add(Integer instrId, ManagedObject ifitMo) {
            // The first row added wins, and since rows arrive in descending begin date for each
            // instrument, that row carries the latest date.
            if (valuesByInstrId.containsKey(instrId)) {
                return; // keep the more recent date in memory
            }
            valuesByInstrId.put(instrId, ifitMo);
        }

        private void remove(Integer instrId) {
            valuesByInstrId.remove(instrId);
        }
    }

    public InstrumentFreeIndicatorOptimizedManager(Set<Integer> instrIds, ConstraintCollector constraintCollector,
            Date date, Integer dataProviderId, Integer maxLag, InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIds,
            Integer portfolioSourceId, TechnicalContext technicalContext) {
        // maxLag, portfolioSourceId, viewInstrumentGroup and fieldDataProviderId, read later in
        // this class, are inherited fields, not declared here.
        super(InstrFreeIndicatorsType.DATA_PROVIDER_ID, dataProviderId, viewInstrumentGroup, neededSourceIds, date,
                maxLag, InstrFreeIndicatorsType.BEGIN_DATE, InstrFreeIndicatorsType.INSTR_ID, portfolioSourceId);
        this.instrIds = instrIds;
        this.constraintCollector = constraintCollector;
        this.db = technicalContext.getDb();
        this.servicesRepository = technicalContext.getServicesRepository();
        // Lists the five fields that getCurrentMo sets for each streamed row.
        moOptimizedBuilder = MoOptimizedBuilder.init(InstrFreeIndicatorsType.INSTANCE, new Field[] {
                InstrFreeIndicatorsType.DATA_PROVIDER_ID, InstrFreeIndicatorsType.INSTR_ID, InstrFreeIndicatorsType.BEGIN_DATE,
                InstrFreeIndicatorsType.INDICATOR_TYPE_ID, InstrFreeIndicatorsType.VALUE });
        tIndicatorTypeIdOperand = new ValueOperand(InstrFreeIndicatorsType.INDICATOR_TYPE_ID);
        // Runs last, so any path from it into the overridden keepMatchingIndicators finds db,
        // instrIds, constraintCollector and the builder already assigned.
        load();
    }

    /**
     * A null instrument id returns null at once. getOrCreate creates an empty container on the
     * first request for a type, so a cache miss yields a null row rather than an exception.
     */
    public ManagedObject get(Integer instrId, Integer tIndicatorTypeId, Integer lag) {
        if (instrId == null) {
            return null;
        }
        ManagedObject ifitMo = getOrCreate(tIndicatorTypeId).get(instrId);
        return searchMatchingMo(instrId, lag, ifitMo, tIndicatorTypeId);
    }

    private IndicatorContainer getOrCreate(Integer indicatorId) {
        IndicatorContainer indicatorContainer = containersByIndicatorId.get(indicatorId);
        if (indicatorContainer != null) {
            return indicatorContainer;
        }
        indicatorContainer = new IndicatorContainer();
        containersByIndicatorId.put(indicatorId, indicatorContainer);
        return indicatorContainer;
    }

    private IndicatorContainer getOrNull(Integer indicatorId) {
        return containersByIndicatorId.get(indicatorId);
    }

    /**
     * A cached row goes to the inherited lag check. A miss queries the database only when lag is
     * null or above maxLag. Example: with maxLag 5 and no cached row, lag 3 gives null, while lag
     * 7 triggers the query.
     */
    private ManagedObject searchMatchingMo(Integer instrId, Integer lag, ManagedObject ifitMo, Integer tIndicatorTypeId) {
        if (ifitMo == null) {
            if (maxLagNullORLagGreaterThanMaxLag(lag)) {
                return getMoWhenMaxLagIsNull(instrId, tIndicatorTypeId, lag);
            }
            return null;
        }
        return getAcceptableMoForLag(lag, ifitMo);
    }

    private boolean maxLagNullORLagGreaterThanMaxLag(Integer lag) {
        return lag == null || lag > maxLag;
    }

    /**
     * Fetches the latest row for one instrument and indicator type, unless the security service
     * already flags that pair as KO. The first returned row is cached even when the lag check then
     * rejects it, so the next lookup for that pair hits the cache and skips this query.
     */
    private ManagedObject getMoWhenMaxLagIsNull(Integer instrId, Integer tIndicatorTypeId, Integer lag) {
        tIndicatorTypeIdOperand.setValue(tIndicatorTypeId);
        Constraint indicatorTypeConstraint = Constraints.equal(tIndicatorTypeIdOperand);
        List<ManagedObject> ifitMos;
        SecurityIndicatorsService securityIndicatorsService = servicesRepository.get(SecurityIndicatorsService.class);
        boolean securityKO = securityIndicatorsService.isSecurityKO(tIndicatorTypeId, instrId);
        if (securityKO) {
            ifitMos = Collections.emptyList();
        } else {
            ifitMos = getLatestIndicatorMos(instrId, tIndicatorTypeId, Constraint.NULL_CONSTRAINT, indicatorTypeConstraint,
                    fieldDataProviderId, db);
        }
        if (!ifitMos.isEmpty()) {
            ManagedObject ifitMo = ifitMos.get(0);
            getOrCreate(tIndicatorTypeId).add(instrId, ifitMo);
            if (isNotAcceptable(lag, ifitMo)) {
                return null;
            }
            return ifitMo;
        }
        // Reached for KO pairs as well as for empty results, so the service is told of every pair
        // that yielded no row.
        securityIndicatorsService.securityHasNoIndicator(tIndicatorTypeId, instrId);
        return null;
    }

    @Override
    protected void keepMatchingIndicators(Constraint mainConstraint) {
        // Every query built here feeds the same cache, so the dedup and replacement rules below
        // also apply across constraints.
        iterateOverConstraints(additionalConstraint -> {
            Constraint constraint = Constraints.and(mainConstraint, additionalConstraint);
            keepMatchingIndicators(new InstrumentFreeIndicatorMoStream(constraint, db));
        });
    }

    private void iterateOverConstraints(ConstraintCollector.ConstraintFunctor constraintFunctor) {
        constraintCollector.iterateOverConstraints(constraintFunctor, InstrFreeIndicatorsType.INSTR_ID);
    }

    private void keepMatchingIndicators(InstrumentFreeIndicatorMoStream instrumentFreeIndicatorMoStream) {
        try {
            while (instrumentFreeIndicatorMoStream.next()) {
                Integer currentInstrId = instrumentFreeIndicatorMoStream.getInstrId();
                if (!instrIds.contains(currentInstrId)) {
                    continue;
                }
                Integer currentIndicatorTypeId = instrumentFreeIndicatorMoStream.getIndicatorTypeId();
                Integer currentSourceId = instrumentFreeIndicatorMoStream.getSourceId();
                // Skipped rows never reach the cache, so when the latest row has a null value, an
                // older row from an accepted source becomes the one kept.
                if (instrumentFreeIndicatorMoStream.getValue() == null
                        || (!currentSourceId.equals(getIndicatorSourceId(currentIndicatorTypeId))
                                && !currentSourceId.equals(viewInstrumentGroup.getDynamicDefaultSourceId())
                                && !currentSourceId.equals(portfolioSourceId))) {
                    continue;
                }
                ManagedObject instrIndicMo = getCurrentMo(instrumentFreeIndicatorMoStream);
                Date currentDate = instrumentFreeIndicatorMoStream.getDate();
                IndicatorContainer existingContainer = getOrNull(currentIndicatorTypeId);
                // Example: instrument 7 has two rows dated D, the first from the dynamic default
                // source and the next from the indicator's own source. The first is kept, and the
                // second matches here and replaces it. A same-date portfolio row arriving after
                // the own-source row is dropped by add.
                if (existingContainer != null && existingContainer.get(currentInstrId) != null
                        && DateUtils.equals(currentDate,
                                existingContainer.get(currentInstrId).get(InstrFreeIndicatorsType.BEGIN_DATE))
                        && currentSourceId.equals(getIndicatorSourceId(currentIndicatorTypeId))) {
                    // the indicator's own source replaces a value already kept for the same date
                    getOrCreate(currentIndicatorTypeId).remove(currentInstrId);
                }
                getOrCreate(currentIndicatorTypeId).add(currentInstrId, instrIndicMo);
            } // End while
        } finally {
            // Closing in finally releases the query stream even when reading a row throws.
            instrumentFreeIndicatorMoStream.close();
        }
    }

    private ManagedObject getCurrentMo(InstrumentFreeIndicatorMoStream instrumentFreeIndicatorMoStream) {
        // We use a prebuilt MO, to avoid instantiating a new one
        return moOptimizedBuilder.set(InstrFreeIndicatorsType.DATA_PROVIDER_ID, instrumentFreeIndicatorMoStream.getSourceId())
                .set(InstrFreeIndicatorsType.INSTR_ID, instrumentFreeIndicatorMoStream.getInstrId())
                .set(InstrFreeIndicatorsType.BEGIN_DATE, instrumentFreeIndicatorMoStream.getDate())
                .set(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, instrumentFreeIndicatorMoStream.getIndicatorTypeId())
                .set(InstrFreeIndicatorsType.VALUE, instrumentFreeIndicatorMoStream.getValue()).getMo();
    }

    /**
     * Utility class to read values from instr free indicators type table. <br/>
     * Usage: <br/>
     * while (stream.next()) { Integer instrFreeIndicInstrId = getInstrId(); }
     */
    private static class InstrumentFreeIndicatorMoStream implements MoStream {
        /**
         * Underlying result stream; the accessor holders below are filled through retrieve, so
         * their values follow the current row on each next().
         */
        private final MoStream moStream;

        private final GenericAccessorHolder<Integer> instrAccessor;

        private final GenericAccessorHolder<Date> dateAccessor;

        private final GenericAccessorHolder<Double> valueAccessor = new GenericAccessorHolder<>();

        private final GenericAccessorHolder<Integer> tIndicatorTypeIdAccessor = new GenericAccessorHolder<>();

        private final GenericAccessorHolder<Integer> sourceIdAccessor;

        InstrumentFreeIndicatorMoStream(Constraint constraint, Db db) {
            instrAccessor = new GenericAccessorHolder<>();
            dateAccessor = new GenericAccessorHolder<>();
            sourceIdAccessor = new GenericAccessorHolder<>();
            // Ordering by instrument and then by descending begin date is what lets
            // IndicatorContainer.add keep the latest row for each instrument.
            QueryBuilder builder = db.getQueryBuilder(InstrFreeIndicatorsType.INSTANCE, constraint)
                    .retrieve(InstrFreeIndicatorsType.INSTR_ID, instrAccessor)
                    .retrieve(InstrFreeIndicatorsType.BEGIN_DATE, dateAccessor)
                    .retrieve(InstrFreeIndicatorsType.VALUE, valueAccessor)
                    .retrieve(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, tIndicatorTypeIdAccessor)
                    .retrieve(InstrFreeIndicatorsType.DATA_PROVIDER_ID, sourceIdAccessor)
                    .orderBy(InstrFreeIndicatorsType.INSTR_ID).orderByDesc(InstrFreeIndicatorsType.BEGIN_DATE);

            moStream = builder.getQuery().executeAsStream();
        }

        /**
         * @return each time the stream is moved, it loads the new current values
         */
        @Override
        public boolean next() {
            return moStream.next();
        }

        @Override
        public void close() {
            if (moStream != null) {
                moStream.close();
            }
        }

        /**
         * These getters read the current row, so they are meaningful only after next() has
         * returned true.
         */
        private Double getValue() {
            return valueAccessor.getAccessor().get();
        }

        private Integer getInstrId() {
            return instrAccessor.getAccessor().get();
        }

        private Date getDate() {
            return dateAccessor.getAccessor().get();
        }

        public Integer getIndicatorTypeId() {
            return tIndicatorTypeIdAccessor.getAccessor().get();
        }

        public Integer getSourceId() {
            return sourceIdAccessor.getAccessor().get();
        }

    }

}
