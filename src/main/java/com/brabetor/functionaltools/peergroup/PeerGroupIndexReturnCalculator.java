/*
 * Computes a peer-group return over a period by chaining peer-group median returns with proxy
 * index returns that fill the gaps between them. Callers set the parallel dates, beginDates and
 * medianReturns arrays and the proxy level map, then call computeReturnCalculation. That call
 * records the start date, clears the coefficient map and lets getReturns walk backwards from the
 * calculation date. A date that ends a performance takes that performance's return and continues
 * from its begin date, while any other date takes the proxy return back to the latest qualifying
 * performance end. Each step also stores a proxy adjustment coefficient per interval, readable
 * through getAdjustementCoeffByDate afterwards.
 */
package com.brabetor.functionaltools.peergroup;

import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.peergroup.exception.PeerGroupCalculationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.Interval;

public class PeerGroupIndexReturnCalculator {

    private static final Log log = LogFactory.getLog(PeerGroupIndexReturnCalculator.class);

    private Date[] dates;

    /**
     * A set copy of dates used for the membership test that chooses the branch in getReturns;
     * setDates rebuilds it, so dates must be set through that setter.
     */
    private final Set<Date> perfDates = new HashSet();

    private Date[] beginDates;

    private double[] medianReturns;

    private TreeMap<Date, Double> proxyLevelByDate;

    private Date beginDate;

    /**
     * Keyed by Joda intervals running from the first proxy date inside a period to the period's
     * end.
     */
    private final Hashtable<Interval, ProxyAdjustValue> adjustementCoeffByDate = new Hashtable<>();

    private boolean useSmallestPeriod = false;

    /**
     * Example with t0 < t2 < t3: start t0, calculation date t3, one performance t0 to t2 returning
     * 0.10, and proxy levels 90, 100 and 110 at t0, t2 and t3. Because t3 ends no performance, the
     * proxy return 110 / 100 - 1 = 0.10 covers t2 to t3. Then t2 ends the performance starting at
     * t0, which adds 0.10 and stops the walk. Chain-linking gives 1.1 × 1.1 - 1 = 0.21.
     */
    public final double computeReturnCalculation(final Date aCalculationDate, final Date startDate)
            throws PeerGroupCalculationException {
        this.beginDate = startDate;
        this.adjustementCoeffByDate.clear();

        // Returns come latest period first; the order does not change chainLinkReturns, which
        // multiplies the growth factors.
        final Collection<Double> selectedReturns = this.getReturns(aCalculationDate);

        return PeerGroupUtils.chainLinkReturns(selectedReturns.toArray(new Double[] {}));
    }

