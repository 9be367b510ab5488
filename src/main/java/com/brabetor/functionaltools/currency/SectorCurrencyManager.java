/*
 * Declares a stateless service that returns the currency assigned to a group at a date.
 */
package com.brabetor.functionaltools.currency;

import com.brabetor.core.services.StatelessService;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;

public interface SectorCurrencyManager extends StatelessService<SectorCurrencyManager> {
    Currency getSectorCurrency(Integer groupId, Date date);
}
