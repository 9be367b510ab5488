/*
 * Computes the return of a peer group index from the quote levels of its proxy index and the
 * index's stored period performances. computeIndexReturn checks that the index belongs to the peer
 * group class and has a proxy, then loads the proxy quotes and the performances for the date
 * range. It drops performances that begin before the first quote and passes the levels, dates and
 * median returns to a new PeerGroupIndexReturnCalculator. The two setters apply to later calls and
 * persist across them. The getters expose the calculator, index and quotes from the most recent
 * call.
 */
package com.brabetor.functionaltools.peergroup;

import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.dao.PersistenceException;
import com.brabetor.dao.drim.CompositeIndexDAO;
import com.brabetor.dao.drim.IndexPerformancesDAO;
import com.brabetor.dao.drim.IndexQuoteDAO;
import com.brabetor.functionaltools.peergroup.exception.IndexQuoteNotFoundException;
import com.brabetor.functionaltools.peergroup.exception.IndexReturnException;
import com.brabetor.functionaltools.peergroup.exception.NoIndexProxyDefinedException;
import com.brabetor.functionaltools.peergroup.exception.NotPeerGroupIndexException;
import com.brabetor.functionaltools.peergroup.exception.PeerGroupCalculationException;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexPerformances;
import com.brabetor.model.drim.IndexQuote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 *
 * <p>Class to calculate the return of index for a peer group</p>
 *
 */

public class IndexReturnCalculator {

    private final Db db;

    /**
     * Replaced at the start of every computeIndexReturn call, so the getter returns the calculator
     * from the latest call, even if that call later threw.
     */
    private PeerGroupIndexReturnCalculator peerGroupIndexReturnCalculator;
    private CompositeIndex peerGroupIndex;
    private List<IndexQuote> indexQuotesList = null;
    private boolean useSmallestPeriod = false;
    /**
     * When false, a begin date earlier than the first proxy quote is an error; when true, the
     * begin date is moved forward to that quote.
     */
    private boolean beginDateAdjusted = false;

    public IndexReturnCalculator(final Db db)
    {
        this.db = db;
    }

