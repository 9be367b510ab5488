/*
 * Looks up a free indicator value for an instrument, indicator type and date, trying data
 * providers in priority order and honouring a maximum lag. The constructor prepares two reusable
 * queries whose instrument and indicator-type parameters are set on each call. One reads rows
 * inside the period widened back by maxLag; the other reads the latest rows dated before the
 * period. getFreeInstrumentIndicators loads and caches rows per instrument when first needed, then
 * findFreeInstrIndicator picks the row. The queries stay open until close is called, and clear
 * empties the cache without closing them.
 */
package com.brabetor.functionaltools.instrument;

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
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.util.Date;
import java.util.List;

public class InstrumentFreeIndicatorManager implements AutoCloseable {
    /**
     * Both queries read these shared parameters, so each query runs with whatever values were set
     * last.
     */
    private final ValueOperand instrIdOperand = new ValueOperand(InstrFreeIndicatorsType.INSTR_ID);
    private final ValueOperand indicatorTypeIdOperand = new ValueOperand(InstrFreeIndicatorsType.INDICATOR_TYPE_ID);
    private final Query query;
    /**
     * Rows of every indicator type for an instrument share one key, so callers filter by type
     * after reading.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> freeInstrIndicatorsByInstrId = new MultiValuesHashMap<>();
    private final Query latestValueQuery;
    /**
     * Decides the provider list in getFreeInstrumentIndicators, so it must be replaced through
     * setDataProviderManager before lookups for the change to apply.
     */
    private DataProviderManager dataProviderManager = DataProviderManager.DEFAULT;
    private final Date elementaryPeriodEndDate;

    public InstrumentFreeIndicatorManager(Date elementaryBeginDate, Date elementaryPeriodEndDate, Integer maxLag, Db db) {
        this.elementaryPeriodEndDate = elementaryPeriodEndDate;
        // On recherche les valeurs comprises entre la dateDebutPeriode - maxLag et la dateFinPeriode
        Constraint dateConstraint = getDateConstraint(elementaryBeginDate, elementaryPeriodEndDate, maxLag);
        QueryBuilder queryBuilder = db.getQueryBuilder(InstrFreeIndicatorsType.INSTANCE, Constraints.and(dateConstraint, Constraints.equal(instrIdOperand), Constraints.equal(indicatorTypeIdOperand), Constraints.isNotNull(InstrFreeIndicatorsType.VALUE)));

        this.query = queryBuilder.selectAll().getNotAutoClosedQuery();
        // The subquery finds the latest BEGIN_DATE strictly before the period start for the
        // current instrument and type, so latestValueQuery returns every row on that date from any
        // provider.
        SubQuery subQuery = db.getAggregateBuilder(InstrFreeIndicatorsType.INSTANCE,
                Constraints.and(Constraints.lesserThan(InstrFreeIndicatorsType.BEGIN_DATE, elementaryBeginDate), Constraints.equal(instrIdOperand), Constraints.equal(indicatorTypeIdOperand), Constraints.isNotNull(InstrFreeIndicatorsType.VALUE))).getMaxSubQuery(InstrFreeIndicatorsType.BEGIN_DATE);
        QueryBuilder lastValueQueryBuilder = db.getQueryBuilder(InstrFreeIndicatorsType.INSTANCE,
                Constraints.and(Constraints.in(InstrFreeIndicatorsType.BEGIN_DATE, subQuery), Constraints.equal(instrIdOperand), Constraints.equal(indicatorTypeIdOperand), Constraints.isNotNull(InstrFreeIndicatorsType.VALUE)));
        lastValueQueryBuilder.selectAll();
        this.latestValueQuery = lastValueQueryBuilder.getNotAutoClosedQuery();
    }

    public void setDataProviderManager(DataProviderManager dataProviderManager) {
        this.dataProviderManager = dataProviderManager;
    }

    public boolean isDefaultDataProviderManager() {
        return dataProviderManager.isDefault();
    }

