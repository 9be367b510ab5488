/*
 * Declares stateless lookups of a currency schema's name and code by integer id.
 */
package com.brabetor.functionaltools.currencySchema;

import com.brabetor.core.services.StatelessService;

public interface CurrencySchemaService extends StatelessService<CurrencySchemaService> {
    String getCurrencySchemaName(int currencySchemaId);

    String getCurrencySchemaCode(int currencySchemaId);
}