    /**
     * Recursion ends when a chosen begin date equals the start date, when no performance fits
     * before a non-performance date, or when no begin date is chosen.
     */
    private Collection<Double> getReturns(final Date aCalculationDate) throws PeerGroupCalculationException {
        final Collection<Double> selectedReturns = new ArrayList<>();
        // Check if the calculation date is not a peer group return date
        if (!this.perfDates.contains(aCalculationDate)) {
            Date mostRecentCalculationDate = null;
            // TODO: Simplify algorithm - [Peer Group - Proxy Index] computation should be put in a separate method
            // Get the data from the computation period
            if (this.beginDates != null) {

                final Set<Date> selectedDates = new HashSet<>();
                // Keeps end dates of performances that start on or after the start date and end on
                // or before the current date.
                for (int i = 0; i < this.beginDates.length; i++) {
                    if (((this.beginDates[i].equals(this.beginDate)) || this.beginDates[i].after(this.beginDate))
                            && ((this.dates[i].equals(aCalculationDate))
                                    || this.dates[i].before(aCalculationDate))) {
                        selectedDates.add(this.dates[i]);
                    }
                }

                Date previousDate = null;
                // Picks the latest selected end date. The HashSet order is unspecified, but every
                // later date replaces the current maximum, so the result does not depend on it.
                for (final Date currentDate : selectedDates.toArray(new Date[] {})) {
                    if ((previousDate == null) || currentDate.after(mostRecentCalculationDate)) {
                        mostRecentCalculationDate = currentDate;
                    }
                    previousDate = currentDate;
                }
            }

            // The gap from the latest performance end to the current date is covered by the proxy,
            // and recursion continues from that end date, which then takes the performance branch.
            if (mostRecentCalculationDate != null) {
                // Add Proxy Return with a coefficient equal to 1.

                final double proxyReturn = this.computeProxyReturn(mostRecentCalculationDate, aCalculationDate);
                PeerGroupIndexReturnCalculator.log
                        .info("start=" + mostRecentCalculationDate + " - end=" + aCalculationDate
                                + " - PeerGroup Return=NaN - Proxy Return=" + proxyReturn);

                final Set<Date> proxyDates = this.proxyLevelByDate.keySet();
                Date coeffBeginDate = null;
                // The current date is itself a proxy key after mostRecentCalculationDate, since
                // computeProxyReturn just found it and it ends no performance, so a start is
                // always found; the ascending key order makes it the earliest such date.
                for (final Date date : proxyDates) {
                    if (date.after(mostRecentCalculationDate)
                            && (date.before(aCalculationDate) || date.equals(aCalculationDate))) {
                        coeffBeginDate = date;
                        break;
                    }
                }
                // A coefficient of 1 with false and 0 marks an interval covered by the proxy
                // alone.
                this.adjustementCoeffByDate.put(new Interval(coeffBeginDate.getTime(), aCalculationDate.getTime()),
                        new ProxyAdjustValue(1, false, 0));
                // TODO: Coeff value between Previous Return Date and the
                // [Peer
                // Group - Proxy Index] computation period End Date is not
                // computed !
                PeerGroupIndexReturnCalculator.log.warn(
                        "Add Proxy Return:" + proxyReturn + " between " + mostRecentCalculationDate + " - "
                                + aCalculationDate);
                selectedReturns.add(proxyReturn);
                selectedReturns.addAll(this.getReturns(mostRecentCalculationDate));
            } else {
                // No performance fits inside the remaining period, so the whole stretch from the
                // start date is taken from the proxy and recursion ends; both dates need proxy
                // levels.
                final double proxyReturn = this.computeProxyReturn(this.beginDate, aCalculationDate);
                PeerGroupIndexReturnCalculator.log.warn(
                        "Add Proxy Return:" + proxyReturn + " between " + this.beginDate + " - " + aCalculationDate);
                selectedReturns.add(proxyReturn);
            }
        } else {
            // list of returns at the calculation date
            final Set<Integer> selectedReturnsAtCalcDateIndex = new HashSet<>();
            for (int i = 0; i < this.dates.length; i++) {
                if (this.dates[i].equals(aCalculationDate)) {
                    selectedReturnsAtCalcDateIndex.add(i);
                }
            }
            // list of index of returns whose begin date is on or after the computation begin date
            final List<Integer> selectedIdxReturns = new ArrayList<>();
            // Among the performances ending on the current date, keeps those beginning on or after
            // the start date, in array index order.
            for (int i = 0; i < this.beginDates.length; i++) {
                if (selectedReturnsAtCalcDateIndex.contains(i)
                        && (this.beginDates[i].equals(this.beginDate) || this.beginDates[i].after(this.beginDate))) {
                    selectedIdxReturns.add(i);
                }
            }
            // Pick up the period to use from the return list
            Date previousDate = null;
            Date beginDateAsNextCalculationDate = null;
            int selectedIdx = 0;
            boolean flag;
            // Each candidate is compared with the previous one, not with the best so far. The
            // earliest or latest begin date is therefore only found when beginDates are ascending,
            // as IndexReturnCalculatorMo supplies them.
            for (final Integer idx : selectedIdxReturns) {
                final Date currentDate = this.beginDates[idx];

                if (this.useSmallestPeriod) {
                    //work with smallest period (latest begin date)
                    flag = (previousDate == null) || currentDate.after(previousDate);
                } else {
                    //work with biggest period (earliest begin date)
                    flag = (previousDate == null) || currentDate.before(previousDate);
                }

                if (flag) {
                    beginDateAsNextCalculationDate = currentDate;
                    selectedIdx = idx;
                }
                previousDate = currentDate;
            }
            // Get the return value
            final double peerGroupReturn = this.medianReturns[selectedIdx];

            final Date aBeginDate = this.beginDates[selectedIdx];
            final Date aEndDate = this.dates[selectedIdx];

            // TODO: Avoid searching the proxy return twice
            // (Check if it exists + calculate the value). Use a Pair class ??

            final double proxyReturn = this.computeProxyReturn(aBeginDate, aEndDate);

            // Count the proxy levels in the period and find
            // the first
            // date available in Proxy Index
            final Set<Date> proxyDates = this.proxyLevelByDate.keySet();
            // Counts proxy levels after the period begin up to and including its end, and
            // remembers the first one as the start of the coefficient interval.
            int countProxyLevel = 0;
            Date coeffBeginDate = null;
            for (final Date date : proxyDates) {
                if (date.after(aBeginDate) && (date.before(aEndDate) || date.equals(aEndDate))) {
                    if (countProxyLevel == 0) {
                        coeffBeginDate = date;
                    }
                    countProxyLevel++;
                }
            }

            // Adjust the Peer Group Return
            // (1+r_x_y)=(1+r_pr_x_y)*(1+e_a_x_y)^(1/N)
            // TODO: Deal with Division by zero

            final double coeff = Math.pow((1 + peerGroupReturn) / (1 + proxyReturn), ((double) 1 / countProxyLevel));
            PeerGroupIndexReturnCalculator.log
                    .info("start=" + aBeginDate + " - end=" + aEndDate + " - PeerGroup Return=" + peerGroupReturn
                            + " - Proxy Return=" + proxyReturn + " - Adjust Coeff=" + coeff);
            this.adjustementCoeffByDate.put(new Interval(coeffBeginDate.getTime(), aEndDate.getTime()),
                    new ProxyAdjustValue(coeff, true, peerGroupReturn));

            PeerGroupIndexReturnCalculator.log
                    .warn("Add Peer Group Return:" + peerGroupReturn + " between " + aBeginDate + " - " + aEndDate);
            selectedReturns.add(peerGroupReturn);

            PeerGroupIndexReturnCalculator.log.info("beginDateAsNextCalculationDate=" + beginDateAsNextCalculationDate);
            if (beginDateAsNextCalculationDate == null) {
                PeerGroupIndexReturnCalculator.log.warn("beginDateAsNextCalculationDate is null");
            } else {
                // Continues backwards from the chosen begin date unless it already reaches the
                // start date; the next call takes the proxy branch if that date ends no
                // performance.
                if (!beginDateAsNextCalculationDate.equals(this.beginDate)) {
                    selectedReturns.addAll(this.getReturns(beginDateAsNextCalculationDate));
                }
            }
        }
        return selectedReturns;
    }

