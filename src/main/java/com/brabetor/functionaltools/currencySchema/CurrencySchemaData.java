package com.brabetor.functionaltools.currencySchema;

import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CurrencySchemaData {
    /**
     * @return true for null currency schema (ie currency schema id was null)
     */
    boolean isEmpty();

    /**
     * Returns each distinct end date lying strictly inside (beginDate, endDate); a change exactly
     * on either bound is excluded.
     */
    Set<Date> getCurrencyChangingDates(Date beginDate, Date endDate);

    /**
     * Uses the same strict bounds as getCurrencyChangingDates, so it is true exactly when that set
     * would be non-empty.
     */
    boolean hasCurrencyChange(Date beginDate, Date endDate);

    /**
     * @param date should be a currency changing date
     * @throws com.brabetor.core.exception.InvalidCodeException if no currency of the schema ends at or after the provided date
     * @return the currency that just finished at the arg provided date for the schema
     */
    Currency getCurrencyBeforeChangingDate(Date date);

    /**
     * @param date should be a currency changing date
     * @throws com.brabetor.core.exception.InvalidCodeException if no currency of the schema ends after the provided date
     * @return the currency having just started after the currency end date = date (could be the same currency)
     */
    Currency getCurrencyAfterChangingDate(Date date);

    /**
     * @implNote {@link Map#put(Object, Object) LinkedHashMap.put()} will be called by inserting currency in the order of the
     * schema assocs is traversed so the returned map is also ordered
     */
    Map<Date, Currency> getCurrencyByEndDate();

    /**
     * The resolver reads this schema's assocs live, so a later switchTo on this schema changes
     * what the resolver sees.
     */
    CurrencySchemaResolver createResolver(CurrencyManager currencyManager);

    /**
     * Replaces the loaded schema in place; a null id turns this into an empty schema.
     */
    void switchTo(Integer currencySchemaId, Db db);

    /**
     * Currencies returned by this method are all the currencies that vary between the two dates provided in arguments.
     *
     * @implNote the returned list contains no duplicates
     */
    List<Currency> getCurrenciesBetweenTwoDates(Date startDate, Date endDate);
}
