package com.brabetor.functionaltools;

import com.brabetor.core.services.StatelessService;
import com.brabetor.core.util.period.Period;

import java.util.Set;

/**
 * Both methods return sets, so duplicate currency and period pairs collapse through
 * CurrencyOnPeriod equality.
 */
public interface FirmCurrenciesService extends StatelessService<FirmCurrenciesService> {

    /**
     * Given a firm and a period, this method provides the list of fx currencies ids relations according to the interval
     *  between launch dates of the two fx currencies of an fx rates.
     *  If one of the two fx currencies has no launch date, the period will starts from the beginning of the firm launch period.
     *
     * @param firmIds The ids of the firms from which information come from.
     * @param period The period considered.
     * @param dateMode The dateMode for the request on the database concerning fx rates. See {@link com.brabetor.core.sql.requestbuilders.QueryBuilder}.
     * @return A set of fx relation
     */
    Set<CurrencyOnPeriod> resolveForFxRates(Integer firmIds, Period period, int dateMode);

    /**
     * Given a firm and a period, this method provides the list of currencies ids according to when the risk free results exists.
     *
     * @param firmIds The ids of the firms from which information come from.
     * @param period The period considered.
     * @param dateMode The dateMode for the request on the database concerning risk free results. See {@link com.brabetor.core.sql.requestbuilders.QueryBuilder}.
     * @return A set of currencies simple object with no period information.(Should then be used only for request in database !)
     */
    Set<CurrencyOnPeriod> resolveForRiskFreeRates(Integer firmIds, Period period, int dateMode);
}
