/*
 * Rebuilds a peer-group index's quote series from its proxy index. adjustProxyValue runs the
 * shared IndexReturnCalculator over a date range and keeps the peer-group index the calculator
 * resolved. saveOrUpdateAdjustedPeerGroup then walks the calculator's quote list. It chains each
 * quote's ratio to the previous quote, scaled by a per-interval adjustment coefficient, onto the
 * previous adjusted value. It writes the results as IndexQuote and IndexWeightings rows. The save
 * step reads peerGroupIndex, which only adjustProxyValue sets, so it must run after a successful
 * adjustProxyValue; failed writes are logged and the loop moves on.
 */
package com.brabetor.functionaltools.peergroup;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.functionaltools.peergroup.exception.IndexNotFoundException;
import com.brabetor.functionaltools.peergroup.exception.IndexQuoteNotFoundException;
import com.brabetor.functionaltools.peergroup.exception.IndexReturnException;
import com.brabetor.functionaltools.peergroup.exception.NoIndexProxyDefinedException;
import com.brabetor.functionaltools.peergroup.exception.NotPeerGroupIndexException;
import com.brabetor.functionaltools.peergroup.exception.PeerGroupCalculationException;
import com.brabetor.functionaltools.peergroup.exception.ProxyAdjustmentException;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexQuote;
import com.brabetor.model.drim.IndexWeightings;
import com.brabetor.model.drim.IndexWeightingsPK;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.Interval;

/**
 * Adjust the PeerGroup value using the Proxy
 *
 */
public class ProxyAdjustment
{
    private static final Log LOG = LogFactory.getLog(ProxyAdjustment.class);

    private final Db db;
    /**
     * Null until adjustProxyValue succeeds; saveOrUpdateAdjustedPeerGroup dereferences it for
     * every quote.
     */
    private CompositeIndex peerGroupIndex;

    /**
     * Shared by both methods: the quote list and adjustment coefficients left by
     * computeIndexReturn are what the save step reads.
     */
    private final IndexReturnCalculator indexReturnCalculator;

    public ProxyAdjustment(Db db) {
        this.db = db;
        indexReturnCalculator = new IndexReturnCalculator(db);
    }

    public double adjustProxyValue( Integer peerGroupIndexId, Date aBeginDate, Date aEndDate ) throws
            ProxyAdjustmentException,
            IndexNotFoundException,
            NotPeerGroupIndexException,
            IndexQuoteNotFoundException,
            NoIndexProxyDefinedException,
            PeerGroupCalculationException
    {
        // The calculator is configured on every call before computing; these settings stay on the
        // shared instance afterwards.
        indexReturnCalculator.setUseSmallestPeriod(true);
        indexReturnCalculator.setBeginDateAdjusted(true);

        double value;
        try
        {
            value = indexReturnCalculator.computeIndexReturn( peerGroupIndexId, aBeginDate, aEndDate );
        }
        catch( IndexReturnException ex )
        {
            // Only IndexReturnException is wrapped here; a failure returns before peerGroupIndex
            // is refreshed, so any earlier value stays.
            throw new ProxyAdjustmentException( ex );
        }

        peerGroupIndex = indexReturnCalculator.getPeerGroupIndex();

        return value;
    }

