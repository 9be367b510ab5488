/*
 * Answers locking questions for portfolios. It reads each portfolio's locking date through
 * MoAccess, caches that date per id, and checks dates and stored attribution result rows against
 * it. The static getLockedPortfoliosStringified builds a count plus a readable list of the
 * portfolios whose locking date lies beyond a given effect date. The cache lives only in this
 * instance and is emptied only by clearCache, so callers must clear it after locking dates change
 * in storage.
 */
package com.brabetor.client.utils.datalocking;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortfolioDataLockingManager {

    private final MoAccess moAccess;
    /**
     * A null locking date is cached too, so a portfolio without a date is not queried again.
     */
    private final Map<Integer, Date> lockingDateByPortfolio = new HashMap<Integer, Date>();

    public PortfolioDataLockingManager(MoAccess moAccess) {

        this.moAccess = moAccess;
    }

    public static KeyPair<Integer, String> getLockedPortfoliosStringified(Date effectDate, MoList lockedPortfolioMos, boolean strictlyCompared) {

        // The latest locking date among the given portfolios is a quick pre-check: if the effect
        // date is past it, no portfolio can match and the filter is skipped.
        Date maxLockingDate = DateUtils.getMaxDate(lockedPortfolioMos.getUniqueValues(PortfolioType.LOCKING_DATE));

        if (maxLockingDate == null)
            return null;

        MoList portfolioMos = new MoList();

        // With strictlyCompared true, an effect date equal to the maximum still passes the
        // pre-check and GreaterThanFilter is applied. With false, equality fails the pre-check and
        // StrictlyGreaterThanFilter is used instead.
        if (strictlyCompared) {

            if (DateUtils.isBeforeOrEquals(effectDate, maxLockingDate))
                portfolioMos = lockedPortfolioMos.filter(new GreaterThanFilter(PortfolioType.LOCKING_DATE, effectDate));
        }
        else {

            if (DateUtils.isBefore(effectDate, maxLockingDate))
                portfolioMos = lockedPortfolioMos.filter(new StrictlyGreaterThanFilter(PortfolioType.LOCKING_DATE, effectDate));
        }

        // This is also reached when the pre-check fails, because portfolioMos then stays the new
        // empty list.
        if (portfolioMos.isEmpty())
            return null;

        StringBuilder stringifiedPortfolios = new StringBuilder();

        for (ManagedObject portfolioMo : portfolioMos) {

            // Each entry reads "name [id] (formatted locking date)" followed by three spaces, so
            // the text ends with trailing spaces.
            stringifiedPortfolios.append(portfolioMo.get(PortfolioType.NAME)).append(" [").append(portfolioMo.get(PortfolioType.ID)).append("]").append(" (")
                    .append(DateUtils.format(portfolioMo.get(PortfolioType.LOCKING_DATE))).append(")   ");
        }

        // The key is the number of matched portfolios and the value is the joined text.
        return new KeyPair<Integer, String>(portfolioMos.size(), stringifiedPortfolios.toString());
    }

    public void clearCache() {

        lockingDateByPortfolio.clear();
    }

    public Date getLockingDate(Integer portfolioId) {

        if (portfolioId == null)
            return null;

        // A cache hit returns even a stored null, without a query.
        if (lockingDateByPortfolio.containsKey(portfolioId))
            return lockingDateByPortfolio.get(portfolioId);

        List<ManagedObject> portfolioMos = moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId)).
                select(PortfolioType.LOCKING_DATE).execute();

        // An id with no portfolio row returns null and is not cached, so it is queried again on
        // the next call.
        if (portfolioMos == null || portfolioMos.isEmpty())
            return null;

        // Only the first returned row is read.
        ManagedObject portfolioMo = portfolioMos.get(0);

        Date lockingDate = portfolioMo.get(PortfolioType.LOCKING_DATE);

        lockingDateByPortfolio.put(portfolioId, lockingDate);

        return lockingDate;
    }

    public MoList getLockedPortfoliosByPortfolioIds(Set<Integer> portfolioIds) {

        if (portfolioIds == null)
            return null;

        // The query does not filter on LOCKING_DATE: every portfolio in the id set comes back with
        // its id, code, name and locking date, for getLockedPortfoliosStringified to test.
        return moAccess.startQuery(PortfolioType.INSTANCE, Constraints.in(PortfolioType.ID, portfolioIds)).select(PortfolioType.ID)
                .select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.LOCKING_DATE).execute();
    }

    public MoList getLockedPortfoliosByShareIds(Set<Integer> shareIds) {

        if (shareIds == null)
            return null;

        // Maps share class ids to their portfolio ids through PortfolioShareClassType, removing
        // duplicates with getUniqueValues, then reuses the portfolio query.
        Set<Integer> portfolioIds = moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds)).select(PortfolioShareClassType.PORTF_ID).execute().
                getUniqueValues(PortfolioShareClassType.PORTF_ID);

        return getLockedPortfoliosByPortfolioIds(portfolioIds);
    }

    /**
     * A date is locked up to the locking date, inclusive; a missing date or locking date
     * means unlocked.
     */
    public boolean isLockedDate(Integer portfolioId, Date date) {

        Date lockingDate = getLockingDate(portfolioId);

        if (lockingDate == null || date == null)
            return false;

        // The result is true when DateUtils.compare(date, lockingDate) is zero or positive, so a
        // date equal to the locking date counts as locked.
        return DateUtils.compare(date, lockingDate) >= 0;
    }

    boolean hasResults(Integer portofolioId, Date date) {

        // The || operators short-circuit, so the four result types are queried in this order only
        // until one has a matching row.
        return hasResults(portofolioId, date, AttrPerfEffectsType.INSTANCE) || hasResults(portofolioId, date, AttxPerfEffectsType.INSTANCE) ||
                hasResults(portofolioId, date, AttxKeyRatesEffectsType.INSTANCE) || hasResults(portofolioId, date, AttrskExpostIndicType.INSTANCE);

    }

    private boolean hasResults(Integer portofolioId, Date date, ObjectType objectType) {

        // The AttrResult metadata attached to the object type names its portfolio, date, segment,
        // instrument and frequency fields, so one query shape serves all four result types.
        AttrResult attrResult = objectType.getAdditionalData(AttrResult.ID);

        // Counts this portfolio's rows where the begin date is before the given date and the end
        // date is after it, the segment field equals the user-defined group field, the instrument
        // is null, and the frequency is not -3.
        AggregateQuery.AggregateValue<Integer>[] count = moAccess.getCount(objectType, Constraints.and(Constraints.equal(attrResult.getPortfolioField(), portofolioId),
                Constraints.lesserThan(attrResult.getBeginDateField(), date), Constraints.greaterThan(attrResult.getEndDateField(), date),
                Constraints.equal(attrResult.getUdSegmentField(), attrResult.getUserDefinedGroupField()), Constraints.isNull(attrResult.getInstrumentField()),
                Constraints.notEqual(attrResult.getFrequencyField(), Integer.valueOf(-3))));

        // An empty aggregate result counts as no results.
        if (count.length > 0) {

            return count[0].getValue() > 0;
        }

        return false;
    }
}