    public ManagedObject getFreeInstrumentIndicators(Integer instrId, Integer dataProviderId, Integer indicatorTypeId, Date date, Integer lag, InstrumentGroupParameters instrumentGroupParameters) {
        // Provider ids come back in the order they are tried; findFreeInstrIndicator stops at the
        // first provider that yields a row.
        List<Integer> dataProviderIds = IndicatorUtils.getDataProviderIds(instrId, dataProviderId, date, dataProviderManager, elementaryPeriodEndDate, instrumentGroupParameters);
        List<ManagedObject> indicatorMos = MoUtils.filter(freeInstrIndicatorsByInstrId.get(instrId), new MoFieldFilter(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, indicatorTypeId));
        // An empty list means not yet loaded. An instrument with no rows of that indicator type is
        // queried again on every call.
        if (indicatorMos.isEmpty()) {
            // Both operands must be set before query runs and before addLatestMos, which runs
            // latestValueQuery with the same values.
            instrIdOperand.setValue(instrId);
            indicatorTypeIdOperand.setValue(indicatorTypeId);
            indicatorMos = query.executeAsMoList();
            addLatestMos(dataProviderIds, indicatorMos);
            // Sorting after the latest rows are added matters. findFreeInstrIndicator walks rows
            // by ascending BEGIN_DATE and stops at the first one after the date, so pre-period
            // rows must come first.
            indicatorMos.sort(new MoFieldComparator(InstrFreeIndicatorsType.BEGIN_DATE));
            freeInstrIndicatorsByInstrId.addAll(instrId, indicatorMos);
        }
        return findFreeInstrIndicator(indicatorMos, dataProviderIds, date, lag);
    }

    public void clear() {
        freeInstrIndicatorsByInstrId.clear();
    }

    private void addLatestMos(List<Integer> dataProviderIds, List<ManagedObject> indicatorMos) {
        // Latest pre-period rows are kept only for providers in the list, grouped in list order.
        List<ManagedObject> latestMos = latestValueQuery.executeAsMoList();
        MoList filteredLatestMos = new MoList();
        for (Integer providerId : dataProviderIds) {
            filteredLatestMos.addAll(MoUtils.filter(latestMos, new MoFieldFilter(InstrFreeIndicatorsType.DATA_PROVIDER_ID, providerId)));
        }
        indicatorMos.addAll(filteredLatestMos);
    }

    /**
     * For each provider, keeps the last row dated on or before date. It returns that row at the
     * first later row, or at the end of that provider's rows, if the gap to date is within maxLag;
     * a null maxLag means no limit. Example: date day 10, rows on days 1, 8 and 12, maxLag 5: day
     * 8 is kept, then at day 12 the gap is 2, so day 8 is returned. With maxLag 1 the search moves
     * on to the next provider.
     */
    private ManagedObject findFreeInstrIndicator(List<ManagedObject> indicatorMos, List<Integer> dataProviderIds, Date date, Integer maxLag) {
        Date currentDate = null;
        ManagedObject currentMo = null;
        for (Integer dataProviderId : dataProviderIds) {
            List<ManagedObject> filteredIndicatorMos = MoUtils.filter(indicatorMos, new MoFieldFilter(InstrFreeIndicatorsType.DATA_PROVIDER_ID, dataProviderId));
            if (!filteredIndicatorMos.isEmpty()) {
                for (ManagedObject indicatorMo : filteredIndicatorMos) {
                    Date indicatorDate = indicatorMo.get(InstrFreeIndicatorsType.BEGIN_DATE);
                    if (DateUtils.isBeforeOrEquals(indicatorDate, date) && indicatorMo.get(InstrFreeIndicatorsType.VALUE) != null) {
                        currentDate = indicatorDate;
                        currentMo = indicatorMo;
                    } else if (currentDate != null) {
                        if (maxLag == null) {
                            return currentMo;
                        } else {
                            int days = DateUtils.daysBetween(currentDate, date);
                            if (days <= maxLag) {
                                return currentMo;
                            }
                        }
                    }
                }
                if (currentDate != null) {
                    if (maxLag == null) {
                        return currentMo;
                    } else {
                        int days = DateUtils.daysBetween(currentDate, date);
                        if (days <= maxLag) {
                            return currentMo;
                        }
                    }
                }
            }
        }
        // Null when no provider has a row on or before date within the lag.
        return null;
    }


    private Constraint getDateConstraint(final Date beginDate, final Date endDate, Integer maxLag) {
        // Without a lag, the window is the period itself, with both bounds exclusive. With a lag,
        // the lower bound moves back maxLag days; for example, a period from day 10 with maxLag 5
        // reads rows after day 5.
        if (maxLag == null || maxLag == 0) {
            return Constraints.and(Constraints.greaterThan(InstrFreeIndicatorsType.BEGIN_DATE, beginDate), Constraints.lesserThan(InstrFreeIndicatorsType.BEGIN_DATE, endDate));
        }
        Date oldDate = DateUtils.removeDaysFromDate(beginDate, maxLag);
        return Constraints.and(Constraints.greaterThan(InstrFreeIndicatorsType.BEGIN_DATE, oldDate), Constraints.lesserThan(InstrFreeIndicatorsType.BEGIN_DATE, endDate));
    }

    @Override
    public void close() {
        // Each close is wrapped, so a failure closing the first query still lets the second one be
        // closed.
        safeClose(query);
        safeClose(latestValueQuery);
    }

    private void safeClose(Query query) {
        try {
            query.close();
        } catch (Exception e) {
        }
    }
}
