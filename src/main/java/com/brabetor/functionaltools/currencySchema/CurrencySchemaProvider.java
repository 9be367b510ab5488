/*
 * Returns a currency schema resolver for a date; NULL always returns null.
 */
package com.brabetor.functionaltools.currencySchema;

import java.util.Date;

public interface CurrencySchemaProvider {
    CurrencySchemaProvider NULL = date -> null;

    CurrencySchemaResolver get(Date date);
}