    private double computeProxyReturn(final Date aBeginDate, final Date aEndDate)
            throws PeerGroupCalculationException {
        // Both dates need an exact proxy level, and the exception message is the formatted missing
        // date. Example: a level of 110 at the end and 100 at the begin gives 110 / 100 - 1 =
        // 0.10.
        if (!this.proxyLevelByDate.containsKey(aBeginDate)) {
            throw new PeerGroupCalculationException(DateUtils.format(aBeginDate));
        } else if (!this.proxyLevelByDate.containsKey(aEndDate)) {
            throw new PeerGroupCalculationException(DateUtils.format(aEndDate));
        } else {
            PeerGroupIndexReturnCalculator.log
                    .info("Getting Proxy Levels for Begin Date " + aBeginDate + " and End Date " + aEndDate);
            final double d1 = this.proxyLevelByDate.get(aEndDate);
            final double d2 = this.proxyLevelByDate.get(aBeginDate);
            final double proxyReturn = ((d1 / d2) - 1);
            PeerGroupIndexReturnCalculator.log.info("Calculate proxy: " + d1 + "/" + d2 + " - 1 =" + proxyReturn);
            return proxyReturn;
        }
    }

    public void setBeginDates(final Date[] someBeginDates) {
        this.beginDates = someBeginDates;
    }

    public void setDates(final Date[] someDates) {
        this.dates = someDates;
        // Rebuilt from the new array so the branch test in getReturns matches the current dates.
        this.perfDates.clear();
        Collections.addAll(this.perfDates, someDates);
    }

    public void setMedianReturns(final double[] someMedianReturns) {
        this.medianReturns = someMedianReturns;
    }

    /**
     * The map is stored as given, not copied; getReturns relies on its ascending key order.
     */
    public void setProxyLevel(final TreeMap<Date, Double> proxyLevel) {
        this.proxyLevelByDate = proxyLevel;
    }

    /**
     * Returns the live map, which the next computeReturnCalculation clears.
     */
    public Hashtable<Interval, ProxyAdjustValue> getAdjustementCoeffByDate() {
        return this.adjustementCoeffByDate;
    }

    /**
     * @param useSmallestPeriod The useSmallestPeriod to set.
     */
    public void setUseSmallestPeriod(final boolean useSmallestPeriod) {
        this.useSmallestPeriod = useSmallestPeriod;
    }

}