    /**
     * Creates/Updates the Peer Group corresponding to the Proxy.
     */
    public void saveOrUpdateAdjustedPeerGroup()
    {
        // Coefficients per date interval, filled in by the peer-group return computation run in
        // adjustProxyValue.
        Map<Interval, ProxyAdjustValue> proxyAdjustement = indexReturnCalculator.getPeerGroupIndexReturnCalculator()
                .getAdjustementCoeffByDate();

        Set<Interval> coeffPeriods = proxyAdjustement.keySet();

        // Chain state: the previous proxy quote and the adjusted value computed for it, both null
        // only for the first quote.
        IndexQuote previousIndexQuote = null;
        Double previousAdjustedValue = null;

        List<IndexQuote> indexQuotesList = indexReturnCalculator.getIndexQuotesList();
        // Each value builds on the one before, so the result depends on the order of this list.
        for( IndexQuote indexQuote : indexQuotesList )
        {
            // Default used for the first quote and whenever no interval matches the quote date.
            ProxyAdjustValue proxyAdjustValue = new ProxyAdjustValue( 1.0, false, 0.0 );
            Integer peerGroupIndexId = peerGroupIndex.getId();
            Date peerGroupIdxqDate = indexQuote.getIdxqDate();
            Integer instrId = peerGroupIndex.getInstrumentRefId();

            boolean isNewPeerGroupIndexQuote;
            IndexQuote peerGroupindexQuote;

            // Weightings are keyed by peer-group id, quote date and the peer group's own
            // instrument id.
            IndexWeightingsPK peerGroupindexWeigtingsPK = new IndexWeightingsPK(peerGroupIndex.getId(), indexQuote.getIdxqDate(),instrId);

            IndexWeightings peerGroupindexWeigtings;
            boolean isNewPeerGroupIndexWeigtings;

            try
            {
                // Any exception, including no row for this date, falls through to creating a new
                // quote, so a failing lookup becomes an insert.
                peerGroupindexQuote =
                  new IndexQuote(db.getQueryBuilder(
                    IndexQuoteType.INSTANCE,
                    Constraints.and(
                      Constraints.equal(IndexQuoteType.INDEX_ID, peerGroupIndexId)
                      , Constraints.equal(IndexQuoteType.IDXQ_DATE, peerGroupIdxqDate)))
                    .select(IndexQuoteType.IDXQ_VALUE)
                    .select(IndexQuoteType.IDXQ_RATE)
                    .select(IndexQuoteType.IDXQ_DATE)
                    .select(IndexQuoteType.INDEX_ID)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT));
                isNewPeerGroupIndexQuote = false;
            }
            catch( Exception ex )
            {
                peerGroupindexQuote = new IndexQuote();
                peerGroupindexQuote.setPk(peerGroupIndexId, peerGroupIdxqDate);
                isNewPeerGroupIndexQuote = true;
            }
            try
            {
                // Same load-or-create pattern as the quote, decided independently, so a quote and
                // its weighting can differ in save versus update.
                peerGroupindexWeigtings = IndexWeightings.load(peerGroupindexWeigtingsPK,db);
                isNewPeerGroupIndexWeigtings = false;
            }
            catch( Exception ex )
            {
                peerGroupindexWeigtings = new IndexWeightings();
                peerGroupindexWeigtings.setPk(peerGroupindexWeigtingsPK);
                isNewPeerGroupIndexWeigtings = true;
            }

            Double adjustedValue;

            // Ends up as the end of the matched interval, or of the last one iterated if none
            // matched; it stays null for the first quote.
            Date endDate = null;

            if( previousIndexQuote != null )
            {
                // Find Adjustement Coeff for this date
                for( Interval interval : coeffPeriods )
                {
                    endDate = interval.getEnd().toDate();
                    // A Joda Interval excludes its end instant, so the equality check is what lets
                    // a quote on the interval's end date match it.
                    if( interval.contains( indexQuote.getIdxqDate().getTime() ) ||
                            indexQuote.getIdxqDate().equals( interval.getEnd().toDate() ) )
                    {
                        proxyAdjustValue = proxyAdjustement.get( interval );
                        break;
                    }
                }

                // For example, previous adjusted 1000, proxy quotes 200 then 210, coefficient
                // 1.02: 1000 × (210/200 × 1.02) = 1071.0.
                adjustedValue =
                        previousAdjustedValue * ((indexQuote.getIdxqValue() / previousIndexQuote.getIdxqValue() ) *
                                proxyAdjustValue.getCoeff());
            }
            else
            {
                // first line
                if( isNewPeerGroupIndexQuote )
                {
                    // A peer group with no stored quote on the first date starts from a base of
                    // 1000; otherwise the stored value anchors the chain.
                    adjustedValue = 1000.0;
                }
                else
                {
                    adjustedValue = peerGroupindexQuote.getIdxqValue();
                }
            }

            LOG.info( "PeerGroup:" + peerGroupIndex + "/Proxy:" + indexQuote.getIndexId() + " - " +
                    indexQuote.getIdxqDate() + " - " + indexQuote.getIdxqValue() + " - " +
                    proxyAdjustValue.getCoeff() + " - " + adjustedValue );

            peerGroupindexQuote.setIdxqValue(adjustedValue);

            // The weighting row mirrors the adjusted value as its price, with instrument weight
            // and CE fixed at 1.
            peerGroupindexWeigtings.setIdxwPrice(adjustedValue);
            peerGroupindexWeigtings.setIdxwInstrWeight(1d);
            peerGroupindexWeigtings.setIdxwCE(1d);

            // The peer-group return is written as the rate only on the date that closes the
            // matched interval; every other date has its rate cleared.
            if( proxyAdjustValue.isReturnFromPeerGroup() && indexQuote.getIdxqDate().equals( endDate ) )
            {
                peerGroupindexQuote.setIdxqRate( proxyAdjustValue.getPeerGroupReturn() );
            }
            else
            {
                peerGroupindexQuote.setIdxqRate(null);
            }

            if( isNewPeerGroupIndexQuote )
            {
                // Write failures are only logged, so one bad row does not stop the remaining
                // dates.
                try { peerGroupindexQuote.save(db); } catch (Exception e) {
                    LOG.error("Can't save Peer Group", e);
                }
            }
            else
            {
                try { peerGroupindexQuote.update(db); } catch (Exception e) {
                    LOG.error("Can't update Peer Group", e);
                }
            }
            if( isNewPeerGroupIndexWeigtings )
            {
                try { peerGroupindexWeigtings.save(db); } catch (Exception e) {
                    LOG.error("Can't save Peer Group", e);
                }
            }
            else
            {
                try { peerGroupindexWeigtings.update(db); } catch (Exception e) {
                    LOG.error("Can't update Peer Group", e);
                }
            }

            // The chain carries the computed value even if its save failed, so later dates stay
            // consistent with each other.
            previousIndexQuote = indexQuote;
            previousAdjustedValue = adjustedValue;
        }
    }

}
