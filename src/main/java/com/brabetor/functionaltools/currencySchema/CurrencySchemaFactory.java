/*
 * Builds CurrencySchemaData objects that load a currency schema row and its currency assocs from
 * the database, sort the assocs by END_DATE, and answer which currency applies around each change
 * date. switchTo loads the schema row first, then its assocs, then a reversed copy used for
 * backward walks. A resolver created from a schema reads those lists directly on every call, so it
 * follows later switchTo calls. Resolvers move amounts along the schema with each assoc's
 * irrevocable conversion rate, dividing going forward and multiplying going backward. DEFAULT
 * holds no schema row and no assocs.
 */
package com.brabetor.functionaltools.currencySchema;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CurrencySchemaFactory {
    /**
     * A null currency schema, used as a placeholder by other components in the event they do not feature a currency schema.
     */
    public static final CurrencySchemaData DEFAULT = new CurrencySchemaImpl(null, null);

    /**
     * The database is queried inside the constructor, so db must be usable here unless
     * currencySchemaId is null.
     */
    public static CurrencySchemaData createCurrencySchema(Integer currencySchemaId, Db db) {
        return new CurrencySchemaImpl(currencySchemaId, db);
    }

    /**
     * The schema and its assocs are loaded on creation and reloaded on {@link #switchTo(Integer, Db)}.
     */
    private static class CurrencySchemaImpl implements CurrencySchemaData {
        private ManagedObject currencySchemaMo;
        /**
         * Assocs of the schema sorted by END_DATE, and empty when no schema id was given; most
         * lookups scan it front to back and return the first match.
         */
        private MoList currencySchemaAssocMos;
        /**
         * Built from the sorted list and then reversed, so it runs in descending end-date order
         * for adjustToHistoricalAmount.
         */
        private MoList revertedCurrencySchemaAssocMos;

        /**
         * A null id builds an empty schema without touching db, which is why DEFAULT can pass a
         * null Db.
         */
        private CurrencySchemaImpl(Integer currencySchemaId, Db db) {
            switchTo(currencySchemaId, db);
        }

        @Override
        public void switchTo(Integer currencySchemaId, Db db) {
            // Must run before initCurrencySchemaAssocMos, which reads this field for the schema id
            // and returns an empty list when it is null.
            currencySchemaMo = initCurrencySchemaMo(currencySchemaId, db);
            currencySchemaAssocMos = initCurrencySchemaAssocMos(db);
            revertedCurrencySchemaAssocMos = new MoList(currencySchemaAssocMos);
            Collections.reverse(revertedCurrencySchemaAssocMos);
        }

        @Override
        public boolean isEmpty() {
            // True for a null schema id, and also for a schema row that has no assocs.
            return currencySchemaAssocMos.isEmpty();
        }

        @Override
        public Set<Date> getCurrencyChangingDates(Date beginDate, Date endDate) {
            // By the strict filters, an end date equal to beginDate or endDate is not counted; the
            // result is a Set, so assocs sharing an end date yield one date.
            return currencySchemaAssocMos.filter(
                    new AndFilter(
                            new StrictlyGreaterThanFilter(CurrencySchemaAssocType.END_DATE, beginDate),
                            new StrictlyLesserThanFilter(CurrencySchemaAssocType.END_DATE, endDate)
                    )
            ).getUniqueValues(CurrencySchemaAssocType.END_DATE);
        }

        @Override
        public boolean hasCurrencyChange(Date beginDate, Date endDate) {
            // Same exclusive window as getCurrencyChangingDates, only testing whether anything
            // matches.
            return currencySchemaAssocMos.filter(
                    new AndFilter(
                            new StrictlyGreaterThanFilter(CurrencySchemaAssocType.END_DATE, beginDate),
                            new StrictlyLesserThanFilter(CurrencySchemaAssocType.END_DATE, endDate)
                    )
            ).isNotEmpty();
        }

        @Override
        public Currency getCurrencyBeforeChangingDate(Date date) {
            // Relies on the END_DATE sort: with A ending D1, B ending D2 and C open-ended, date D1
            // returns A because its end equals date, while a date after D1 up to D2 returns B. An
            // empty schema falls straight through to the exception.
            for (ManagedObject currencySchemaAssocMo : currencySchemaAssocMos) {
                Date endDate = currencySchemaAssocMo.get(CurrencySchemaAssocType.END_DATE);
                if (endDate == null || DateUtils.isAfterOrEquals(endDate, date)) {
                    return Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID);
                }
            }
            throw new InvalidCodeException("A currency schema should always have its last end date set to null");
        }

        @Override
        public Currency getCurrencyAfterChangingDate(Date date) {
            // Unlike getCurrencyBeforeChangingDate, an empty schema answers Currency.NULL instead
            // of throwing.
            if (isEmpty()) {
                return Currency.NULL;
            }
            // Strict comparison: with the same A, B, C, date D1 skips A and returns B, the
            // currency that starts right after that change.
            for (ManagedObject currencySchemaAssocMo : currencySchemaAssocMos) {
                Date endDate = currencySchemaAssocMo.get(CurrencySchemaAssocType.END_DATE);
                if (endDate == null || DateUtils.isAfter(endDate, date)) {
                    return Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID);
                }
            }
            throw new InvalidCodeException("A currency schema should always have its last end date set to null");
        }

        @Override
        public Map<Date, Currency> getCurrencyByEndDate() {
            // Keyed by END_DATE, so an open-ended assoc becomes a null key, which LinkedHashMap
            // accepts; if two assocs share an end date, the later currency replaces the value but
            // keeps the first insertion position.
            Map<Date, Currency> currencyIdByEndDate = new LinkedHashMap<>(currencySchemaAssocMos.size());
            currencySchemaAssocMos.forEachMoRun(mo -> {
                Currency currency = Currency.create(mo, CurrencySchemaAssocType.CURRENCY_ID);
                currencyIdByEndDate.put(mo.get(CurrencySchemaAssocType.END_DATE), currency);
            });
            return currencyIdByEndDate;
        }

        @Override
        public CurrencySchemaResolver createResolver(CurrencyManager currencyManager) {
            // Each call gives a new resolver bound to this instance itself, not to the lists as
            // they are now.
            return new CurrencySchemaResolverImpl(this, currencyManager);
        }

        @Override
        public List<Currency> getCurrenciesBetweenTwoDates(Date startDate, Date endDate) {
            // Holds the previous assoc's end date, so each pass tests the range from
            // startRangeDate to endRangedate; null marks the first range, which has no lower
            // bound.
            Date startRangeDate = null;
            Set<Currency> currencies = new HashSet<>();
            Map<Date, Currency> currencyIdByEndDate = getCurrencyByEndDate();
            Set<Date> endRangeDates = currencyIdByEndDate.keySet();
            for (Date endRangedate : endRangeDates) {
                Currency currency = currencyIdByEndDate.get(endRangedate);
                // First range: kept when it ends after either query date.
                if (startRangeDate == null && (DateUtils.isAfter(endRangedate, startDate) || DateUtils.isAfter(endRangedate, endDate))) {
                    currencies.add(currency);
                }
                // Open-ended last range: kept when it begins before either query date.
                if (endRangedate == null && (DateUtils.isBefore(startRangeDate, startDate) || DateUtils.isBefore(startRangeDate, endDate))) {
                    currencies.add(currency);
                }
                // Inner ranges are kept when a query date falls inside them or a range bound falls
                // inside the query window. With A ending D1, B ending D2, C open and a window
                // strictly between D1 and D2, A ends too early, C starts too late, and only B is
                // added.
                if (startRangeDate != null && endRangedate != null &&
                        (DateUtils.isBetween(startDate, startRangeDate, endRangedate) || DateUtils.isBetween(endDate, startRangeDate, endRangedate))) {
                    currencies.add(currency);
                }
                if (startRangeDate != null && endRangedate != null &&
                        (DateUtils.isBetween(startRangeDate, startDate, endDate) || DateUtils.isBetween(endRangedate, startDate, endDate))) {
                    currencies.add(currency);
                }
                startRangeDate = endRangedate;
            }
            // The HashSet keeps each Currency once by its equality, and the returned list has no
            // defined order.
            return new ArrayList<>(currencies);
        }

        private ManagedObject initCurrencySchemaMo(Integer currencySchemaId, Db db) {
            // A null id yields a null schema row without a query, which makes the assoc list empty
            // too.
            if (currencySchemaId == null) {
                return null;
            }
            return db.getQueryBuilder(
                    CurrencySchemaType.INSTANCE,
                    Constraints.equal(CurrencySchemaType.ID, currencySchemaId)
            ).selectAll()
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        }

        private MoList initCurrencySchemaAssocMos(Db db) {
            if (currencySchemaMo == null) {
                return MoList.empty();
            }
            MoList assocMos =
                    db.getQueryBuilder(
                            CurrencySchemaAssocType.INSTANCE,
                            Constraints.equal(CurrencySchemaAssocType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID))
                    )
                            .selectAll()
                            .getQuery()
                            .executeAsMoList();
            // The first-match scans in this file depend on this END_DATE order.
            assocMos = assocMos.sort(
                    MoSorter.initWithComparator(
                            new MoFieldComparator(CurrencySchemaAssocType.END_DATE, true, false, false)));
            return assocMos;
        }

        @Override
        public String toString() {
            // Empty text for a null schema; otherwise NAME, which the resolver puts into its
            // exception messages.
            if (currencySchemaMo == null) {
                return "";
            }
            return currencySchemaMo.get(CurrencySchemaType.NAME);
        }
    }

    /**
     * Resolver bound to the CurrencySchemaImpl it is constructed from; it reads that schema's assocs directly.
     */
    private static class CurrencySchemaResolverImpl implements CurrencySchemaResolver {
        /**
         * Its assoc lists are read on every call, so a switchTo on it changes what this resolver
         * sees.
         */
        private final CurrencySchemaImpl currencySchema;

        private final CurrencyManager currencyManager;

        private CurrencySchemaResolverImpl(CurrencySchemaImpl currencySchema, CurrencyManager currencyManager) {
            this.currencySchema = currencySchema;
            this.currencyManager = currencyManager;
        }

        @Override
        public boolean isCurrencyInSchema(Currency currency) {
            // Matching goes through currencyManager.areSameCurrency, not Currency equality.
            for (ManagedObject mo : currencySchema.currencySchemaAssocMos) {
                if (currencyManager.areSameCurrency(currency, Currency.create(mo, CurrencySchemaAssocType.CURRENCY_ID))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isCurrencyAfterChangingDate(Currency currencyNav, Date navDate) {
            // navDate must equal an assoc end date exactly; otherwise the answer is false without
            // a scan.
            if (!currencySchema.currencySchemaAssocMos.getUniqueValues(CurrencySchemaAssocType.END_DATE)
                    .contains(navDate)) {
                return false;
            }
            // Trails one assoc behind, so when it equals navDate the current assoc is the currency
            // starting after that change; navDate D1 compares currencyNav with B. A navDate equal
            // to the last non-null end date has no following assoc and reaches the exception.
            Date previousChangeDate = null;
            for (ManagedObject currencySchemaAssocMo : currencySchema.currencySchemaAssocMos) {
                if (previousChangeDate != null && DateUtils.equals(navDate, previousChangeDate)) {
                    return currencyManager.areSameCurrency(
                            currencyNav,
                            Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID));
                }
                previousChangeDate = currencySchemaAssocMo.get(CurrencySchemaAssocType.END_DATE);
            }
            throw new InvalidCodeException("A currency schema should always have its last end date set to null");
        }

        /**
         * Adjusts the provided amount & currency from the change point of the matching currency up to the targetCurrency.
         * <p>
         * Currencies used are the ones of the currency schema
         *
         * @throws com.brabetor.core.exception.InvalidCodeException if [targetCurrency] is not in schema, or if a needed
         *                                                       irrevocable conversion rate is not set
         */
        @Override
        public AmountAndCurrencyFromSchema adjustToCurrentAmount(
                double amount,
                Date amountDate,
                Currency targetCurrency,
                AmountType amountType) {
            // The currency the amount is held in: BEGIN takes the one starting after amountDate,
            // END the one ending at or after it.
            Currency amountCurrency = amountType.getCurrencyAtDate(amountDate, this);
            if (currencyManager.areSameCurrency(amountCurrency, targetCurrency)) {
                return new AmountAndCurrencyFromSchema(amount, targetCurrency);
            }
            if (!isCurrencyInSchema(targetCurrency)) {
                // Target currency is not in this currency schema
                throw new InvalidCodeException("Currency #" + targetCurrency.getCurrencyId() + " is not in currency schema " + toString());
            }
            // First assoc of amountCurrency still running at amountDate; dividing starts from it.
            ManagedObject currencySchemaAssocForAmount = getCurrencySchemaAssocMo(amountCurrency, amountDate);

            // Walks forward, dividing by the rate of the amount's assoc and of each later one
            // until the target is met. With A rate 2 ending D1, B rate 5 ending D2 and C open, 100
            // in A to C gives 100/2 = 50, then 50/5 = 10, returned when C is reached.
            boolean adjust = false;
            for (ManagedObject currencySchemaAssocMo : currencySchema.currencySchemaAssocMos) {
                if (currencyManager.areSameCurrency(
                        targetCurrency,
                        Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID))) {
                    // Tested before the divide, so the target's own rate is never applied.
                    return getAmountAndCurrencyFromSchemaWithValuationPoint(amount, targetCurrency, amountCurrency);
                }
                if (((Object) currencySchemaAssocMo).equals(currencySchemaAssocForAmount)) {
                    adjust = true;
                }
                if (adjust) {
                    // Any crossed assoc with a null rate makes getIrrevocableConversionRate throw.
                    amount /= getIrrevocableConversionRate(currencySchemaAssocMo);
                }
            }
            return getAmountAndCurrencyFromSchemaWithValuationPoint(amount, amountCurrency, targetCurrency);
        }

        @Override
        public AmountAndCurrencyFromSchema adjustToHistoricalAmount(
                double amount,
                Currency amountCurrency,
                Date targetDate,
                AmountType amountType) {
            // Currency in effect at targetDate, chosen by amountType as in adjustToCurrentAmount.
            Currency targetCurrency = amountType.getCurrencyAtDate(targetDate, this);
            if (currencyManager.areSameCurrency(amountCurrency, targetCurrency)) {
                return new AmountAndCurrencyFromSchema(amount, amountCurrency);
            }
            // First assoc of amountCurrency ending at or after targetDate; the backward walk
            // starts applying rates after it.
            ManagedObject currencySchemaAssocForAmount = getCurrencySchemaAssocMo(amountCurrency, targetDate);
            if (currencySchemaAssocForAmount == null) {
                throw new InvalidCodeException("Currency #" + amountCurrency.getCurrencyId() + " is not in currency schema " + toString());
            }
            boolean adjust = false;
            // Multiplying comes before the target test, so the amount's own rate is skipped and
            // the target's rate is applied. With the same schema, 10 in C to A skips C, multiplies
            // by 5 at B giving 50 and by 2 at A giving 100, undoing the forward example.
            for (ManagedObject currencySchemaAssocMo : currencySchema.revertedCurrencySchemaAssocMos) {
                if (adjust) {
                    amount *= getIrrevocableConversionRate(currencySchemaAssocMo);
                }
                // Matches by currency id here, while the forward walk uses areSameCurrency.
                if (IntegerUtils.equals(
                        targetCurrency.getCurrencyId(),
                        currencySchemaAssocMo.get(CurrencySchemaAssocType.CURRENCY_ID))) {
                    return getAmountAndCurrencyFromSchemaWithValuationPoint(amount, targetCurrency, amountCurrency);
                }
                if (((Object) currencySchemaAssocMo).equals(currencySchemaAssocForAmount)) {
                    adjust = true;
                }
            }
            return new AmountAndCurrencyFromSchema(amount, targetCurrency);
        }

        @Override
        public AmountAndCurrencyFromSchema convertAmount(double amount, Currency amountCurrency, Currency targetCurrency) {
            if (currencyManager.areSameCurrency(amountCurrency, targetCurrency)) {
                return new AmountAndCurrencyFromSchema(amount, targetCurrency);
            }
            //Find amount date
            Date sourceSchemaAssocDate = getCurrencySchemaAssocMo(amountCurrency).get(CurrencySchemaAssocType.END_DATE);
            // Each currency's position is the END_DATE of its first assoc in sorted order, from
            // getCurrencySchemaAssocMo.
            Date targetSchemaAssocDate = getCurrencySchemaAssocMo(targetCurrency).get(CurrencySchemaAssocType.END_DATE);
            double convertedValue;
            // A source ending earlier is carried forward with adjustToCurrentAmount, using its own
            // end date and AmountType.END so the currency picked is the one ending at or after
            // that date; otherwise the amount is carried back to the target's end date.
            if (DateUtils.isBefore(sourceSchemaAssocDate, targetSchemaAssocDate)) {
                convertedValue =
                        adjustToCurrentAmount(amount, sourceSchemaAssocDate, targetCurrency, AmountType.END)
                                .getAmount();
            } else {
                // The other way around
                convertedValue =
                        adjustToHistoricalAmount(
                                amount,
                                amountCurrency,
                                targetSchemaAssocDate,
                                AmountType.END)
                                .getAmount();
            }

            // Only the amount is kept; the currency returned is targetCurrency itself, not the one
            // chosen by the adjust methods.
            return new AmountAndCurrencyFromSchema(convertedValue, targetCurrency);
        }

        /**
         * First assoc holding the currency in end-date order, or null when the currency is not in
         * the schema.
         */
        private ManagedObject getCurrencySchemaAssocMo(Currency targetCurrency) {
            for (ManagedObject currencySchemaAssocMo : currencySchema.currencySchemaAssocMos) {
                if (currencyManager.areSameCurrency(
                        Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID), targetCurrency)) {
                    return currencySchemaAssocMo;
                }
            }
            return null;
        }

        private double getIrrevocableConversionRate(ManagedObject currencySchemaAssocMo) {
            // Rates are read per assoc only when a walk crosses it, so a missing rate fails only
            // the conversions that pass through that assoc.
            Double irrevocableConversionRate = currencySchemaAssocMo.get(CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE);
            if (irrevocableConversionRate == null) {
                throw new InvalidCodeException(
                        CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE.getName()
                                + " must not be null for currency #"
                                + currencySchemaAssocMo.get(CurrencySchemaAssocType.CURRENCY_ID)
                                + " which ends at "
                                + DateUtils.format(currencySchemaAssocMo.get(CurrencySchemaAssocType.END_DATE))
                                + " for currency schema "
                                + toString());
            }
            return irrevocableConversionRate;
        }

        private ManagedObject getCurrencySchemaAssocMo(Currency currency, Date date) {
            ManagedObject selectedCurrencySchemaAssocMo = null;
            for (ManagedObject currencySchemaAssocMo : currencySchema.currencySchemaAssocMos) {
                Date currencySchemaAssocEndDate = currencySchemaAssocMo.get(CurrencySchemaAssocType.END_DATE);
                // Needs both an end date at or after date and the same currency; the first such
                // assoc wins because the list is sorted by end date.
                if (DateUtils.isBeforeOrEquals(date, currencySchemaAssocEndDate)
                        && currencyManager.areSameCurrency(
                        Currency.create(currencySchemaAssocMo, CurrencySchemaAssocType.CURRENCY_ID), currency)) {
                    selectedCurrencySchemaAssocMo = currencySchemaAssocMo;
                    break;
                }
            }
            return selectedCurrencySchemaAssocMo;
        }

        /**
         * These CurrencySchemaData methods forward to the bound schema; createResolver gives a
         * resolver over that same schema, and switchTo reloads the schema shared with it.
         */
        @Override
        public boolean isEmpty() {
            return currencySchema.isEmpty();
        }

        @Override
        public Set<Date> getCurrencyChangingDates(Date beginDate, Date endDate) {
            return currencySchema.getCurrencyChangingDates(beginDate, endDate);
        }

        @Override
        public boolean hasCurrencyChange(Date beginDate, Date endDate) {
            return currencySchema.hasCurrencyChange(beginDate, endDate);
        }

        @Override
        public Currency getCurrencyBeforeChangingDate(Date date) {
            return currencySchema.getCurrencyBeforeChangingDate(date);
        }

        @Override
        public Currency getCurrencyAfterChangingDate(Date date) {
            return currencySchema.getCurrencyAfterChangingDate(date);
        }

        @Override
        public Map<Date, Currency> getCurrencyByEndDate() {
            return currencySchema.getCurrencyByEndDate();
        }

        @Override
        public CurrencySchemaResolver createResolver(CurrencyManager currencyManager) {
            return currencySchema.createResolver(currencyManager);
        }

        @Override
        public void switchTo(Integer currencySchemaId, Db db) {
            currencySchema.switchTo(currencySchemaId, db);
        }

        @Override
        public List<Currency> getCurrenciesBetweenTwoDates(java.util.Date startDate, java.util.Date endDate) {
            return currencySchema.getCurrenciesBetweenTwoDates(startDate, endDate);
        }

        @Override
        public String toString() {
            return currencySchema.toString();
        }

        private AmountAndCurrencyFromSchema getAmountAndCurrencyFromSchemaWithValuationPoint(
                double amount,
                Currency targetCurrency,
                Currency amountCurrency) {
            // currencyManager picks the currency for this pair of currencies; the amount itself is
            // passed through unchanged.
            Currency currencyWithSameValuationPoint =
                    currencyManager.getCurrencyWithSameValuationPoint(targetCurrency, amountCurrency);
            return new AmountAndCurrencyFromSchema(amount, currencyWithSameValuationPoint);
        }
    }
}
