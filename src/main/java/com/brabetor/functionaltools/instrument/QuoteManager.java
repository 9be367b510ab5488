/*
 * Loads quote rows for one instrument at a time over a date window and keeps them per instrument,
 * so repeated lookups for that instrument do not hit the database again. For a requested date it
 * returns the latest quote on or before that date, trying the data providers from IndicatorUtils
 * in order. If nothing is found and no lag limit applies, it queries for the last value dated
 * before the window. All the prepared queries read two shared operands, the instrument id and the
 * provider id, which must be set before a query runs. close releases the main query and every
 * per-field query.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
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
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteManager implements AutoCloseable {

    /**
     * Bound into the main query and every per-field latest-value query, so setting it once changes
     * which instrument all of them read.
     */
    private final ValueOperand instrIdOperand = new ValueOperand(QuoteType.INSTR_ID);
    /**
     * Starts at -1 and is set per provider in findQuote before any latest-value query can run.
     */
    private final ValueOperand dataProviderIdOperand = new ValueOperand(-1, QuoteType.DATA_PROVIDER_ID);

    /**
     * Rows for one instrument within the window, ordered by price date; findQuote's early stop
     * relies on this ordering.
     */
    private final Query query;
    /**
     * An empty list means the instrument is not loaded yet. Rows from the latest-value fallback
     * may be appended to lists passed to findQuote.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> quoteMosByInstrId = new MultiValuesHashMap<>();
    /**
     * Per field, a query for the row at the newest price date before the window, for the current
     * instrument and provider, where that field is not null.
     */
    private final Map<Field, Query> latestValueQueryByField = new HashMap<>();

    private final Date elementaryEndDate;

    private DataProviderManager dataProviderManager = DataProviderManager.DEFAULT;

    public QuoteManager(Date elementaryBeginDate, Date elementaryEndDate, Db db, List<DoubleField> fields, Integer maxLag) {
        this.elementaryEndDate = elementaryEndDate;
        Constraint dateConstraint = getDateConstraint(elementaryBeginDate, elementaryEndDate, maxLag);
        QueryBuilder tmp = db.getQueryBuilder(QuoteType.INSTANCE, Constraints.and(
                dateConstraint, Constraints.equal(instrIdOperand)));
        for (Field f : fields) {
            tmp.select(f);
        }

        // Ordering by price date lets findQuote stop at the first quote after the requested date.
        tmp.orderBy(QuoteType.PRICE_DATE);
        query = tmp.getNotAutoClosedQuery();

        for (Field f : fields) {
            // Skips a field listed twice, so only one query per field is created and later closed.
            if (latestValueQueryByField.containsKey(f)) {
                continue;
            } else {
                // The max price date is taken only over rows where this field is not null, so the
                // fallback never lands on a date where the field is empty.
                SubQuery subQuery = db.getAggregateBuilder(QuoteType.INSTANCE, Constraints.and(
                        Constraints.lesserThan(QuoteType.PRICE_DATE, elementaryBeginDate),
                        Constraints.equal(instrIdOperand),
                        Constraints.equal(dataProviderIdOperand),
                        Constraints.isNotNull(f)))
                        .getMaxSubQuery(QuoteType.PRICE_DATE);

                // The outer query re-applies the instrument and provider constraints, because the
                // subquery only yields a date.
                QueryBuilder dbQueryBuilder = db.getQueryBuilder(QuoteType.INSTANCE, Constraints.and(
                        Constraints.in(QuoteType.PRICE_DATE, subQuery),
                        Constraints.equal(instrIdOperand),
                        Constraints.equal(dataProviderIdOperand)));

                dbQueryBuilder.select(f);
                latestValueQueryByField.put(f, dbQueryBuilder.getNotAutoClosedQuery());
            }
        }
    }

    public void setDataProviderManager(DataProviderManager dataProviderManager) {
        this.dataProviderManager = dataProviderManager;
    }

    public boolean isDefaultDataProviderManager() {
        return dataProviderManager.isDefault();
    }

    public ManagedObject getQuote(Integer instrId, Integer dataProviderId, Date date, Integer maxLag, Field fieldToUse,
            InstrumentGroupParameters instrumentGroupParameters) {
        List<Integer> dataProviderIds =
                IndicatorUtils.getDataProviderIds(instrId, dataProviderId, date, dataProviderManager, elementaryEndDate,
                        instrumentGroupParameters);

        List<ManagedObject> quoteMos = quoteMosByInstrId.get(instrId);
        // Set even when the rows are cached, because the latest-value queries run later in
        // findQuote and need the same instrument.
        instrIdOperand.setValue(instrId);
        // An instrument with no rows in the window leaves the list empty, so it is queried again
        // on every call.
        if (quoteMos.isEmpty()) {
            quoteMos = query.executeAsMoList();
            quoteMosByInstrId.addAll(instrId, quoteMos);
        }

        return findQuote(quoteMos, date, dataProviderIds, maxLag, fieldToUse);
    }

    private ManagedObject findQuote(List<ManagedObject> quoteMos, Date date, List<Integer> dataProviderIds,
            Integer maxLag, Field fieldToUse) {
        // Providers are tried in the order returned, and the first one that yields a quote wins.
        for (Integer dataProviderId : dataProviderIds) {
            MoList filteredIndicatorMos =
                    MoUtils.filter(quoteMos, new MoFieldFilter(QuoteType.DATA_PROVIDER_ID, dataProviderId));

            // Must be set before the inner findQuote, whose fallback query filters on this
            // provider.
            dataProviderIdOperand.setValue(dataProviderId);
            ManagedObject quoteMo = findQuote(filteredIndicatorMos, date, maxLag, fieldToUse);
            if (quoteMo != null) {
                return quoteMo;
            }
        }

        return null;
    }

    /**
     * Keeps the last quote on or before the date, because the list is ordered by date. Example:
     * quotes on days 1, 3 and 5, date 4, maxLag 2. Day 3 becomes the candidate, day 5 stops the
     * scan, and the gap from day 3 to day 4 is 1, which is within 2, so day 3 is returned.
     */
    private ManagedObject findQuote(List<ManagedObject> quoteMos, Date date, Integer maxLag, Field fieldToUse) {

        Date currentDate = null;
        ManagedObject currentMo = null;
        for (ManagedObject quoteMo : quoteMos) {

            Date quoteDate = quoteMo.get(QuoteType.PRICE_DATE);
            // A null fieldToUse accepts any quote. Otherwise a quote whose field is null is
            // skipped and the previous candidate stays.
            if (DateUtils.isBeforeOrEquals(quoteDate, date) && (fieldToUse == null || quoteMo.get(fieldToUse) != null)) {
                currentDate = quoteDate;
                currentMo = quoteMo;
            } else if (!DateUtils.isBeforeOrEquals(quoteDate, date)) {
                // The first quote that is later ends the scan once a candidate exists.
                // Later quotes would only be newer, so they cannot improve the result.
                if (currentDate != null) {
                    if (maxLag == null) {
                        return currentMo;
                    } else {
                        // If the gap exceeds maxLag the scan goes on, but every later row is also
                        // after the date, so the candidate cannot change.
                        int days = DateUtils.daysBetween(currentDate, date);
                        if (days <= maxLag) {
                            return currentMo;
                        }
                    }
                }
            }
        }

        // Reached when every row is on or before the date, or when the candidate was too old.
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

        // The fallback to the last value before the window runs only when there is no lag limit.
        // With no limit, any candidate would already have been returned, so this path means no
        // candidate was found.
        if (maxLag != null) {
            return null;
        } else {
            // No query exists for a null field or for a field not passed to the constructor, so
            // those cases return null.
            Query latestValueQuery = latestValueQueryByField.get(fieldToUse);
            if (latestValueQuery == null) {
                return null;
            } else {
                List<ManagedObject> latestValueMos = latestValueQuery.executeAsMoList();
                if (latestValueMos.isEmpty()) {
                    return null;
                } else {
                    ManagedObject latestValueMo = latestValueMos.get(0);
                    // Appended to the list passed in, so a later scan of that same list sees this
                    // row.
                    quoteMos.add(latestValueMo);
                    return latestValueMo;
                }
            }
        }
    }

    /**
     * Both bounds are exclusive. A lag widens the start: with begin on day 10 and maxLag 3, rows
     * after day 7 are loaded, so early dates can use quotes from before the window. A maxLag of 0
     * is treated like null.
     */
    private Constraint getDateConstraint(Date beginDate, Date endDate, Integer maxLag) {
        if (maxLag == null || maxLag == 0) {
            return Constraints.and(Constraints.greaterThan(QuoteType.PRICE_DATE, beginDate),
                    Constraints.lesserThan(QuoteType.PRICE_DATE, endDate));
        } else {
            return Constraints.and(Constraints.greaterThan(QuoteType.PRICE_DATE,
                    DateUtils.removeDaysFromDate(beginDate, maxLag)),
                    Constraints.lesserThan(QuoteType.PRICE_DATE, endDate));
        }
    }

    @Override
    public void close() {
        // Each close is wrapped separately, so one failing query does not keep the others open.
        safeClose(query);
        for (Query latestQuery : latestValueQueryByField.values()) {
            safeClose(latestQuery);
        }
    }

    private void safeClose(Query query) {
        try {
            query.close();
        } catch (Exception e) {
            // nothing
        }
    }
}
