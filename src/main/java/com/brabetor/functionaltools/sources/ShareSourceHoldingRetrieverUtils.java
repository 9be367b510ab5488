/*
 * Builds database constraints and queries for share source holdings and share net values. It
 * selects the source holdings of one share class, or of every class of a portfolio, that overlap a
 * date window. It assembles net-value filters from the share class, currency, source holding, NAV
 * type and backfill flag, and finds the earliest of the latest net-value dates across currencies
 * and sources. Each currency variant funnels into the five-argument getShareNetValueConstraint,
 * which turns the NAV type id into a filter through ConstraintNavTypeVisitor. The minimum-date
 * search reuses both the holding query and the private date-overlap constraint. All methods are
 * static, share no state and build fresh constraints on each call.
 */
package com.brabetor.functionaltools.sources;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TNavTypeType;

import java.util.Date;

public class ShareSourceHoldingRetrieverUtils {
    /**
     * Runs the query at once against db and returns all columns of every matching holding row. The
     * share filter and the window-overlap filter are ANDed, so a row must satisfy both.
     */
    public static MoList getValidShareSourceHoldingMos(final Integer shareId,
                                                       final Integer portfId,
                                                       final Date     beginDate,
                                                       final Date     endDate,
                                                       final Db       db) {
        // With no shareId, the filter compares two columns rather than a column and a value. This
        // joins source holdings to portfolio share classes so that only classes whose PORTF_ID
        // equals portfId survive. Once shareId is given, portfId plays no part.
        final Constraint shareIdConstraint;
        if (shareId == null) {
            shareIdConstraint =
                            Constraints.and(Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID,
                                                              PortfolioShareClassType.PORTF_SHARE_ID),
                                            Constraints.equal(PortfolioShareClassType.PORTF_ID,
                                                              portfId));
        }
        else {
            shareIdConstraint =
                            Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, shareId);
        }
        
        final Constraint dateConstraint = getValidShareSourceHoldingDateConstraint(beginDate, endDate);
        return db.getQueryBuilder(ShareSourceHoldingType.INSTANCE, Constraints.and(shareIdConstraint, dateConstraint))
            .selectAll()
            .getQuery()
            .executeAsMoList();
    }
    
    /**
     * Treats each holding as the span from START_DATE up to END_DATE, where a null END_DATE means
     * still open, and keeps it if that span overlaps the window. Both bounds are strict. For a
     * window from day 30 to day 60, a holding from day 10 to day 35 matches, one ending exactly on
     * day 30 does not, and one starting on day 60 does not either.
     */
    private static Constraint getValidShareSourceHoldingDateConstraint(final Date beginDate, final Date endDate) {
        return Constraints.and(Constraints.strictlyLesserThan(ShareSourceHoldingType.START_DATE, endDate),
                               Constraints.or(Constraints.isNull(ShareSourceHoldingType.END_DATE),
                                              Constraints.strictlyGreaterThan(ShareSourceHoldingType.END_DATE, beginDate)));
    }
    
    /**
     * Delegates to the five-argument overload with the retriever's own NAV currency constraint, so
     * the currency filter is whatever getNavCurrencyConstraint builds.
     */
    public static Constraint getShareNetValueConstraint(final ManagedObject                  portfShareMo,
                                                        final Integer                        sourceHoldingId,
                                                        final Integer                        navTypeId,
                                                        final ShareSourceHoldingRetriever sourceHoldingRetriever,
                                                        final Boolean                        useBackfill) {
        return getShareNetValueConstraint(portfShareMo,
                                          sourceHoldingId,
                                          navTypeId,
                                          sourceHoldingRetriever.getNavCurrencyConstraint(),
                                          useBackfill);
    }
    
    /**
     * Always filters on exactly one NAV_CURRENCY_ID. With target 5 and reporting 5, currency 5 is
     * used. With target 5 and reporting 7, or with a null reporting currency, the retriever picks
     * the currency in force after its change on date.
     */
    public static Constraint getShareNetValueConstraintWithUniqueCurrency(final ManagedObject                  portfShareMo,
                                                                          final Integer                        sourceHoldingId,
                                                                          final Integer                        navTypeId,
                                                                          final ShareSourceHoldingRetriever sourceHoldingRetriever,
                                                                          final Date                           date,
                                                                          final Boolean                        useBackfill,
                                                                          final Integer                        targetCurrencyId,
                                                                          final Integer                        reportingCurrencyId) {
        
        final Constraint shareValueConstraint;
        // The explicit null test means the reporting branch needs a non-null reporting currency,
        // whatever IntegerUtils.equals does with two nulls.
        if ((reportingCurrencyId != null) && (IntegerUtils.equals(targetCurrencyId, reportingCurrencyId))) {
            shareValueConstraint = ShareSourceHoldingRetrieverUtils.getShareNetValueConstraint(portfShareMo,
                                                                                               sourceHoldingId,
                                                                                               navTypeId,
                                                                                               Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, reportingCurrencyId),
                                                                                               useBackfill);
        }
        else {
            shareValueConstraint = ShareSourceHoldingRetrieverUtils.getShareNetValueConstraint(portfShareMo,
                                                                                               sourceHoldingId,
                                                                                               navTypeId,
                                                                                               Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID,
                                                                                                                 sourceHoldingRetriever.getCurrencyAfterChangingDate(date).getCurrencyId()),
                                                                                               useBackfill);
        }
        
        return shareValueConstraint;
    }
    
    /**
     * Uses the same branch test as the unique-currency variant. When the target is not the
     * reporting currency, it falls back to the retriever's own currency constraint rather than one
     * currency chosen by date, so it needs no date.
     */
    public static Constraint getShareNetValueConstraintWithReportingCurrency(final ManagedObject                  portfShareMo,
                                                                             final Integer                        sourceHoldingId,
                                                                             final Integer                        navTypeId,
                                                                             final Boolean                        useBackfill,
                                                                             final ShareSourceHoldingRetriever sourceHoldingRetriever,
                                                                             final Integer                        targetCurrencyId,
                                                                             final Integer                        reportingCurrencyId) {
        
        final Constraint shareValueConstraint;
        if ((reportingCurrencyId != null) && (IntegerUtils.equals(targetCurrencyId, reportingCurrencyId))) {
            shareValueConstraint = ShareSourceHoldingRetrieverUtils.getShareNetValueConstraint(portfShareMo,
                                                                                               sourceHoldingId,
                                                                                               navTypeId,
                                                                                               Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, reportingCurrencyId),
                                                                                               useBackfill);
        }
        else {
            shareValueConstraint = ShareSourceHoldingRetrieverUtils.getShareNetValueConstraint(portfShareMo,
                                                                                               sourceHoldingId,
                                                                                               navTypeId,
                                                                                               sourceHoldingRetriever,
                                                                                               useBackfill);
        }
        
        return shareValueConstraint;
    }
    
    /**
     * Core builder that every other net-value constraint method reaches. The NAV type id is
     * translated first, then five filters are ANDed: the share class id read from portfShareMo,
     * the supplied currency constraint, the source holding id, the NAV type and the backfill flag.
     */
    public static Constraint getShareNetValueConstraint(final ManagedObject portfShareMo,
                                                        final Integer       sourceHoldingId,
                                                        final Integer       navTypeId,
                                                        final Constraint    currencyConstraint,
                                                        final Boolean       useBackfill) {
        
        // The visitor carries its result from the visit call to getConstraint, and a fresh
        // instance per call keeps calls independent. Its constraint field stays null until
        // TNavTypeType.visit invokes one of its methods.
        final ConstraintNavTypeVisitor navTypeVisitor = new ConstraintNavTypeVisitor();
        TNavTypeType.visit(navTypeVisitor, navTypeId);
        
        final Constraint[] constraints = {Constraints.equal(ShareNetValueType.PORTF_SHARE_ID,
                                                            portfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
                                          currencyConstraint,
                                          Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID,
                                                            sourceHoldingId),
                                          navTypeVisitor.getConstraint(),
                                          ShareNetValueType.getUseBackfillConstraint(useBackfill)};
        
        return Constraints.and(constraints);
    }
    
    /**
     * Returns the earliest of the latest non-backfill net-value dates of the share, one latest
     * date per group, and returns null when the aggregate yields no groups.
     */
    public static Date getMinLastShareValuationDateForAllCurrencyAndSource(final Integer shareId, final Date infDate, final Date supDate, final Db db) {
        // Only whether this list is empty is used. It decides whether net values are grouped by
        // currency alone or joined to the source holdings valid in the window.
        final MoList shareSourceHoldingMos = getValidShareSourceHoldingMos(shareId, null, infDate, supDate, db);
        
        final AggregateQuery.AggregateValue<Date>[] lastDates;
        if (shareSourceHoldingMos.isEmpty()) {
            // No holding overlaps the window, so this takes the latest date per NAV currency over
            // all the share's non-backfill net values, with no window restriction.
            lastDates = db.getAggregateBuilder(ShareNetValueType.INSTANCE,
                                               Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, shareId),
                                                               ShareNetValueType.getUseBackfillConstraint(false)))
                .groupBy(ShareNetValueType.NAV_CURRENCY_ID)
                .getMaxQuery(ShareNetValueType.DATE)
                .getValues();
        }
        else {
            // Joins net values to source holdings on share class, currency and source holding, and
            // requires the holding to overlap infDate to supDate. The window bounds the holding
            // rather than the net-value dates, and the maximum is taken per pair of currency and
            // source holding.
            lastDates = db.getAggregateBuilder(ShareNetValueType.INSTANCE,
                                               Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, shareId),
                                                               ShareNetValueType.getUseBackfillConstraint(false),
                                                               Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, ShareSourceHoldingType.PORTF_SHARE_ID),
                                                               Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, ShareSourceHoldingType.CURRENCY_ID),
                                                               Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID, ShareSourceHoldingType.SOURCE_HOLDING_ID),
                                                               getValidShareSourceHoldingDateConstraint(infDate, supDate)))
                .groupBy(ShareNetValueType.NAV_CURRENCY_ID, ShareNetValueType.SOURCE_HOLDING_ID)
                .getMaxQuery(ShareNetValueType.DATE)
                .getValues();
        }
        
        // Keeps the minimum of the per-group maxima: with groups ending on day 20 and day 15, the
        // result is day 15. Whether the first value replaces the starting null is decided by
        // DateUtils.isBefore.
        Date minLastShareValuationDate = null;
        for (final AggregateQuery.AggregateValue<Date> lastDate : lastDates) {
            final Date lastShareValuationDate = lastDate.getValue();
            if (DateUtils.isBefore(lastShareValuationDate, minLastShareValuationDate)) {
                minLastShareValuationDate = lastShareValuationDate;
            }
        }
        
        return minLastShareValuationDate;
    }

    /**
     * Turns a NAV type id into a NAV_TYPE_ID filter. A single type gives one equality, while a
     * combined type gives an OR of equalities, so a net value of any listed type matches.
     */
    private static class ConstraintNavTypeVisitor implements TNavTypeType.NavTypeVisitor {
        private Constraint constraint;
        
        @Override
        public void visitNull() {
            this.constraint = Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.UNDEFINED_VALUE);  // Doit retourner le constraint par défaut ie: Aucune valo
        }

        @Override
        public void visitUnaudited() {
            this.constraint = Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.UNAUDITED_VALUE);
        }

        @Override
        public void visitAudited() {
            this.constraint = Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.AUDITED_VALUE);
        }

        @Override
        public void visitHistoric() {
            this.constraint = Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.HISTORIC_VALUE);
        }
        
        @Override
        public void visitUnauditedAndHistoric() {
            this.constraint = Constraints.or(Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.UNAUDITED_VALUE),
                                             Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.HISTORIC_VALUE));
        }

        @Override
        public void visitAuditedAndHistoric() {
            this.constraint = Constraints.or(Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.AUDITED_VALUE),
                                             Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.HISTORIC_VALUE));
        }

        @Override
        public void visitUnauditedAndAudited() {
            // The order of operands inside the OR does not change which rows match, here or in the
            // three-way case below.
            this.constraint = Constraints.or(Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.AUDITED_VALUE),
                                             Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.UNAUDITED_VALUE));
        }
         
        @Override
        public void visitUnauditedAndAuditedAndHistoric() {
            this.constraint = Constraints.or(Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.HISTORIC_VALUE),
                                             Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.AUDITED_VALUE),
                                             Constraints.equal(ShareNetValueType.NAV_TYPE_ID, TNavTypeType.UNAUDITED_VALUE));
        }
        
        /**
         * Returns the constraint set by the most recent visit call.
         */
        public Constraint getConstraint() {
            return this.constraint;
        }
    }


    /**
     * The share class's own valuation type takes precedence, and the portfolio's is read only when
     * the share class field is null.
     */
    public static Integer getValuationTypeId(final ManagedObject shareMo, final ManagedObject portfolioMo) {
        final Integer valuationTypeId = shareMo.get(PortfolioShareClassType.VALUATION_TYPE_ID);
        if (valuationTypeId != null) {
            return valuationTypeId;
        }

        return portfolioMo.get(PortfolioType.VALUATION_TYPE_ID);
    }
}
