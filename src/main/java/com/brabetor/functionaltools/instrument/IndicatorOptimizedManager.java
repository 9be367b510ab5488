/*
 * Loads and caches indicator rows (key rates, quotes or instrument indicators) for a set of
 * instruments, then picks, for each instrument and field, the row from the preferred data source.
 * A static factory chooses the row type's value fields, lag limit and instrument, provider and
 * date fields, and the constructor loads at once through load(). The overridden
 * keepMatchingIndicators streams rows through IndicatorsMoStream, ordered by instrument and then
 * newest date, and keeps only the rows needed to give each field a value per source. get() then
 * searches that cache by source priority. When the cache has nothing and the lag allows, it
 * queries the database once per instrument and field and remembers misses in
 * alreadySearchedWithoutSuccess.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.util.TIndicatorTypeLoader;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.source.rules.InstrumentGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class IndicatorOptimizedManager extends AbstractIndicatorOptimizedManager {

    private final Set<Integer> instrIds;
    private final ConstraintCollector constraintCollector;
    private final List<DoubleField> fields;
    /**
     * Kept indicator rows per instrument id, filled both by the streaming pass and by database
     * fallbacks; both paths go through foundOneIndicator, so an instrument's list never holds two
     * equal rows.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> valuesByInstrId = new MultiValuesHashMap<Integer, ManagedObject>();
    /**
     * Instrument and field pairs whose database fallback found no row, or only one outside the
     * allowed lag, so the query is not repeated; the key holds no lag.
     */
    private final Set<KeyPair<Integer, Field>> alreadySearchedWithoutSuccess = new HashSet<KeyPair<Integer, Field>>();
    private final LinkField fieldInstrId;
    private final Db db;
    private final TIndicatorTypeLoader indicatorLoader;

    /**
     * The three factories differ only in the lag limit, the value fields and the instrument,
     * provider and date fields they pass, which together choose the row type that is queried.
     */
    public static IndicatorOptimizedManager initForKeyRates(Set<Integer> instrIds, ConstraintCollector constraintCollector, Date date, Integer dataProviderId, TIndicatorTypeLoader indicatorLoader, Db db, InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIdsForKeyRates, Integer portfolioSourceId) {
        return new IndicatorOptimizedManager(instrIds, constraintCollector, date, dataProviderId, indicatorLoader.getMaxLagForKeyRateIndicator(), indicatorLoader.getKeyRateFields(), KeyRatesType.INSTR_ID, KeyRatesType.DATA_PROVIDER_ID, KeyRatesType.KEY_RATES_DATE, db, viewInstrumentGroup, neededSourceIdsForKeyRates, indicatorLoader, portfolioSourceId);
    }

    public static IndicatorOptimizedManager initForQuotes(Set<Integer> instrIds, ConstraintCollector constraintCollector, Date date, Integer dataProviderId, TIndicatorTypeLoader indicatorLoader, Db db, InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIdsForQuotes, Integer portfolioSourceId) {
        return new IndicatorOptimizedManager(instrIds, constraintCollector, date, dataProviderId, indicatorLoader.getMaxLagForQuoteIndicator(), indicatorLoader.getQuoteFields(), QuoteType.INSTR_ID, QuoteType.DATA_PROVIDER_ID, QuoteType.PRICE_DATE, db, viewInstrumentGroup, neededSourceIdsForQuotes, indicatorLoader, portfolioSourceId);
    }

    public static IndicatorOptimizedManager initForInstrumentIndicators(Set<Integer> instrIds, ConstraintCollector constraintCollector, Date date, Integer dataProviderId, TIndicatorTypeLoader indicatorLoader, Db db, InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIdsForIndicators, Integer portfolioSourceId) {
        return new IndicatorOptimizedManager(instrIds, constraintCollector, date, dataProviderId, indicatorLoader.getMaxLagForInstrumentIndicator(), indicatorLoader.getInstrumentIndicatorFields(), InstrumentIndicatorsType.INSTR_ID, InstrumentIndicatorsType.DATA_PROVIDER_ID, InstrumentIndicatorsType.CALCUL_DATE, db, viewInstrumentGroup, neededSourceIdsForIndicators, indicatorLoader, portfolioSourceId);
    }

    private IndicatorOptimizedManager(Set<Integer> instrIds, ConstraintCollector constraintCollector, Date date, Integer dataProviderId, Integer maxLag, List<DoubleField> fields, LinkField fieldInstrId, LinkField fieldDataProviderId, DateField fieldDate, Db db, InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIds, TIndicatorTypeLoader indicatorLoader, Integer portfolioSourceId) {
        super(fieldDataProviderId, dataProviderId, viewInstrumentGroup, neededSourceIds, date, maxLag, fieldDate, fieldInstrId, portfolioSourceId);
        this.instrIds = instrIds;
        this.constraintCollector = constraintCollector;
        this.fields = fields;
        this.fieldInstrId = fieldInstrId;
        this.indicatorLoader = indicatorLoader;
        this.db = db;
        // load() runs after every assignment, so anything it reaches already sees this class's
        // fields set.
        load();

    }

    /**
     * Returns the row holding field for instrId under source priority, or null; a null instrId
     * gives null without touching the cache.
     */
    public ManagedObject get(DoubleField field, Integer instrId, Integer lag) {
        if (instrId == null) {
            return null;
        }
        List<ManagedObject> mos = valuesByInstrId.get(instrId);
        return searchMatchingMo(field, instrId, lag, mos);
    }

    /**
     * Source priority is the indicator type's own source first, then the view's dynamic default
     * source, then the portfolio source; the database is only a fallback when none of these has
     * the field.
     */
    private ManagedObject searchMatchingMo(DoubleField field, Integer instrId, Integer lag, List<ManagedObject> mos) {
        if (mos.isEmpty()) {
            // With nothing cached, the database is queried only when lag is null or beyond maxLag;
            // a lag within maxLag returns null.
            if (maxLagNullORLagGreaterThanMaxLag(lag)) {
                return getMoWhenMaxLagIsNull(field, instrId, lag);
            } else {
                return null;
            }
        }
        final Integer indicatorTypeId = indicatorLoader.getIndicatorTypeId(field);
        final Integer specificSourceId = getIndicatorSourceId(indicatorTypeId);
        final Integer defaultSourceId = viewInstrumentGroup.getDynamicDefaultSourceId();
        ManagedObject defaultMo = null;
        boolean isSet = false;

        for (ManagedObject mo : mos) {
            // Rows with no value for the requested field are ignored, whatever their source.
            if (mo.get(field) != null) {
                // A row from the indicator type's own source wins at once, before later rows are
                // looked at; getAcceptableMoForLag decides how the lag limits it.
                if (mo.get(fieldDataProviderId).equals(specificSourceId)) {
                    return getAcceptableMoForLag(lag, mo);
                } else {
                    // A default-source row replaces a portfolio-source fallback but not an earlier
                    // default-source row. With rows in the order portfolio then default, the
                    // result is the default row; in the order default then portfolio, the default
                    // row stays because defaultMo is no longer null.
                    if ((defaultMo == null || !Utils.equals(defaultMo.get(fieldDataProviderId), defaultSourceId)) && mo.get(fieldDataProviderId).equals(defaultSourceId)) {
                        if (lag != null) {
                            defaultMo = isNotAcceptable(lag, mo) ? defaultMo : mo;
                            // The flag is set even when the row is rejected for its lag,
                            // so a rejected fallback returns null without a database lookup.
                            isSet = true;
                        } else {
                            defaultMo = mo;
                            isSet = true;
                        }
                    } else {
                        // The portfolio source is used only while no fallback row is held yet.
                        if (defaultMo == null && mo.get(fieldDataProviderId).equals(portfolioSourceId)) {
                            if (lag != null) {
                                defaultMo = getDefaultMo(lag, mo);
                                isSet = true;
                            } else {
                                defaultMo = mo;
                                isSet = true;
                            }
                        }
                    }
                }
            }
        }
        // A false isSet means no row from the three sources had the field, so the database
        // fallback follows the same lag rule as an empty cache; when isSet is true, a null
        // defaultMo is returned as it is.
        if (!isSet) {
            if (maxLagNullORLagGreaterThanMaxLag(lag)) {
                return getMoWhenMaxLagIsNull(field, instrId, lag);
            }
            return null;
        }
        return defaultMo;
    }

    @Nullable
    private ManagedObject getDefaultMo(Integer lag, ManagedObject mo) {
        final ManagedObject defaultMo;
        if (isNotAcceptable(lag, mo)) {
            defaultMo = null;
        } else {
            defaultMo = mo;
        }
        return defaultMo;
    }

    /**
     * True when lag is null or greater than maxLag; with maxLag 5, for example, null and 6 pass
     * and 5 does not.
     */
    private boolean maxLagNullORLagGreaterThanMaxLag(Integer lag) {
        return lag == null || lag > maxLag;
    }

    /**
     * Queries the latest row with a non-null field for this instrument and indicator type. The row
     * is cached and returned when its lag is acceptable; otherwise the pair is recorded as a miss.
     */
    private ManagedObject getMoWhenMaxLagIsNull(DoubleField field, Integer instrId, Integer lag) {
        KeyPair<Integer, Field> keyPair = new KeyPair<Integer, Field>(instrId, field);
        // The miss key ignores lag, so once a pair is recorded, every later call for that
        // instrument and field returns null whatever lag it passes.
        if (alreadySearchedWithoutSuccess.contains(keyPair)) {
            return null;
        }
        List<ManagedObject> indicMos = getLatestIndicatorMos(instrId, indicatorLoader.getIndicatorTypeId(field), Constraints.isNotNull(field), Constraint.NULL_CONSTRAINT, fieldDataProviderId, db);

        if (!indicMos.isEmpty()) {
            // Only the first row returned is checked; when it is rejected, the next one is not
            // tried.
            final ManagedObject indicMo = indicMos.get(0);
            if (isNotAcceptable(lag, indicMo)) {
                alreadySearchedWithoutSuccess.add(keyPair);
                return null;
            }
            foundOneIndicator(instrId, indicMo);
            return indicMo;
        }
        alreadySearchedWithoutSuccess.add(keyPair);
        return null;
    }

    @Override
    protected void keepMatchingIndicators(final Constraint mainConstraint) {
        // Each constraint from the collector over the instrument field is joined with AND to the
        // main one and streamed on its own.
        iterateOverConstraints(additionalConstraint -> {
            final Constraint constraint = Constraints.and(mainConstraint, additionalConstraint);
            keepMatchingIndicators(new IndicatorsMoStream(constraint, fields));
        });
    }

    private void iterateOverConstraints(ConstraintCollector.ConstraintFunctor constraintFunctor) {
        constraintCollector.iterateOverConstraints(constraintFunctor, fieldInstrId);
    }

    /**
     * Walks the stream and keeps each row that fills a field still wanted from that row's source,
     * tracked per instrument in fieldToRetrieveBySource.
     */
    private void keepMatchingIndicators(IndicatorsMoStream indicatorsMoStream) {
        try {
            MultiValuesHashMap<Integer, DoubleField> fieldToRetrieveBySource = new MultiValuesHashMap<Integer, DoubleField>();
            addAllFieldToRetrieve(fieldToRetrieveBySource);

            Integer lastInstrId = null;

            while (indicatorsMoStream.next()) {
                final Integer currentInstrId = indicatorsMoStream.getInstrId();
                // Rows of instruments outside instrIds are skipped entirely.
                if (!instrIds.contains(currentInstrId)) {
                    continue;
                }
                // Rows arrive grouped by instrument, newest date first, so resetting the wanted
                // fields at each new instrument makes the kept rows the most recent ones.
                if (!Utils.equals(lastInstrId, currentInstrId)) {
                    lastInstrId = currentInstrId;
                    fieldToRetrieveBySource.clear();
                    addAllFieldToRetrieve(fieldToRetrieveBySource);
                }
                final ManagedObject indicMo = getCurrentMo(indicatorsMoStream);
                Integer currentSourceId = indicMo.get(fieldDataProviderId);
                // Say fields A and B are wanted from source 5. The newest row, holding only A, is
                // kept and leaves B wanted; the next row, holding A and B, is kept for B; older
                // source 5 rows are then skipped.
                for (DoubleField doubleField : fieldToRetrieveBySource.get(currentSourceId)) {
                    if (indicMo.get(doubleField) != null) {
                        foundOneIndicator(currentInstrId, indicMo);
                        removeFoundField(indicMo, fieldToRetrieveBySource);
                        break;
                    }
                }
            }
        } finally {
            // The stream is closed even when reading fails.
            indicatorsMoStream.close();
        }
    }

    /**
     * Each field is wanted from the dynamic default source, from its indicator type's own source
     * and from the portfolio source, the three sources searchMatchingMo ranks.
     */
    private void addAllFieldToRetrieve(MultiValuesHashMap<Integer, DoubleField> fieldToRetrieveBySource) {
        final Integer dynamicDefaultSourceId = viewInstrumentGroup.getDynamicDefaultSourceId();
        for (DoubleField doubleField : fields) {
            final Integer currentIndicatorTypeId = indicatorLoader.getIndicatorTypeId(doubleField);
            fieldToRetrieveBySource.add(dynamicDefaultSourceId, doubleField);
            fieldToRetrieveBySource.add(getIndicatorSourceId(currentIndicatorTypeId), doubleField);
            fieldToRetrieveBySource.add(portfolioSourceId, doubleField);
        }
    }

    /**
     * Adds the row unless the instrument's list already contains an equal one.
     */
    private void foundOneIndicator(Integer currentInstrId, ManagedObject indicMo) {
        List<ManagedObject> list = valuesByInstrId.get(currentInstrId);
        if (list.contains(indicMo)) {
            return;
        }
        valuesByInstrId.add(currentInstrId, indicMo);
    }

    private void removeFoundField(ManagedObject indicMo, MultiValuesHashMap<Integer, DoubleField> fieldToRetrieveBySource) {
        Integer sourceId = indicMo.get(fieldDataProviderId);
        // The source's list is copied because its entry is removed and then rewritten from this
        // copy.
        List<DoubleField> fieldToRetrieve = new ArrayList<DoubleField>(fieldToRetrieveBySource.get(sourceId));
        // Every field the row fills is removed, not only the one that matched.
        for (DoubleField field : fields) {
            if (indicMo.get(field) != null) {
                fieldToRetrieve.remove(field);
            }
        }
        fieldToRetrieveBySource.remove(sourceId);
        fieldToRetrieveBySource.addAll(sourceId, fieldToRetrieve);
    }

    private ManagedObject getCurrentMo(IndicatorsMoStream indicatorsMoStream) {
        // Copies the values the accessors give for the current stream row into a new object of the
        // indicator type, so the cached row holds its own copy of them.
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(indicObjectType);
        builder.set(fieldDataProviderId, indicatorsMoStream.getSourceId());
        builder.set(fieldInstrId, indicatorsMoStream.getInstrId());
        builder.set(fieldDate, indicatorsMoStream.getDate());
        for (DoubleField field : fields) {
            builder.set(field, indicatorsMoStream.getValue(field));
        }
        return builder.getMo();
    }

    /**
     * Wraps a query stream over indicator rows; each column of the current row is read through an
     * accessor holder registered while the query is built.
     */
    class IndicatorsMoStream implements MoStream {
        private final Map<DoubleField, GenericAccessorHolder<Double>> accessorsByField = new HashMap<DoubleField, GenericAccessorHolder<Double>>();
        private final MoStream moStream;
        final GenericAccessorHolder<Integer> instrAccessor;
        final GenericAccessorHolder<Integer> sourceAccessor;
        final GenericAccessorHolder<Date> dateAccessor;

        IndicatorsMoStream(Constraint constraint, List<DoubleField> fieldsToRetrieve) {
            QueryBuilder builder = db.getQueryBuilder(indicObjectType, constraint);
            for (DoubleField field : fieldsToRetrieve) {
                GenericAccessorHolder<Double> accessorHolder = new GenericAccessorHolder<Double>();
                builder.retrieve(field, accessorHolder);
                accessorsByField.put(field, accessorHolder);
            }
            instrAccessor = new GenericAccessorHolder<Integer>();
            sourceAccessor = new GenericAccessorHolder<Integer>();
            dateAccessor = new GenericAccessorHolder<Date>();
            // keepMatchingIndicators relies on this order, instrument and then descending date, to
            // keep only the newest rows.
            builder.retrieve(fieldInstrId, instrAccessor).retrieve(fieldDataProviderId, sourceAccessor).retrieve(fieldDate, dateAccessor).orderBy(fieldInstrId).orderByDesc(fieldDate);

            moStream = builder.getQuery().executeAsStream();
        }

        public boolean next() {
            return moStream.next();
        }

        public void close() {
            if (moStream != null) {
                moStream.close();
            }
        }

        private Double getValue(DoubleField field) {
            final GenericAccessorHolder<Double> doubleAccessor = accessorsByField.get(field);
            // A field not requested when the query was built has no accessor and reads as null.
            if (doubleAccessor == null) {
                return null;
            }
            return doubleAccessor.getAccessor().get();
        }

        private Integer getInstrId() {
            return instrAccessor.getAccessor().get();
        }

        private Date getDate() {
            return dateAccessor.getAccessor().get();
        }

        public Integer getSourceId() {
            return sourceAccessor.getAccessor().get();
        }
    }
}
