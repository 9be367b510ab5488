/*
 * Converts amounts between currencies using daily rates held in memory for a fixed date window,
 * loading each currency's rates through one reusable database query the first time that currency
 * is needed. A conversion replaces the source with a currency sharing the target's valuation
 * point, fetches both cached rate arrays, and hands them to a short-lived converter that divides
 * the target rate by the source rate for the requested day. When a day has no quote, the converter
 * steps back to earlier days as the laps mode allows. The reference currency is seeded with a rate
 * of 1.0 on every day, and close must be called to release the shared query.
 */
package com.brabetor.functionaltools;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.tech.ParamManagerImpl;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.treatments.LimitedMessageHandlerDecorator;
import com.brabetor.treatments.LogTechnicalMessageHandler;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CurrencyManager implements AutoCloseable {
    private static final Log log = LogFactory.getLog(CurrencyManager.class);

    private final Db db;
    private final CurrencyLapsMode currencyLapsMode;
    private TechnicalMessageHandler messageHandler;

    /**
     * Per-currency rate arrays, filled lazily by getCurrencyQuote; lookups rely on Currency's
     * equals and hashCode.
     */
    private final Map<Currency, CurrencyQuotes> currencyQuotesByCurrency = new HashMap<>();
    /**
     * Built once in the constructor and reused for every currency load; it is obtained as not
     * auto-closed, which is why close releases it.
     */
    private final Query query;
    private final GenericAccessorHolder<Date> dateHolder = new GenericAccessorHolder<>();
    private final GenericAccessorHolder<Double> rateHolder = new GenericAccessorHolder<>();
    /**
     * Carries the currency id the shared query filters on; initCurrencyQuote sets it just before
     * each execution, so two loads must not interleave.
     */
    private final ValueOperand operand = new ValueOperand(CurrencyQuoteType.CURRENCY_ID);

    /**
     * Start of the cached window, moved earlier than the requested begin date by currencyLaps days
     * so stepped-back lookups near the start still land in the cache.
     */
    private final Date beginDate;
    private final int days;
    private final Currency refCurrency;
    /**
     * Maximum number of days a conversion may step back; it stays 0 unless the laps mode sets it.
     */
    private int currencyLaps = 0;
    private CurrencyManager.QuoteCollector quoteCollector;

    private final int maxLimitationMessage;
    private final CurrencyValuationPointResolver valuationPointResolver;

    public CurrencyManager(Date beginDate, Date endDate, CurrencyManager.CurrencyLapsMode currencyLapsMode, Db db) {
        this(beginDate, endDate, currencyLapsMode, db, new ParamManagerImpl(db));
    }

    public CurrencyManager(Period currencyPeriod, CurrencyManager.CurrencyLapsMode currencyLapsDisabled, Db db) {
        this(currencyPeriod.getBeginDate(), currencyPeriod.getEndDate(), currencyLapsDisabled, db);
    }

    /**
     * Order matters here: maxLimitationMessage must be assigned before setMessageHandler wraps the
     * handler with it, and the handler must exist before the laps messages below are logged.
     */
    public CurrencyManager(Date beginDate, Date endDate, CurrencyManager.CurrencyLapsMode currencyLapsMode, Db db, ParamManager paramManager) {
        this.quoteCollector = CurrencyManager.QuoteCollector.NULL;
        this.currencyLapsMode = currencyLapsMode;
        this.db = db;
        this.valuationPointResolver = new CurrencyValuationPointResolver(db);
        this.maxLimitationMessage = paramManager.getMessageLimitation();
        this.refCurrency = paramManager.getRefCurrency();
        if(this.refCurrency.getCurrencyId() == null) {
            throw new InvalidDataException(Message.error("msg.integrationService.noRefCurrency"));
        } else {
            this.setMessageHandler(new LogTechnicalMessageHandler(log));
            // Example: a begin date of 10 January with currency laps 3 moves the cache start to 7
            // January, so stepping back three days from 10 January still reads index 0.
            if(CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED == currencyLapsMode) {
                Integer paramCurrencyLaps = paramManager.getCurrencyLaps();
                // Without the parameter the laps stay 0, so conversions never step back, and only
                // a warning records this.
                if(paramCurrencyLaps == null) {
                    this.messageHandler.log(Message.warning("msg.integrationService.noDelayForCurrency"), beginDate, endDate);
                } else {
                    this.currencyLaps = paramCurrencyLaps.intValue();
                    this.messageHandler.log(Message.info("msg.integrationService.currencyLaps").set("CURRENCY_LAPS", Integer.valueOf(this.currencyLaps)), beginDate, endDate);
                }

                this.beginDate = DateUtils.addDays(beginDate, -this.currencyLaps);
            } else if(CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED_ONLY_ON_WE == currencyLapsMode) {
                // Two days lets a lookup on a weekend date step back across Saturday and Sunday.
                this.currencyLaps = 2;
                this.beginDate = DateUtils.addDays(beginDate, -this.currencyLaps);
            } else {
                this.beginDate = beginDate;
            }

            // Quote arrays get days + 1 slots, so both ends of the window have a slot.
            this.days = DateUtils.daysBetween(this.beginDate, endDate);
            this.currencyQuotesByCurrency.put(this.refCurrency, new CurrencyManager.CurrencyQuotes(this.days, this.refCurrency, 1.0D));
            // The DATE bounds limit the loaded rows to the window, which is what keeps the day
            // offsets computed in initCurrencyQuote inside the array.
            this.query = this.db.getQueryBuilder(CurrencyQuoteType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal(this.operand), Constraints.greaterThan(CurrencyQuoteType.DATE, this.beginDate), Constraints.lesserThan(CurrencyQuoteType.DATE, endDate)})).retrieve(CurrencyQuoteType.DATE, this.dateHolder).retrieve(CurrencyQuoteType.RATE, this.rateHolder).getNotAutoClosedQuery();
        }
    }

    public void setMessageHandler(TechnicalMessageHandler messageHandler) {
        // Every handler, including the default set by the constructor, is wrapped in
        // LimitedMessageHandlerDecorator with the configured message limit.
        this.messageHandler = new LimitedMessageHandlerDecorator(messageHandler, this.maxLimitationMessage);
    }

    public double convertAmount(double amount, Date date, Currency sourceCurrency, Currency targetCurrency) throws BsmSystemException {
        // Only the source is checked here; an undefined target is rejected later through
        // isUndefined in getCrossCurrencyAndQuoteDate.
        if(sourceCurrency != null && sourceCurrency.getCurrencyId() != null) {
            return this.convertAmountAndGetQuoteDate(amount, date, sourceCurrency, targetCurrency).getFirst().doubleValue();
        } else {
            throw new InvalidCodeException("Source currency cannot be null!");
        }
    }

    public Double getCrossCurrency(Date date, Currency sourceCurrency, Currency targetCurrency) throws BsmSystemException {
        return this.getCrossCurrencyAndQuoteDate(date, sourceCurrency, targetCurrency).getFirst();
    }

    public KeyPair<Double, Date> getCrossCurrencyAndQuoteDate(Date date, Currency sourceCurrency, Currency targetCurrency) throws BsmSystemException {
        if(sourceCurrency.isUndefined()) {
            throw new BsmSystemException(sourceCurrency.getUndefinedCurrencyErrorMessage());
        } else if(targetCurrency.isUndefined()) {
            throw new BsmSystemException(targetCurrency.getUndefinedCurrencyErrorMessage());
        } else if(this.areSameCurrency(sourceCurrency, targetCurrency)) {
            return new KeyPair(Double.valueOf(1.0D), date);
        } else {
            // The source side uses the currency the valuation point resolver returns for this
            // source and target pair. A new converter is built on each call, so it picks up the
            // current quoteCollector and message handler.
            CurrencyManager.CurrencyQuotes from = this.getCurrencyQuote(this.getCurrencyWithSameValuationPoint(sourceCurrency, targetCurrency));
            CurrencyManager.CurrencyQuotes to = this.getCurrencyQuote(targetCurrency);
            CurrencyManager.DefaultCurrencyConverter converter = new CurrencyManager.DefaultCurrencyConverter(this.beginDate, from, to, this.currencyLaps, this.currencyLapsMode, this.quoteCollector, this.db);
            return converter.computeCross(date, this.messageHandler);
        }
    }

    public Double computeReturn(Date beginDate, Date endDate, Currency sourceCurrency, Currency targetCurrency) {
        Double beginRate = this.getCrossCurrency(beginDate, sourceCurrency, targetCurrency);
        Double endRate = this.getCrossCurrency(endDate, sourceCurrency, targetCurrency);
        // Example: a cross of 1.10 at the begin date and 1.21 at the end date gives 1.21 / 1.10 -
        // 1 = 0.10.
        return Double.valueOf(DoubleUtils.substract(DoubleUtils.divide(endRate, beginRate), 1.0D));
    }

    public boolean isConversionRequired(Currency sourceCurrency, Currency targetCurrency) {
        return !this.areSameCurrency(sourceCurrency, targetCurrency);
    }

    public Currency getRefCurrency() {
        return this.refCurrency;
    }

    public int getCurrencyLaps() {
        return this.currencyLaps;
    }

    public Double getCurrencyQuoteAtDate(Currency currency, Date date) {
        // Unlike getCurrencyQuote, a currency not yet cached is loaded here but not stored in the
        // map, so the query runs again on the next call for it.
        CurrencyManager.CurrencyQuotes currencyQuotes = this.currencyQuotesByCurrency.get(currency);
        if(currencyQuotes == null) {
            currencyQuotes = this.initCurrencyQuote(currency);
        }

        // The index is the day offset from the cache start. A day with no loaded quote returns
        // 0.0, and only dates outside the window return null.
        int index = (int)(DateUtils.getDateInDay(date) - DateUtils.getDateInDay(this.beginDate));
        return index >= 0 && index < currencyQuotes.getQuote().length?Double.valueOf(currencyQuotes.getQuote()[index]):null;
    }

    public ManagedObject getCurrencyMo(Currency currency) {
        return this.valuationPointResolver.getCurrencyMo(currency);
    }

    @Override
    public void close() {
        // Any exception from closing the query is swallowed, so close never throws.
        try {
            if(this.query != null) {
                this.query.close();
            }
        } catch (Exception e) {
        }

    }

    public void setQuoteCollector(CurrencyManager.QuoteCollector quoteCollector) {
        this.quoteCollector = quoteCollector;
    }

    public CurrencyValuationPointResolver getValuationPointResolver() {
        return this.valuationPointResolver;
    }

    public Currency getCurrencyWithSameValuationPoint(Currency sourceCurrency, Currency currencyWithValuationPoint) throws BsmSystemException {
        return this.valuationPointResolver.getCurrencyWithSameValuationPoint(sourceCurrency, currencyWithValuationPoint);
    }

    public boolean areSameCurrency(Currency sourceCurrency, Currency targetCurrency) {
        return this.valuationPointResolver.areSameCurrency(sourceCurrency, targetCurrency);
    }

    public boolean areSameCurrencyAndSameValuationPoint(Currency sourceCurrency, Currency targetCurrency) {
        // Plain equality, whereas areSameCurrency defers to the valuation point resolver.
        return sourceCurrency.equals(targetCurrency);
    }

    /**
     * Returns the converted amount together with the date of the quote actually used, which is
     * earlier than the requested date when stepping back was needed.
     */
    KeyPair<Double, Date> convertAmountAndGetQuoteDate(double amount, Date date, Currency sourceCurrency, Currency targetCurrency) throws BsmSystemException {
        KeyPair<Double, Date> crossWithDate = this.getCrossCurrencyAndQuoteDate(date, sourceCurrency, targetCurrency);
        double amountConverted = amount * crossWithDate.getFirst().doubleValue();
        return new KeyPair(Double.valueOf(amountConverted), crossWithDate.getSecond());
    }

    /**
     * Loads a currency on first use and stores it, so later conversions reuse the same array.
     */
    private CurrencyManager.CurrencyQuotes getCurrencyQuote(Currency currency) {
        CurrencyManager.CurrencyQuotes currencyQuotes = this.currencyQuotesByCurrency.get(currency);
        if(currencyQuotes == null) {
            currencyQuotes = this.initCurrencyQuote(currency);
            this.currencyQuotesByCurrency.put(currency, currencyQuotes);
        }

        return currencyQuotes;
    }

    private CurrencyManager.CurrencyQuotes initCurrencyQuote(Currency currency) {
        // Days without a row keep 0.0, which getCross treats as a missing quote.
        CurrencyManager.CurrencyQuotes currencyQuotes = new CurrencyManager.CurrencyQuotes(this.days, currency, 0.0D);
        this.operand.setValue(currency.getCurrencyId());
        MoStream moStream = this.query.executeAsStream();
        Accessor<Date> dateAccessor = this.dateHolder.getAccessor();
        Accessor<Double> rateAccessor = this.rateHolder.getAccessor();
        long beginDay = DateUtils.getDateInDay(this.beginDate);

        try {
            while(moStream.next()) {
                // Example: with the cache starting on 7 January, a row dated 9 January stores its
                // rate at index 2.
                int dayCount = (int)(DateUtils.getDateInDay(dateAccessor.get()) - beginDay);
                currencyQuotes.quote[dayCount] = DoubleUtils.getDouble(rateAccessor.get());
            }
        } finally {
            moStream.close();
        }

        return currencyQuotes;
    }

    private static class DefaultCurrencyConverter {
        private final Db db;
        private final CurrencyManager.CurrencyQuotes from;
        private final CurrencyManager.CurrencyQuotes to;
        private final int currencyLaps;
        private final long beginDay;
        private final CurrencyManager.CurrencyLapsMode currencyLapsMode;
        private final CurrencyManager.QuoteCollector quoteCollector;

        DefaultCurrencyConverter(Date beginDate, CurrencyManager.CurrencyQuotes from, CurrencyManager.CurrencyQuotes to, int currencyLaps, CurrencyManager.CurrencyLapsMode currencyLapsMode, CurrencyManager.QuoteCollector quoteCollector,Db db) {
            this.from = from;
            this.to = to;
            this.currencyLaps = currencyLaps;
            this.currencyLapsMode = currencyLapsMode;
            this.quoteCollector = quoteCollector;
            this.db = db;
            this.beginDay = DateUtils.getDateInDay(beginDate);
        }

        KeyPair<Double, Date> computeCross(Date date, TechnicalMessageHandler messageHandler) {
            // retry counts the step-backs still allowed.
            int retry = Math.abs(this.currencyLaps);
            Date quoteDate = date;

            // Steps back one day at a time until a quote is found or the allowed delay is exhausted
            while(true) {
                try {
                    double cross = this.getCross(quoteDate);
                    // retry differs from its starting value only after a failed attempt, so this
                    // warning is logged exactly when an earlier date was used.
                    if(retry != Math.abs(this.currencyLaps)) {
                        messageHandler.log(Message.warning("msg.integrationService.delayUsed").set("QUOTE_DATE", quoteDate).set("DATE", date).setLgEntity("FROM", KeyBuilder.createSingle(TCurrencyType.INSTANCE, this.from.currency.getCurrencyId())).setLgEntity("TO", KeyBuilder.createSingle(TCurrencyType.INSTANCE, this.to.currency.getCurrencyId())), date, date);
                    }

                    // Each currency and date pair is added once. The default NULL collector
                    // reports nothing as contained and ignores additions.
                    if(this.quoteCollector != null) {
                        if(!this.quoteCollector.containQuote(this.from.currency, quoteDate)) {
                            this.quoteCollector.addQuote(this.from.currency, quoteDate);
                        }

                        if(!this.quoteCollector.containQuote(this.to.currency, quoteDate)) {
                            this.quoteCollector.addQuote(this.to.currency, quoteDate);
                        }
                    }

                    return new KeyPair(Double.valueOf(cross), quoteDate);
                } catch (CurrencyManager.DefaultCurrencyConverter.SearchCurrencyException e) {
                    --retry;
                    // Outside weekend mode the search stops once retry goes negative: with laps 2
                    // and a request for 12 March, the 12th, 11th and 10th are tried before the
                    // error. In weekend mode retry is ignored and stepping back continues only
                    // while the failed date is a weekend day, so a missing Monday fails at once
                    // while a missing Sunday moves to Saturday, then Friday.
                    if(CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED_ONLY_ON_WE != this.currencyLapsMode && retry < 0 || CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED_ONLY_ON_WE == this.currencyLapsMode && !DateUtils.isWeekEndDay(quoteDate)) {
                        // The error names the currency and the last date tried, not the requested
                        // date.
                        throw new BsmSystemException(Message.error("msg.currencyManager.noCurrencyQuoteFound").setLgEntity("NAME", KeyBuilder.createSingle(TCurrencyType.INSTANCE, e.currencyId)).set("ID", e.currencyId).set("DATE", e.date));
                    }

                    quoteDate = DateUtils.addDays(quoteDate, -1);
                }
            }
        }

        private double getCross(Date date) throws CurrencyManager.DefaultCurrencyConverter.SearchCurrencyException {
            // Dates outside the cached window fall back to a direct query for that exact day.
            int index = (int)(DateUtils.getDateInDay(date) - this.beginDay);
            double fromQuote;
            if(index >= 0 && index < this.from.quote.length) {
                fromQuote = this.from.quote[index];
            } else {
                fromQuote = this.fallbackGetCross(this.from.getCurrency(), date);
            }

            double toQuote;
            if(index >= 0 && index < this.to.quote.length) {
                toQuote = this.to.quote[index];
            } else {
                toQuote = this.fallbackGetCross(this.to.getCurrency(), date);
            }

            // A rate of 0.0 counts as no quote for that day, whether the slot was never filled or
            // the stored rate is zero. Throwing here lets computeCross step back.
            if(fromQuote == 0.0D) {
                this.noCurrencyQuote(date, this.from.getCurrency());
            }

            if(toQuote == 0.0D) {
                this.noCurrencyQuote(date, this.to.getCurrency());
            }

            // Example: a from rate of 1.25 and a to rate of 1.0 give a cross of 0.8.
            return toQuote / fromQuote;
        }

        /**
         * Builds a one-off query matching the exact currency and date; try-with-resources closes
         * both the query and its stream.
         */
        private double fallbackGetCross(Currency currency, Date date) throws CurrencyManager.DefaultCurrencyConverter.SearchCurrencyException {
            CurrencyManager.log.info("Internal cache problem detected for currency " + currency.getCurrencyId() + " at " + date + " use fallback (not optimized) accessor ");
            GenericAccessorHolder<Double> rate = new GenericAccessorHolder<>();
            QueryBuilder queryBuilder = this.db.getQueryBuilder(CurrencyQuoteType.INSTANCE, Constraints.and(Constraints.equal(CurrencyQuoteType.CURRENCY_ID, currency.getCurrencyId()), Constraints.equal(CurrencyQuoteType.DATE, date))).retrieve(CurrencyQuoteType.RATE, rate);
            try (Query currencyQuoteByIdAndDateQuery = queryBuilder.getQuery(); MoStream stream = currencyQuoteByIdAndDateQuery.executeAsStream()) {
                if(stream.next()) {
                    return DoubleUtils.getDouble(rate.getAccessor().get());
                }

                this.noCurrencyQuote(date, currency);
                return -1.0D;
            }
        }

        private void noCurrencyQuote(Date date, Currency currency) throws CurrencyManager.DefaultCurrencyConverter.SearchCurrencyException {
            throw new CurrencyManager.DefaultCurrencyConverter.SearchCurrencyException(currency.getCurrencyId(), date);
        }

        /**
         * Checked and private to the converter, it signals a missing quote to computeCross, which
         * either retries an earlier day or turns it into a BsmSystemException.
         */
        private static class SearchCurrencyException extends Exception {
            private final Integer currencyId;
            private final Date date;

            private SearchCurrencyException(Integer currencyId, Date date) {
                this.currencyId = currencyId;
                this.date = date;
            }
        }
    }

    public interface QuoteCollector {
        /**
         * Default collector installed by the constructor; it records nothing.
         */
        CurrencyManager.QuoteCollector NULL = new CurrencyManager.QuoteCollector() {
            @Override
            public void addQuote(Currency currency, Date date) {
            }

            @Override
            public boolean containQuote(Currency currency, Date date) {
                return false;
            }
        };

        void addQuote(Currency currency, Date date);

        boolean containQuote(Currency currency, Date date);
    }

    /**
     * Chooses how far conversions step back: by the configured number of days, only across weekend
     * days, or not at all.
     */
    public enum CurrencyLapsMode {
        CURRENCY_LAPS_ENABLED_ONLY_ON_WE,
        CURRENCY_LAPS_ENABLED,
        CURRENCY_LAPS_DISABLED
    }

    static class CurrencyQuotes {
        private final double[] quote;
        private final Currency currency;

        CurrencyQuotes(int days, Currency currency, double rate) {
            this.currency = currency;
            // One slot per day from the cache start through the end date inclusive, indexed by day
            // offset from the cache start.
            this.quote = new double[days + 1];

            for(int i = 0; i < this.quote.length; ++i) {
                this.quote[i] = rate;
            }

        }

        Currency getCurrency() {
            return this.currency;
        }

        /**
         * Returns the backing array itself, so writes through it change the cached rates.
         */
        public double[] getQuote() {
            return this.quote;
        }
    }
}
