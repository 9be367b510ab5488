/*
 * Computes a peer-group index's return between two dates by loading database data into a
 * PeerGroupIndexReturnCalculator. computeIndexReturn checks that the index is of the peer-group
 * class and has a proxy index. It then loads the proxy's quotes in the range into a date-sorted
 * level map, and the peer group's non-inactive performances, ordered by begin date, into three
 * parallel arrays. Finally it asks the calculator for the chained return. The calculator, the
 * loaded index and the quote list are held in fields and replaced on every call, so an instance
 * only carries the state of its latest call.
 */
package com.brabetor.functionaltools.peergroup;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.peergroup.exception.IndexNotFoundException;
import com.brabetor.functionaltools.peergroup.exception.IndexQuoteNotFoundException;
import com.brabetor.functionaltools.peergroup.exception.NoIndexProxyDefinedException;
import com.brabetor.functionaltools.peergroup.exception.NotPeerGroupIndexException;
import com.brabetor.functionaltools.peergroup.exception.PeerGroupCalculationException;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexPerformancesType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TStatusType;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

public class IndexReturnCalculatorMo {

    /**
     * Created anew in each computeIndexReturn call, so no proxy levels, performances or
     * coefficients carry over from an earlier call.
     */
    private PeerGroupIndexReturnCalculator peerGroupIndexReturnCalculator;

    private ManagedObject peerGroupIndex;

    private MoList indexQuotesList = null;

    /**
     * Always false and passed to the calculator, which then picks, for each performance end date,
     * the entry with the earliest begin date (the longest period).
     */
    private final boolean useSmallestPeriod = false;

    private final boolean beginDateAdjusted = false;

    private final Db db;

    public IndexReturnCalculatorMo(Db db) {
        this.db = db;
    }

    /**
     * Throws IndexNotFoundException, NotPeerGroupIndexException or NoIndexProxyDefinedException
     * from the index lookup. Throws IndexQuoteNotFoundException when the proxy has no quotes in
     * the range or beginDate falls before the first one. Throws PeerGroupCalculationException when
     * the calculator needs a proxy level on a date that has no quote.
     */
    public double computeIndexReturn(Integer peerGroupIndexId, Date beginDate, Date endDate)
            throws IndexNotFoundException, NotPeerGroupIndexException, IndexQuoteNotFoundException,
            NoIndexProxyDefinedException, PeerGroupCalculationException {

        // A missing end date is replaced by a fixed far-future calendar date, so both quote query
        // bounds are set and the calculator always receives a non-null calculation date.
        if (endDate == null) {
            endDate = new GregorianCalendar(2040, 11, 31).getTime();
        }

        peerGroupIndexReturnCalculator = new PeerGroupIndexReturnCalculator();

        // load index and get proxy index id from peer group index id
        final Integer proxyIndexId = this.loadIndexAndGetProxy(peerGroupIndexId);
        this.indexQuotesList = db.getQueryBuilder(IndexQuoteType.INSTANCE,
                and(equal(IndexQuoteType.INDEX_ID, proxyIndexId),
                    greaterThan(IndexQuoteType.IDXQ_DATE, beginDate), lesserThan(IndexQuoteType.IDXQ_DATE, endDate)
                    )).selectAll().orderBy(IndexQuoteType.IDXQ_DATE).getQuery().executeAsMoList();

        if ((this.indexQuotesList == null) || this.indexQuotesList.isEmpty()) {
            throw new IndexQuoteNotFoundException("No Index Quote between " + DateUtils.format(beginDate)
                    + " and " + DateUtils.format(endDate));
        } else {

            // check date is between the first and last dates of the index quotes list
            final Date indexQuoteBeginDate = this.indexQuotesList.getFirstOrNull()
                    .get(IndexQuoteType.IDXQ_DATE);
            final Date indexQuoteEndDate = this.indexQuotesList.getLastOrNull().get(IndexQuoteType.IDXQ_DATE);

            // beginDate must not precede the first quote, because the calculator may read a proxy
            // level at the start date.
            if (beginDate.before(indexQuoteBeginDate)) {
                throw new IndexQuoteNotFoundException("Date " + DateUtils.format(beginDate)
                        + " is not between " + DateUtils.format(indexQuoteBeginDate) + " and "
                        + DateUtils.format(indexQuoteEndDate));
            }

            // Get the proxy index quotes by date and set them in the calculator
            final TreeMap<Date, Double> proxyLevelByDate = new TreeMap();
            // The TreeMap keeps levels in ascending date order, which the calculator relies on
            // when scanning for the first proxy date inside a period; a repeated quote date keeps
            // the last value read.
            for (final ManagedObject idxQuoteMo : this.indexQuotesList) {
                proxyLevelByDate.put(idxQuoteMo.get(IndexQuoteType.IDXQ_DATE),
                        idxQuoteMo.get(IndexQuoteType.IDXQ_VALUE));
            }

            this.peerGroupIndexReturnCalculator.setProxyLevel(proxyLevelByDate);

            // get peer group index performances
            final MoList indexPerfsList = db
                    .getQueryBuilder(
                            IndexPerformancesType.INSTANCE,
                            and(equal(IndexPerformancesType.INDEX_ID, peerGroupIndexId),
                                    getDateConstraint(beginDate, endDate),
                                    greaterThan(IndexPerformancesType.BEGIN_DATE, indexQuoteBeginDate),
                                    Constraints.or(
                                            notEqual(IndexPerformancesType.STATUS_ID, TStatusType.MO_STATUS_INACTIVE.getId()),
                                            Constraints.isNull(IndexPerformancesType.STATUS_ID)))).selectAll()
                    .orderBy(IndexPerformancesType.BEGIN_DATE).getQuery().executeAsMoList();

            // Performances are limited to those whose PERF_DATE lies in the requested range, whose
            // begin date is after the first quote date and whose status is not inactive (a null
            // status counts as active). They are ordered by begin date, and the calculator depends
            // on that order when choosing between periods that share an end date.
            final Date[] perfPeerGroupDates = new Date[indexPerfsList.size()];
            final Date[] perfPeerGroupBeginDates = new Date[indexPerfsList.size()];
            final double[] perfPeerGroupMedianReturns = new double[indexPerfsList.size()];

            // The three arrays are parallel: index i holds one performance's end date, begin date
            // and median return, and the calculator pairs them by that index.
            int i = 0;
            for (final ManagedObject indexPerfMo : indexPerfsList) {
                perfPeerGroupDates[i] = indexPerfMo.get(IndexPerformancesType.PERF_DATE);
                perfPeerGroupBeginDates[i] = indexPerfMo.get(IndexPerformancesType.BEGIN_DATE);
                perfPeerGroupMedianReturns[i] = indexPerfMo
                        .get(IndexPerformancesType.RETURN_OVER_THE_PERIOD);
                i++;
            }

            // Set PeerGroup Data
            this.peerGroupIndexReturnCalculator.setDates(perfPeerGroupDates);
            this.peerGroupIndexReturnCalculator.setBeginDates(perfPeerGroupBeginDates);
            this.peerGroupIndexReturnCalculator.setMedianReturns(perfPeerGroupMedianReturns);


            if (endDate == null) {
                endDate = indexQuoteEndDate;
            }

            this.peerGroupIndexReturnCalculator.setUseSmallestPeriod(this.useSmallestPeriod);

            // The calculation (end) date is the first argument and the start date the second.
            return this.peerGroupIndexReturnCalculator.computeReturnCalculation(endDate, beginDate);
        }
    }