    /**
     * Computes the return of a peer group index over the given dates using its proxy index quotes.
     * A null aEndDate first means the current date for the lookups, and then the last available
     * quote date.
     */
    public double computeIndexReturn(final Integer peerGroupIndexId, final Date aBeginDate, final Date aEndDate)
        throws IndexReturnException, NotPeerGroupIndexException, IndexQuoteNotFoundException,
        NoIndexProxyDefinedException, PeerGroupCalculationException
    {

        // Copying keeps the caller's own Date objects from being passed on; a null aBeginDate
        // throws NullPointerException here.
        Date beginDate = new Date(aBeginDate.getTime());
        Date endDate;

        if (aEndDate != null) {
            endDate = new Date(aEndDate.getTime());
        }
        else {
            endDate = new Date();
        }

        peerGroupIndexReturnCalculator = new PeerGroupIndexReturnCalculator();

        //get peergroup index
        try {
            peerGroupIndex = new CompositeIndexDAO(db).getCompositeIndex(peerGroupIndexId);
        }
        catch (Exception e) {
            throw new IndexReturnException(e);
        }
        // peerGroupIndex is already assigned at this point, so after this exception
        // getPeerGroupIndex returns the rejected index.
        if (!TIndexClassType.PEER_GROUP_ID.equals(peerGroupIndex.getIndexClassId())) {
            throw new NotPeerGroupIndexException(peerGroupIndex.getId().toString());
        }

        //get proxy index id
        Integer proxyIndexId = peerGroupIndex.getProxyIndexId();
        if (proxyIndexId == null) {
            throw new NoIndexProxyDefinedException(peerGroupIndexId.toString());
        }

        IndexQuoteDAO indexQuoteDAO = new IndexQuoteDAO(db);

        // Cleared first so that a failed query leaves getIndexQuotesList returning null rather
        // than the quotes from the previous call.
        indexQuotesList = null;
        try {
            indexQuotesList = indexQuoteDAO.getIndexQuoteList(proxyIndexId, beginDate, endDate);
        }
        catch (PersistenceException e) {
            throw new IndexReturnException(e);
        }
        //check index quote list
        if ((indexQuotesList == null) || (indexQuotesList.isEmpty())) {
            throw new IndexQuoteNotFoundException("No Index Quote between " + DateUtils.format(beginDate) +
                                                  " and " + DateUtils.format(endDate));
        }

        // The first and last entries of the list are taken as the quote range, which both the
        // begin date check and the performance trimming use.
        final Date indexQuoteBeginDate = (indexQuotesList.get(0)).getIdxqDate();
        final Date indexQuoteEndDate = (indexQuotesList.get(indexQuotesList.size() - 1)).getIdxqDate();

        // Example: a begin date of 1 Mar with quotes from 5 Mar throws unless beginDateAdjusted is
        // set, in which case the return starts at 5 Mar; a begin date inside the range is kept as
        // given.
        if (beginDate.before(indexQuoteBeginDate)) {
            if (!beginDateAdjusted) {
                throw new IndexQuoteNotFoundException("Date " + DateUtils.format(beginDate) +
                                                      " is not between " + DateUtils.format(indexQuoteBeginDate) +
                                                      " and " + DateUtils.format(indexQuoteEndDate));
            }
            else {
                beginDate = new Date(indexQuoteBeginDate.getTime());
            }
        }
        // Get proxy Level Map
        TreeMap<Date, Double> proxyLevelByDate = new TreeMap<>();
        // When two quotes share a date, the later one in the list overwrites the earlier level.
        for (IndexQuote anIndexQuotesList : indexQuotesList) {
            proxyLevelByDate.put(anIndexQuotesList.getIdxqDate(), anIndexQuotesList.getIdxqValue());
        }
        peerGroupIndexReturnCalculator.setProxyLevel(proxyLevelByDate);

        //get peer group index performances
        IndexPerformancesDAO indexPerfDAO = new IndexPerformancesDAO(db);
        List<IndexPerformances> indexPerfsList;
        try {
            // Uses the begin date as possibly adjusted above and, when aEndDate was null, an end
            // date that is still the current date.
            indexPerfsList = indexPerfDAO.searchIndexPerformances(peerGroupIndexId, beginDate, endDate, Boolean.TRUE);
        }
        catch (Exception e) {
            throw new IndexReturnException(e);
        }

        //remove index perf if start date before index proxy begin date
        List<IndexPerformances> anIndexPerfsList = new ArrayList<>();
        for (IndexPerformances perfs : indexPerfsList) {
            // A performance beginning exactly on the first quote date is kept; only those
            // beginning strictly before it are dropped, because the level map has no entry that
            // early.
            if (!perfs.getBeginDate().before(indexQuoteBeginDate)) {
                anIndexPerfsList.add(perfs);
            }
        }
        indexPerfsList = anIndexPerfsList;

        Date[] perfPeerGroupDates = new Date[indexPerfsList.size()];
        Date[] perfPeerGroupBeginDates = new Date[indexPerfsList.size()];
        double[] perfPeerGroupMedianReturns = new double[indexPerfsList.size()];

        // The arrays are parallel: entry i holds the performance date, begin date and return over
        // the period of the same record.
        for (int i = 0; i < indexPerfsList.size(); i++) {
            IndexPerformances indexPerfs = indexPerfsList.get(i);
            perfPeerGroupDates[i] = indexPerfs.getPk().getPerfDate();
            perfPeerGroupBeginDates[i] = indexPerfs.getBeginDate();
            perfPeerGroupMedianReturns[i] = indexPerfs.getReturnOverThePeriod();
        }

        peerGroupIndexReturnCalculator.setDates(perfPeerGroupDates);
        peerGroupIndexReturnCalculator.setBeginDates(perfPeerGroupBeginDates);
        peerGroupIndexReturnCalculator.setMedianReturns(perfPeerGroupMedianReturns);

        if (aEndDate == null) {
            // Done only after the performances have been fetched up to the current date, so the
            // return is computed up to the last quote actually found.
            endDate = indexQuoteEndDate;
        }

        peerGroupIndexReturnCalculator.setUseSmallestPeriod(useSmallestPeriod);

        // The end date is passed before the begin date.
        return peerGroupIndexReturnCalculator.computeReturnCalculation(endDate, beginDate);
    }

    /**
     * Takes effect on the next computeIndexReturn call, which hands the value to the new
     * calculator it creates.
     */
    public void setUseSmallestPeriod(final boolean useSmallestPeriod)
    {
        this.useSmallestPeriod = useSmallestPeriod;
    }

    public PeerGroupIndexReturnCalculator getPeerGroupIndexReturnCalculator()
    {
        return peerGroupIndexReturnCalculator;
    }

    public List<IndexQuote> getIndexQuotesList()
    {
        return indexQuotesList;
    }

    public CompositeIndex getPeerGroupIndex()
    {
        return peerGroupIndex;
    }

    public void setBeginDateAdjusted(final boolean flag)
    {
        beginDateAdjusted = flag;
    }
}
