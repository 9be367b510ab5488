/*
 * Reads instrument indicator rows for each instrument within a date window widened by maxLag,
 * caches them by instrument sorted by calculation date, and picks the latest row on or before a
 * target date whose lag fits. Data providers are tried in the order IndicatorUtils returns. When
 * no row fits and lag is null, a per-field fallback query fetches the row at the latest
 * calculation date before the window start for the current instrument and provider. All queries
 * share the instrument and provider operands, which each lookup sets before any query runs;
 * close() releases them.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.DataProviderManager;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrumentIndicatorManager implements AutoCloseable {

    /**
     * Shared by the main query and every fallback query; setting it selects the instrument for
     * whichever of them runs next.
     */
    private final ValueOperand instrIdOperand = new ValueOperand(InstrumentIndicatorsType.INSTR_ID);

    /**
     * Set for each provider inside the provider loop, and read only by the fallback queries.
     */
    private final ValueOperand dataProviderIdOperand = new ValueOperand(-1, InstrumentIndicatorsType.DATA_PROVIDER_ID);

    private final Query query;

    /**
     * Rows loaded for each instrument across all providers, sorted ascending by calculation date.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> indicatorsByInstrId = new MultiValuesHashMap<>();

    /**
     * One fallback query per field given to the constructor; a lookup with any other field gets no
     * fallback.
     */
    private final Map<Field, Query> latestValueQueryByField = new HashMap<>();

    private final Date elementaryEndDate;

    private final Integer dataProviderId;

    private DataProviderManager dataProviderManager = DataProviderManager.DEFAULT;

    public InstrumentIndicatorManager(Date elementaryBeginDate, Date elementaryEndDate, Integer dataProviderId,
            List<DoubleField> fields, Integer maxLag, Db db) {
        this.elementaryEndDate = elementaryEndDate;
        this.dataProviderId = dataProviderId;
        Constraint dateConstraint = getDateConstraint(elementaryBeginDate, elementaryEndDate, maxLag);
        QueryBuilder queryBuilder = db.getQueryBuilder(InstrumentIndicatorsType.INSTANCE,
                Constraints.and(dateConstraint, Constraints.equal(instrIdOperand)));
        for (Field field : fields) {
            queryBuilder.select(field);
        }
        query = queryBuilder.getNotAutoClosedQuery();
        for (Field field : fields) {
            // The subquery finds the greatest calculation date before the window start at which
            // this field is non-null for the current instrument and provider; the outer query
            // returns rows at that date.
            SubQuery subQuery = db
                    .getAggregateBuilder(InstrumentIndicatorsType.INSTANCE,
                            Constraints.and(Constraints.lesserThan(InstrumentIndicatorsType.CALCUL_DATE, elementaryBeginDate),
                                    Constraints.equal(instrIdOperand), Constraints.equal(dataProviderIdOperand),
                                    Constraints.isNotNull(field)))
                    .getMaxSubQuery(InstrumentIndicatorsType.CALCUL_DATE);
            QueryBuilder latestValueQueryBuilder = db.getQueryBuilder(InstrumentIndicatorsType.INSTANCE,
                    Constraints.and(Constraints.in(InstrumentIndicatorsType.CALCUL_DATE, subQuery),
                            Constraints.equal(instrIdOperand), Constraints.equal(dataProviderIdOperand)));
            latestValueQueryBuilder.select(field);
            latestValueQueryByField.put(field, latestValueQueryBuilder.getNotAutoClosedQuery());
        }
    }

    public ManagedObject getInstrumentIndicators(Integer instrId, Integer fatherInstrId, Date date, Integer lag) {
        return getInstrumentIndicators(instrId, fatherInstrId, this.dataProviderId, date, lag, null,
                InstrumentGroupParameters.NULL);
    }

    public ManagedObject getInstrumentIndicators(Integer instrId, Date date, Integer lag) {
        return getInstrumentIndicators(instrId, null, this.dataProviderId, date, lag, null, InstrumentGroupParameters.NULL);
    }

    public ManagedObject getInstrumentIndicators(Integer instrId, Integer fatherInstrId, Integer dataProviderId, Date date,
            Integer lag, Field fieldToUse, InstrumentGroupParameters instrumentGroupParameters) {
        // Providers are chosen from the father instrument when one is given, while rows are still
        // read for instrId itself.
        Integer instrOrFatherInstrId = fatherInstrId != null ? fatherInstrId : instrId;
        List<Integer> dataProviderIds = IndicatorUtils.getDataProviderIds(instrOrFatherInstrId, dataProviderId, date,
                dataProviderManager, elementaryEndDate, instrumentGroupParameters);
        // Set before the cache check so that a fallback query run from findIndicator filters on
        // this instrument even on a cache hit.
        instrIdOperand.setValue(instrId);
        if (indicatorsByInstrId.containsKey(instrId)) {
            return findIndicator(indicatorsByInstrId.get(instrId), date, dataProviderIds, lag, fieldToUse);
        }
        // On the first request for an instrument, rows for every provider in the window are loaded
        // once and sorted, because findIndicator relies on ascending dates.
        List<ManagedObject> indicatorMos = query.executeAsMoList();
        indicatorMos.sort(new MoFieldComparator(InstrumentIndicatorsType.CALCUL_DATE));
        indicatorsByInstrId.addAll(instrId, indicatorMos);
        return findIndicator(indicatorMos, date, dataProviderIds, lag, fieldToUse);
    }

    public void setDataProviderManager(DataProviderManager dataProviderManager) {
        this.dataProviderManager = dataProviderManager;
    }

    public String getDataProviderNames(Integer instrId, Integer fatherInstrId, Date date) {
        return dataProviderManager.getDataProviderNames(instrId, fatherInstrId, date, true);
    }

    public boolean isDefaultDataProviderManager() {
        return dataProviderManager.isDefault();
    }

    private ManagedObject findIndicator(List<ManagedObject> indicatorMos, Date date, List<Integer> dataProviderIds, Integer lag,
            Field fieldToUse) {
        // Providers are tried in list order and the first that yields a row wins; an empty list
        // gives null.
        for (Integer providerId : dataProviderIds) {
            MoList filteredIndicatorMos = MoUtils.filter(indicatorMos,
                    new MoFieldFilter(InstrumentIndicatorsType.DATA_PROVIDER_ID, providerId));
            // Set before the inner search so that its fallback query, if reached, targets this
            // provider.
            dataProviderIdOperand.setValue(providerId);
            ManagedObject indicatorMo = findIndicator(filteredIndicatorMos, date, lag, fieldToUse);
            if (indicatorMo != null) {
                return indicatorMo;
            }
        }
        return null;
    }

    private ManagedObject findIndicator(List<ManagedObject> indicatorMos, Date date, Integer lag, Field fieldToUse) {
        Date currentDate = null;
        ManagedObject currentMo = null;
        // Walks rows in ascending date order, keeping the last row dated on or before the target
        // date that has fieldToUse set. At the first row dated after the target date, the kept row is
        // returned if its lag fits. Example: rows on day 1 and day 5, target day 4, lag 2: day 1
        // is kept, day 5 fails, and 3 days exceeds 2, so the walk goes on.
        for (ManagedObject indicatorMo : indicatorMos) {
            Date indicatorDate = indicatorMo.get(InstrumentIndicatorsType.CALCUL_DATE);
            if (DateUtils.isBeforeOrEquals(indicatorDate, date)
                    && (fieldToUse == null || indicatorMo.get(fieldToUse) != null)) {
                currentDate = indicatorDate;
                currentMo = indicatorMo;
            } else if (!DateUtils.isBeforeOrEquals(indicatorDate, date)) {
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
        // When all rows fall on or before the target date, the loop ends without returning and the
        // kept row gets the same lag check here. Continuing the example above, days is still 3, so
        // lag 2 gives null.
        if (currentDate != null) {
            if (lag == null) {
                return currentMo;
            }
            int days = DateUtils.daysBetween(currentDate, date);
            if (days <= lag) {
                return currentMo;
            }
        }
        // The fallback query runs only when lag is null, that is when no age limit applies.
        if (lag != null) {
            return null;
        }
        // A null fieldToUse, or a field not given to the constructor, finds no query, so the
        // result is null.
        Query latestValueQuery = latestValueQueryByField.get(fieldToUse);
        if (latestValueQuery == null) {
            return null;
        }
        List<ManagedObject> latestValueMos = latestValueQuery.executeAsMoList();
        if (latestValueMos.isEmpty()) {
            return null;
        }
        ManagedObject latestValueMo = latestValueMos.get(0);
        // The fetched row is appended to the list passed in, after its sorted rows.
        indicatorMos.add(latestValueMo);
        return latestValueMo;
    }

    private Constraint getDateConstraint(Date beginDate, Date endDate, Integer maxLag) {
        // With no lag, the window is just the elementary period. Otherwise its start moves back
        // maxLag days so that rows within the lag before it are loaded. Example: begin day 10 and
        // maxLag 3 give a lower bound of day 7.
        if (maxLag == null || maxLag == 0) {
            return Constraints.and(Constraints.greaterThan(InstrumentIndicatorsType.CALCUL_DATE, beginDate),
                    Constraints.lesserThan(InstrumentIndicatorsType.CALCUL_DATE, endDate));
        }
        return Constraints.and(
                Constraints.greaterThan(InstrumentIndicatorsType.CALCUL_DATE, DateUtils.removeDaysFromDate(beginDate, maxLag)),
                Constraints.lesserThan(InstrumentIndicatorsType.CALCUL_DATE, endDate));
    }

    @Override
    public void close() {
        // Each query is closed on its own with exceptions swallowed, so one failure does not leave
        // the rest open.
        safeClose(query);
        for (Query latestQuery : latestValueQueryByField.values()) {
            safeClose(latestQuery);
        }
    }

    private void safeClose(Query queryToClose) {
        try {
            queryToClose.close();
        } catch (Exception ignored) {
        }
    }

}
