/*
 * Loads the child portfolios of an aggregated portfolio over a date range and visits each child on
 * every date on which all children active that day hold positions. The constructor loads the
 * compositions once, clipping each one to the requested range. getCommonDates counts, for each
 * holding date, how many compositions have holdings on it. It keeps a date only when that count
 * equals the number of compositions active on the date. processCommonDates then calls the functor
 * for each sorted common date and each composition active on it. A date is visited first, then its
 * children.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregatedPtfCompositionLoader {
    private final Integer aggregatedPtfId;
    private final Date beginDate;
    private final Date endDate;
    private final Db db;
    private final List<Composition> compositions;

    public AggregatedPtfCompositionLoader(Integer aggregatedPtfId, Date beginDate, Date endDate, Db db) {
        this.aggregatedPtfId = aggregatedPtfId;
        this.beginDate = beginDate;
        // Stored one day later so the requested end date is still included by the half-open
        // checks: strictlyLesserThan in load and < in isInComposition.
        this.endDate = DateUtils.addDays(endDate, 1);
        this.db = db;
        // Compositions are read once here; later changes in the database are not seen by this
        // instance.
        this.compositions = load();
    }

    /**
     * Example: child A is active Jan 1 to Jan 31 and child B Jan 15 to Jan 31. Jan 10 has only A
     * active, and A holds positions, so 1 equals 1 and the date is kept. Jan 20 has both active
     * but only A holds positions, so 1 differs from 2 and the date is dropped.
     */
    private List<Date> getCommonDates() {
        HashMap<Date, Integer> holdingCountByDate = new HashMap<>();
        for (Composition composition : compositions) {
            List dates = getHoldingDates(composition);
            for (Object date : dates) {
                Date compoDate = (Date) date;
                // A date equal to the clipped end is skipped, since isInComposition treats the end
                // as outside the composition and counting it would break the comparison below.
                if (!composition.getEndDate().equals(compoDate)) {
                    holdingCountByDate.put(compoDate, getPreviousCount(holdingCountByDate, compoDate));
                }
            }
        }
        List<Date> commonDates = new ArrayList<>();
        for (Map.Entry<Date, Integer> entry : holdingCountByDate.entrySet()) {
            Integer count = entry.getValue();
            Date date = entry.getKey();
            // count is an Integer and compositionCount returns an int, so this unboxes and
            // compares values, not references.
            if (compositionCount(date) == count) {
                commonDates.add(date);
            }
        }
        // Sorted so callers see dates in a fixed order instead of HashMap iteration order.
        DateUtils.sortDates(commonDates, true);
        return commonDates;
    }

    public void processCommonDates(Functor functor) {
        List<Date> commonDates = getCommonDates();
        for (Date commonDate : commonDates) {
            for (Composition composition : compositions) {
                if (composition.isInComposition(commonDate)) {
                    functor.run(composition.getPortfId(), commonDate);
                }
            }
        }
    }

    private int compositionCount(Date date) {
        int count = 0;
        for (Composition composition : compositions) {
            if (composition.isInComposition(date)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns 1 for the first time a date is seen, otherwise the stored count plus one; the caller
     * writes the result back.
     */
    private static Integer getPreviousCount(HashMap<Date, Integer> holdingCountByDate, Date date) {
        Integer count = holdingCountByDate.get(date);
        if (count == null) {
            return 1;
        }
        return count + 1;
    }

    private List getHoldingDates(Composition composition) {
        // The distinct query returns each date once per composition, so one composition adds at
        // most 1 to a date's count.
        return db.getQueryBuilder(ATTRHoldingType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal((Field) ATTRHoldingType.PORTFOLIO_ID, composition.getPortfId()), Constraints.greaterThan((Field) ATTRHoldingType.DATE, composition.getBeginDate()), Constraints.lesserThan((Field) ATTRHoldingType.DATE, composition.getEndDate())})).select((Field) ATTRHoldingType.DATE).getDistinctQuery().get((Field) ATTRHoldingType.DATE);
    }

    private List<Composition> load() {
        // Keeps the parent's compositions that overlap the range: they begin before the bumped
        // end, and their end is either open (null) or after beginDate.
        List<ManagedObject> compositionMos = db.getQueryBuilder(PortfolioCompositionType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal((Field) PortfolioCompositionType.PARENT_PTF_ID, aggregatedPtfId), Constraints.strictlyLesserThan((Field) PortfolioCompositionType.BEGIN_DATE, endDate), Constraints.or(Constraints.isNull((Field) PortfolioCompositionType.END_DATE), Constraints.strictlyGreaterThan((Field) PortfolioCompositionType.END_DATE, beginDate))})).selectAll().getQuery().executeAsMoList();
        List<Composition> compositions = new ArrayList<>();
        for (ManagedObject compositionMo : compositionMos) {
            // Each composition is narrowed to the requested range with minDate and maxDate before
            // it is stored.
            Date minEndDate = DateUtils.minDate((Date) compositionMo.get((Field) PortfolioCompositionType.END_DATE), endDate);
            Date maxBeginDate = DateUtils.maxDate((Date) compositionMo.get((Field) PortfolioCompositionType.BEGIN_DATE), beginDate);
            compositions.add(new Composition((Integer) compositionMo.get((Field) PortfolioCompositionType.CHILD_PTF_ID), maxBeginDate, minEndDate));
        }
        return compositions;
    }

    public interface Functor {
        void run(Integer portfId, Date date);
    }

    /**
     * One child portfolio with the begin and end dates it contributes to the aggregate, already
     * clipped to the loader's range.
     */
    public static class Composition {
        private final Date beginDate;
        private final Date endDate;
        private final Integer portfId;

        public Composition(Integer portfId, Date beginDate, Date endDate) {
            this.endDate = endDate;
            this.beginDate = beginDate;
            this.portfId = portfId;
        }

        /**
         * Half-open interval on millisecond timestamps: begin is included and end excluded, so
         * begin Jan 1 and end Feb 1 include Jan 31 but not Feb 1, and the time of day counts.
         */
        boolean isInComposition(Date date) {
            return this.beginDate.getTime() <= date.getTime() && date.getTime() < this.endDate.getTime();
        }

        public Date getBeginDate() {
            return this.beginDate;
        }

        public Date getEndDate() {
            return this.endDate;
        }

        public Integer getPortfId() {
            return this.portfId;
        }
    }
}