    /**
     * Builds the PERF_DATE range condition from whichever bounds are non-null, and falls back to
     * Constraint.NULL_CONSTRAINT when both are null.
     */
    private Constraint getDateConstraint(final Date beginDateArg, final Date endDateArg) {
        if ((beginDateArg != null) && (endDateArg != null)) {
            return and(greaterThan(IndexPerformancesType.PERF_DATE, beginDateArg),
                    lesserThan(IndexPerformancesType.PERF_DATE, endDateArg));
        } else if (beginDateArg != null) {
            return greaterThan(IndexPerformancesType.PERF_DATE, beginDateArg);
        } else if (endDateArg != null) {
            return lesserThan(IndexPerformancesType.PERF_DATE, endDateArg);
        } else {
            return Constraint.NULL_CONSTRAINT;
        }
    }

    /**
     * Loads the composite index into peerGroupIndex and returns its proxy index id. An
     * InvalidDataException raised while loading or checking it is reported as
     * IndexNotFoundException, a class other than peer group as NotPeerGroupIndexException, and a
     * missing proxy id as NoIndexProxyDefinedException.
     */
    private Integer loadIndexAndGetProxy(final Integer peerGroupIndexId) throws NotPeerGroupIndexException,
            IndexNotFoundException, NoIndexProxyDefinedException {
        try {
            this.peerGroupIndex = getCompositeIndex(peerGroupIndexId);
            if (!TIndexClassType.PEER_GROUP_ID.equals(this.peerGroupIndex.get(CompositeIndexType.INDEX_CLASS_ID))) {
                throw new NotPeerGroupIndexException(this.peerGroupIndex.get(CompositeIndexType.ID).toString());
            }
        } catch (final InvalidDataException ex) {
            throw new IndexNotFoundException(peerGroupIndexId.toString());
        }

        final Integer proxyIndexId = this.peerGroupIndex.get(CompositeIndexType.PROXY_INDEX_ID);
        if (proxyIndexId == null) {
            throw new NoIndexProxyDefinedException(peerGroupIndexId.toString());
        }

        return proxyIndexId;
    }

    /**
     * The Integer id is unboxed to int here, so a null id throws NullPointerException before any
     * query runs.
     */
    private ManagedObject getCompositeIndex(final int indexId) {
        return db.getQueryBuilder(CompositeIndexType.INSTANCE, equal(CompositeIndexType.ID, indexId)).selectAll()
                .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

}
