/*
 * Picks which stored source holding of a portfolio share class a benchmark should use, and
 * packages the result with the currency, frequency, calendar and gross/net adjustment that go with
 * it. The constructor reads the ids and the date window from the benchmark definition, benchmark
 * and share. `getShareSourceHoldingUsedMo` loads every holding of the share and picks one of four
 * fallback chains, depending on whether the definition names a source and whether local currency
 * is wanted. Each chain tries currency-specific filters in order until one matches. A chain that
 * finds nothing, or finds more than one match, raises a private exception, which is turned into a
 * logged message and an invalid `ShareSourceHolding`.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public final class ShareSourceHoldingResolver {

    private final TechnicalMessageHandler messageHandler;

    private final ManagedObject benchmarkMo;
    private final ManagedObject portfolioMo;
    /**
     * Source id taken from the benchmark definition; null means no source was specified, and
     * `isSourceSpecified` uses that to choose between the specified-source and preferred-source
     * chains.
     */
    private final Integer sourceIdOnDefinition;
    private final Integer benchCurId;
    /**
     * Source id the share class marks as preferred; it is used only by the chains for a definition
     * that names no source.
     */
    private final Integer preferredSourceId;
    /**
     * Currency of the share class, matched only when local currency is requested.
     */
    private final Integer shareCurrencyId;
    private final Integer returnTypeOnDefinition;
    private final ManagedObject shareMo;

    /**
     * Begin date of the benchmark definition; `getDateFilter` and the no-source message both read
     * it.
     */
    private final Date beginDate;
    /**
     * Resolved once in the constructor by `resolveEndDate`, so it may come from the definition,
     * the benchmark's closing date or the calculation end date.
     */
    private final Date endDate;

    /**
     * All ids are read eagerly here, so later changes to the passed objects are not seen by the
     * lookups. `benchmarkMo` must be assigned before `resolveEndDate` runs, because that method
     * reads the field.
     */
    public ShareSourceHoldingResolver(ManagedObject benchmarkDefinitionMo, Date calculEndDate, ManagedObject benchmarkMo, ManagedObject portfolioMo, ManagedObject shareMo, TechnicalMessageHandler messageHandler) {
        this.benchmarkMo = benchmarkMo;
        this.portfolioMo = portfolioMo;
        this.shareMo = shareMo;
        this.messageHandler = messageHandler;

        beginDate = benchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE);
        endDate = resolveEndDate(calculEndDate, benchmarkDefinitionMo);

        sourceIdOnDefinition = benchmarkDefinitionMo.get(BenchmarkDefinitionType.SHARE_SOURCE_ID);
        returnTypeOnDefinition = benchmarkDefinitionMo.get(BenchmarkDefinitionType.SHARE_RETURN_TYPE_ID);
        benchCurId = benchmarkMo.get(BenchmarkType.CURRENCY_ID);
        preferredSourceId = shareMo.get(PortfolioShareClassType.PREFERRED_SOURCE_ID);
        shareCurrencyId = shareMo.get(PortfolioShareClassType.CURRENCY_ID);
    }

    /**
     * Loads all holdings for the share once and filters them in memory. With no source on the
     * definition and no holdings at all, the result falls back to a holding built from the share
     * itself. Otherwise one chain is run. Any `SourceNotFoundException` is logged through the
     * failure policy, and an invalid holding with `isValid()` false is returned instead of
     * throwing.
     */
    public ShareSourceHolding getShareSourceHoldingUsedMo(boolean localCurrency, Db db, BenchmarkStructure.FailurePolicy failurePolicy) {
        try {
            // Only the share id constrains the query, so holdings of every currency and date range
            // come back and are narrowed later by the filters.
            MoList allSourceMos = db.getQueryBuilder(ShareSourceHoldingType.INSTANCE,
                    Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)))
                    .selectAll().getQuery().executeAsMoList();
            // This shortcut applies only when no source is specified; a specified source with an
            // empty list falls through and ends in "no available source found".
            if (!isSourceSpecified() && allSourceMos.isEmpty()) {
                return new ShareSourceHolding(shareMo, portfolioMo, returnTypeOnDefinition);
            }

            ManagedObject sourceMo = null;
            // The four conditions cover every combination of the two flags. Each chain method
            // either returns a non-null holding or throws, so `sourceMo` is never null at the
            // return below.
            if (!isSourceSpecified() && !localCurrency) {

                //benchmark currency or main currency
                sourceMo = getShareSourceHoldingForNonSpecificSourceAndNoLocalCurrency(allSourceMos);

            } else if (!isSourceSpecified() && localCurrency) {

                //share currency, benchmark currency or main currency
                sourceMo = getShareSourceHoldingForNonSpecificSource(allSourceMos);

            } else if (isSourceSpecified() && !localCurrency) {

                //benchmark currency or main currency
                sourceMo = getShareSourceHoldingForSpecifiedSourceAndNoLocalCurrency(allSourceMos);

            } else if (isSourceSpecified() && localCurrency) {

                //share currency, benchmark currency or main currency
                sourceMo = getShareSourceHoldingForSpecifiedSource(allSourceMos);
            }

            // The holding's own currency, dates and source id are used, with frequency, calendar
            // and valuation type falling back to the share and then the portfolio.
            return new ShareSourceHolding(sourceMo, shareMo, portfolioMo, returnTypeOnDefinition);

        } catch (SourceNotFoundException sourceNotFoundException) {
            // The exception's message may be the no-source error or one of the "many source
            // holdings" errors; the policy decides how it is reported.
            failurePolicy.log(sourceNotFoundException.message, this.messageHandler);
            return new ShareSourceHolding();
        }
    }

    /**
     * Order: preferred source in benchmark currency, then any source in benchmark currency, then
     * preferred source flagged as main currency. Unlike the local-currency chain, it does not try
     * "any main-currency source".
     */
    private ManagedObject getShareSourceHoldingForNonSpecificSourceAndNoLocalCurrency(MoList allSourceMos) throws SourceNotFoundException {
        ManagedObject shareSourceHoldingMo;
        //benchmark currency or main currency
        shareSourceHoldingMo = getPreferredSourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        // May throw at once if several holdings match the benchmark currency. The main-currency
        // step is then skipped, because the exception leaves the whole chain.
        shareSourceHoldingMo = getAnySourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getPreferredSourceInMainCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }
        throw new SourceNotFoundException(getNoAvailabelSourcefoundMessage());
    }

    /**
     * Six steps: preferred then any source, first in share currency, then benchmark currency, then
     * main currency. For example, with share currency EUR and benchmark currency USD, a single USD
     * holding of a non-preferred source is returned only if nothing in EUR matches. Any "any" step
     * that sees more than one match ends the chain with an error.
     */
    private ManagedObject getShareSourceHoldingForNonSpecificSource(MoList allSourceMos) throws SourceNotFoundException {
        ManagedObject shareSourceHoldingMo;

        //share currency, benchmark currency or main currency
        shareSourceHoldingMo = getPreferedSourceInShareCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getAnySourceInShareCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getPreferredSourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getAnySourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getPreferredSourceInMainCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getAnySourceInMainCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        throw new SourceNotFoundException(getNoAvailabelSourcefoundMessage());
    }

    /**
     * The source id is fixed by the definition, so only its currency varies: benchmark currency
     * first, then the row flagged as main currency.
     */
    private ManagedObject getShareSourceHoldingForSpecifiedSourceAndNoLocalCurrency(MoList allSourceMos) throws SourceNotFoundException {
        ManagedObject shareSourceHoldingMo;

        //benchmark currency or main currency
        shareSourceHoldingMo = getSpecifiedSourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        shareSourceHoldingMo = getSpecifiedSourceInMainCurrency(allSourceMos);
        if (shareSourceHoldingMo != null) {
            return shareSourceHoldingMo;
        }

        throw new SourceNotFoundException(getNoAvailabelSourcefoundMessage());
    }

    /**
     * Same as the non-local specified chain, but the share currency is tried first.
     */
    private ManagedObject getShareSourceHoldingForSpecifiedSource(MoList allSourceMos) throws SourceNotFoundException {
        ManagedObject shareSourceHolding;

        shareSourceHolding = getSpecifiedSourceInShareCurrency(allSourceMos);
        if (shareSourceHolding != null) {
            return shareSourceHolding;
        }

        shareSourceHolding = getSpecifiedSourceInBenchmarkCurrency(allSourceMos);
        if (shareSourceHolding != null) {
            return shareSourceHolding;
        }

        shareSourceHolding = getSpecifiedSourceInMainCurrency(allSourceMos);
        if (shareSourceHolding != null) {
            return shareSourceHolding;
        }

        throw new SourceNotFoundException(getNoAvailabelSourcefoundMessage());
    }

    /**
     * With several matches, `getFirstOrNull` keeps the first in list order; no ambiguity error is
     * raised for preferred or specified lookups.
     */
    private ManagedObject getPreferredSourceInBenchmarkCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, preferredSourceId),
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, benchCurId),
                getDateFilter()})).getFirstOrNull();
    }

    private ManagedObject getSpecifiedSourceInBenchmarkCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceIdOnDefinition),
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, benchCurId),
                getDateFilter()})).getFirstOrNull();
    }

    /**
     * Requires both the definition's source id and the share currency, plus the date window.
     */
    private ManagedObject getSpecifiedSourceInShareCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceIdOnDefinition),
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, shareCurrencyId),
                getDateFilter()})).getFirstOrNull();
    }

    /**
     * `IS_MAIN_CURRENCY` is compared with the integer 1, so holdings with any other value or null
     * are excluded.
     */
    private ManagedObject getSpecifiedSourceInMainCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceIdOnDefinition),
                new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, Integer.valueOf(1)),
                getDateFilter()})).getFirstOrNull();
    }

    /**
     * Ignores the source id, so two sources quoted in the benchmark currency over the period are
     * ambiguous. That case throws an error naming the currency, benchmark and share, and does not
     * pick one of them.
     */
    private ManagedObject getAnySourceInBenchmarkCurrency(MoList allSourceMos) throws SourceNotFoundException {
        MoList mos = allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, benchCurId),
                getDateFilter()}));

        // Zero matches returns null so the caller can move on to the next step; only counts above
        // one are errors.
        if (mos.size() > 1) {
            throw new SourceNotFoundException(Message.error("msg.many.source.holding.in.bench.currency")
                    .setLgEntity("BENCH_CUR_NAME", KeyBuilder.createSingle(TCurrencyType.INSTANCE, benchCurId))
                    .set("BENCH_NAME", benchmarkMo.get(BenchmarkType.BENCH_NAME))
                    .set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
            );
        }

        return mos.getFirstOrNull();
    }

    private ManagedObject getPreferedSourceInShareCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, preferredSourceId),
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, shareCurrencyId),
                getDateFilter()})).getFirstOrNull();
    }

    /**
     * Share-currency counterpart of the benchmark-currency lookup; more than one match throws an
     * error naming the share currency and share.
     */
    private ManagedObject getAnySourceInShareCurrency(MoList allSourceMos) throws SourceNotFoundException {
        MoList mos = allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, shareCurrencyId),
                getDateFilter()}));

        if (mos.size() > 1) {
            throw new SourceNotFoundException(Message.error("msg.many.source.holding.in.share.currency")
                    .setLgEntity("SHARE_CUR_NAME", KeyBuilder.createSingle(TCurrencyType.INSTANCE, shareCurrencyId))
                    .set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
            );
        }

        return mos.getFirstOrNull();
    }

    private ManagedObject getPreferredSourceInMainCurrency(MoList allSourceMos) {
        return allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, preferredSourceId),
                new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, Integer.valueOf(1)),
                getDateFilter()})).getFirstOrNull();
    }

    /**
     * Last resort of the local-currency non-specified chain; several main-currency holdings over
     * the period are reported as ambiguous.
     */
    private ManagedObject getAnySourceInMainCurrency(MoList allSourceMos) throws SourceNotFoundException {
        MoList mos = allSourceMos.filter(new AndFilter(new MoFilter[]{
                new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, Integer.valueOf(1)),
                getDateFilter()}));

        if (mos.size() > 1) {
            throw new SourceNotFoundException(Message.error("msg.many.source.holding.in.main.currency").set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME)));
        }
        return mos.getFirstOrNull();
    }

    private boolean isSourceSpecified() {
        return sourceIdOnDefinition != null;
    }

    /**
     * The holding must start before the benchmark begin date and be open-ended or end after the
     * resolved end date, so only holdings spanning the whole benchmark period qualify. A new
     * filter object is built on each call.
     */
    private MoFilter getDateFilter() {
        return new AndFilter(new MoFilter[]{
                new LesserThanFilter(ShareSourceHoldingType.START_DATE, beginDate),
                new OrFilter(new MoFilter[]{
                        new IsNullFilter(ShareSourceHoldingType.END_DATE),
                        new GreaterThanFilter(ShareSourceHoldingType.END_DATE, endDate)
                })
        });
    }

    /**
     * Priority: the definition's end date, then the benchmark's closing date, then the calculation
     * end date passed in. All three may be null, leaving `endDate` null.
     */
    private Date resolveEndDate(Date calculEndDate, ManagedObject benchmarkDefinitionMo) {
        Date endDate = benchmarkDefinitionMo.get(BenchmarkDefinitionType.END_DATE);
        if (endDate == null) {
            endDate = benchmarkMo.get(BenchmarkType.CLOSING_DATE);
        }
        if (endDate == null) {
            endDate = calculEndDate;
        }
        return endDate;
    }

    private Message getNoAvailabelSourcefoundMessage() {
        Message message = Message.error("msg.check.benchmark.share.no.available.source.found")
                .set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
                .set("BEGIN_DATE", beginDate);

        // A null end date is reported with a nested "no end date" message, not a null parameter.
        if (endDate != null) {
            message.set("END_DATE", endDate);
        } else {
            message.set("END_DATE", Message.error("msg.check.benchmark.no.end.date"));
        }
        return message;
    }

    /**
     * Checked exception used only to carry a ready-made user message out of the chains; it sets no
     * exception message, and the caller reads the `message` field directly.
     */
    private static class SourceNotFoundException extends Exception {

        private final Message message;

        private SourceNotFoundException(Message message) {
            this.message = message;
        }
    }

    /**
     * Adjustment needed to bring the share's return into line with the return type the benchmark
     * definition asks for.
     */
    public enum GrossUpNetDownType {
        NOTHING,
        GROSS_UP,
        NET_DOWN
    }

    /**
     * Immutable result of resolution. The three private constructors stand for "no source found"
     * (invalid), "share without holdings" and "selected holding".
     */
    public static class ShareSourceHolding {

        private final Currency currency;
        private final int frequencyId;
        private final Integer calendarId;
        private final Integer sourceId;
        private final Date startDate;
        private final Date endDate;
        private final boolean isValid;
        private final ManagedObject sourceMo;
        private final GrossUpNetDownType grossUpNetDownType;


        /**
         * Invalid holding, used when no source could be found.
         */
        private ShareSourceHolding() {
            this.sourceMo = null;
            // The invalid holding still carries a non-null currency object built on the undefined
            // currency, with a null key, so callers reading `getCurrency()` do not get null.
            this.currency = Currency.create(TCurrencyType.UNDEFINED_CURRENCY, ShareSourceHoldingType.CURRENCY_ID, ShareSourceHoldingType.CURRENCY_ID.getObjectType(), Key.NULL);
            this.sourceId = null;
            // -1 marks a missing frequency; the valid constructors take the id resolved from the
            // holding, share or portfolio.
            this.frequencyId = -1;
            this.calendarId = null;
            this.grossUpNetDownType = GrossUpNetDownType.NOTHING;
            this.startDate = null;
            this.endDate = null;
            this.isValid = false;
        }

        /**
         * Used when the share has no holdings at all; currency comes from the share and the source
         * id is the undefined-source id, and there are no holding dates.
         */
        private ShareSourceHolding(ManagedObject shareMo, ManagedObject portfolioMo, Integer returnTypeOnDefinition) {
            this.sourceMo = null;
            this.currency = Currency.create(shareMo, PortfolioShareClassType.CURRENCY_ID);
            this.sourceId = TSourceHoldingType.MO_UNDEFINED.getId();
            this.frequencyId = resolveFrequencyId(shareMo, portfolioMo);
            this.calendarId = resolveCalendarId(shareMo, portfolioMo);
            this.grossUpNetDownType = resolveGrossUpNetDownType(shareMo, portfolioMo, returnTypeOnDefinition);
            this.startDate = null;
            this.endDate = null;
            this.isValid = true;
        }

        /**
         * `sourceMo` is assigned first because the three `resolve*` helpers read the field to try
         * the holding's own values before the share and portfolio.
         */
        private ShareSourceHolding(ManagedObject sourceMo, ManagedObject shareMo, ManagedObject portfolioMo, Integer returnTypeOnDefinition) {
            this.sourceMo = sourceMo;
            this.currency = Currency.create(sourceMo, ShareSourceHoldingType.CURRENCY_ID);
            this.sourceId = sourceMo.get(ShareSourceHoldingType.SOURCE_HOLDING_ID);
            this.frequencyId = resolveFrequencyId(shareMo, portfolioMo);
            this.calendarId = resolveCalendarId(shareMo, portfolioMo);
            this.grossUpNetDownType = resolveGrossUpNetDownType(shareMo, portfolioMo, returnTypeOnDefinition);
            this.startDate = sourceMo.get(ShareSourceHoldingType.START_DATE);
            this.endDate = sourceMo.get(ShareSourceHoldingType.END_DATE);
            this.isValid = true;
        }

        /**
         * Valuation type is taken from the holding, then the share, then the portfolio. Null, or
         * any value other than gross of fees, counts as net, and the same holds for a null
         * definition return type.
         */
        private GrossUpNetDownType resolveGrossUpNetDownType(ManagedObject shareMo, ManagedObject portfolioMo, Integer returnTypeOnDefinition) {
            Integer valuationType = null;
            if (sourceMo != null) {
                valuationType = sourceMo.get(ShareSourceHoldingType.VALUATION_TYPE_ID);
            }
            if (valuationType == null) {
                valuationType = shareMo.get(PortfolioShareClassType.VALUATION_TYPE_ID);
            }
            if (valuationType == null) {
                valuationType = portfolioMo.get(PortfolioType.VALUATION_TYPE_ID);
            }

            boolean shareIsInGross = TTotalReturnNetOrGrossShareValueType.MO_GROSS_OF_FEES.getId().equals(valuationType);
            boolean constituentIsInGross = TTotalReturnNetOrGrossShareValueType.MO_GROSS_OF_FEES.getId().equals(returnTypeOnDefinition);

            // Example: definition gross and share net gives `GROSS_UP`; definition net and share
            // gross gives `NET_DOWN`; equal sides give `NOTHING`.
            if (constituentIsInGross && !shareIsInGross) {
                return GrossUpNetDownType.GROSS_UP;
            } else if (!constituentIsInGross && shareIsInGross) {
                return GrossUpNetDownType.NET_DOWN;
            }
            return GrossUpNetDownType.NOTHING;
        }

        /**
         * Same holding, share, portfolio fallback as the valuation type, returned as a primitive
         * int.
         */
        private int resolveFrequencyId(ManagedObject shareMo, ManagedObject portfolioMo) {
            Integer frequency = null;
            if (sourceMo != null) {
                frequency = sourceMo.get(ShareSourceHoldingType.FREQUENCY_ID);
            }
            if (frequency == null) {
                frequency = shareMo.get(PortfolioShareClassType.FREQUENCY_ID);
            }
            if (frequency == null) {
                frequency = portfolioMo.get(PortfolioType.FREQUENCY_ID);
            }
            return frequency;
        }

        /**
         * Unlike frequency, the calendar stays an Integer, so a null after all three fallbacks is
         * returned as null.
         */
        private Integer resolveCalendarId(ManagedObject shareMo, ManagedObject portfolioMo) {
            Integer calendar = null;
            if (sourceMo != null) {
                calendar = sourceMo.get(ShareSourceHoldingType.CALENDAR_ID);
            }
            if (calendar == null) {
                calendar = shareMo.get(PortfolioShareClassType.CALENDAR_ID);
            }
            if (calendar == null) {
                calendar = portfolioMo.get(PortfolioType.CALENDAR_ID);
            }
            return calendar;
        }

        public Currency getCurrency() {
            return currency;
        }

        public int getFrequencyId() {
            return frequencyId;
        }

        public Integer getCalendarId() {
            return calendarId;
        }

        public Integer getSourceId() {
            return sourceId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public ManagedObject getSourceMo() {
            return sourceMo;
        }

        public boolean isValid() {
            return isValid;
        }

        /**
         * Package-private, so only classes in this package can read the gross/net adjustment.
         */
        GrossUpNetDownType getGrossUpNetDownType() {
            return grossUpNetDownType;
        }
    }
}
