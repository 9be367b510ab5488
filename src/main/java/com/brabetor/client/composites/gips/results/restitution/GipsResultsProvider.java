/*
 * Queries portfolio-level composite results that match a reference composite result. They share
 * its composite, currency, return setting and reference slot, are not elementary, and exclude the
 * composite's own row. Zperf rows can optionally be kept. One path targets the reference's own end
 * date with an optional frequency. The other covers a sorted set of dates with a period id: it
 * queries the whole span once and then keeps only rows whose end date is in the set.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

public class GipsResultsProvider {

    /**
     * Excludes zperf rows; a null frequency leaves frequency unconstrained.
     */
    public static List<ManagedObject> loadPortfolioResultsForComposite(ManagedObject gipsCompositeResultMo, Integer frequencyId, MoAccess moAccess) {
        return loadPortfolioResults(gipsCompositeResultMo, frequencyId, false, moAccess);
    }
    
    /**
     * Same query but with zperf rows kept, since no portfolio id exclusion is added.
     */
    public static List<ManagedObject> loadPortfolioResultsForCompositeWithZperf(ManagedObject gipsCompositeResultMo,
            Integer frequencyId, MoAccess moAccess) {
        return loadPortfolioResults(gipsCompositeResultMo, frequencyId, true, moAccess);
    }

    /**
     * The reference row's own end date is ignored here; the dates set and the period id decide the
     * time window instead.
     */
    public static List<ManagedObject> loadPortfolioResultsForComposite(ManagedObject gipsCompositeResultMo,
            boolean withZperf,
            SortedSet<Date> dates,
            List<Integer> periodIds,
            MoAccess moAccess) {
        // Both checks guard getResults, which reads periodIds.get(0), dates.first() and
        // dates.last(); each would throw on an empty collection.
        if(periodIds.isEmpty()) {
            return Collections.emptyList();
        }
        if (dates.isEmpty()) {
            return Collections.emptyList();
        }

        // One range query instead of one query per date. Example: dates {d1, d2, d3} query the
        // span from d1 to d3, and the filter below drops a row dated between d1 and d2.
        List<ManagedObject> list = getResults(periodIds, gipsCompositeResultMo, dates, withZperf, moAccess);
        return MoUtils.filter(list, new InMoFilter(GipsCompositeResultType.THEORETICAL_END_DATE, dates));
    }
    
    private static List<ManagedObject> loadPortfolioResults(ManagedObject gipsCompositeResultMo,
            Integer frequencyId,
            boolean withZperf,
            MoAccess moAccess) {
        // Returns a new mutable list rather than the shared empty list, unlike the empty cases
        // above.
        if (gipsCompositeResultMo == null) {
            return new ArrayList<>();
        }

        Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
        Date theoricalEndDate = gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
        Integer currencyId = gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID);
        Integer returnSetting = gipsCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING);
        Integer referenceSlotId = gipsCompositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID);
        
        // NULL_CONSTRAINT fills the slot in the and-list when no zperf exclusion is wanted.
        Constraint zPerfConstraint = Constraint.NULL_CONSTRAINT;
        if (!withZperf) {
            // -500 is the portfolio id of zperf results
            zPerfConstraint = Constraints.notEqual(GipsCompositeResultType.PORTFOLIO_ID, -500);
        }
        
        // The end date must equal the reference row's exactly, so results come from that single
        // date.
        return moAccess.startQuery(GipsCompositeResultType.INSTANCE,
                Constraints.and(
                        Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, compositeId),
                        Constraints.notEqual(GipsCompositeResultType.PORTFOLIO_ID, compositeId), // filter out the composite result for the composite itself
                        zPerfConstraint,
                        Constraints.equal(GipsCompositeResultType.CURRENCY_ID, currencyId),
                        Constraints.equal(GipsCompositeResultType.THEORETICAL_END_DATE, theoricalEndDate),
                        Constraints.equal(GipsCompositeResultType.RETURN_SETTING, returnSetting),
                        Constraints.equal(GipsCompositeResultType.REFERENCE_SLOT_ID, referenceSlotId),
                        Constraints.equal(GipsCompositeResultType.IS_ELEMENTARY, Boolean.FALSE),
                        getFrequencyConstraint(frequencyId)
                        )).selectAll().execute();
    }

    private static List<ManagedObject> getResults(List<Integer> periodIds,
            ManagedObject gipsCompositeResultMo,
            SortedSet<Date> dates,
            boolean withZperf,
            MoAccess moAccess) {

        Constraint excludeZPerfConstraint = Constraint.NULL_CONSTRAINT;
        if (!withZperf) {
            excludeZPerfConstraint = Constraints.notEqual(GipsCompositeResultType.PORTFOLIO_ID, -500);
        }
        Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
        Integer currencyId = gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID);
        Integer returnSetting = gipsCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING);
        Integer referenceSlotId = gipsCompositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID);
        // Only the first entry of periodIds becomes the frequency condition; any further entries
        // are not used by this query.
        return moAccess.startQuery(GipsCompositeResultType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, compositeId),
                            Constraints.notEqual(GipsCompositeResultType.PORTFOLIO_ID, compositeId), // filter out the composite result for the composite itself
                            excludeZPerfConstraint,
                            Constraints.equal(GipsCompositeResultType.CURRENCY_ID, currencyId),
                            getDateConstraint(dates.first(), dates.last()),
                            Constraints.equal(GipsCompositeResultType.RETURN_SETTING, returnSetting),
                            Constraints.equal(GipsCompositeResultType.REFERENCE_SLOT_ID, referenceSlotId),
                            Constraints.equal(GipsCompositeResultType.IS_ELEMENTARY, Boolean.FALSE),
                            Constraints.equal(GipsCompositeResultType.FREQUENCY_ID, periodIds.get(0))
                            )).selectAll().execute();
    }
    
    /**
     * Both bounds are inclusive, so rows dated exactly on the first or last date are kept.
     */
    private static Constraint getDateConstraint(Date firstDate, Date lastDate) {
        return Constraints.and(
                Constraints.greaterThan(GipsCompositeResultType.THEORETICAL_END_DATE, firstDate),
                Constraints.lesserThan(GipsCompositeResultType.THEORETICAL_END_DATE, lastDate));
    }
    
    /**
     * A null frequency gives NULL_CONSTRAINT, so results of every frequency pass.
     */
    private static Constraint getFrequencyConstraint(Integer frequencyId) {
        if (frequencyId == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.equal(GipsCompositeResultType.FREQUENCY_ID, frequencyId);
    }
}
