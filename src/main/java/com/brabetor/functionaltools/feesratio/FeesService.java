/*
 * Service contract for a share's fees: whether any exist before a date, and its sorted fees ratios
 * over a period for a fee category, with market values drawn from a MarketValueProvider.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;

public interface FeesService extends StatelessService<FeesService>{

    boolean hasFeesBefore(ManagedObject shareMo, Date date);

    List<FeesRatio> getSortedFeesRatios(ManagedObject shareMo, int feeCategoryId, Date periodBeginDate, Date periodEndDate, MarketValueProvider marketValueProvider, TechnicalMessageHandler messageHandler);

    interface MarketValueProvider {
        /**
         * Provider that returns null for every date and currency.
         */
        MarketValueProvider NULL = (date, targetCurrency) -> null;
        Double getMarketValue(Date d, Currency targetCurrency);
    }
}
