/*
 * Adds an error on the irrevocable conversion rate field when any association of the schema has
 * that field equal to 0.0. The filter matches the schema ID and the value 0.0 together, so
 * associations of other schemas are ignored.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.Date;

class IrrevocableConversionRateNotZeroCheck extends AbstractMoCheck {

    IrrevocableConversionRateNotZeroCheck() {
        super(CurrencySchemaType.INSTANCE);
    }

    @Override
    public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Despite its name, this list holds the associations whose rate matches 0.0, the ones that
        // break the rule.
        MoList oldCurrencySchemaAssocMosWithoutZeroIrrevocableConversionRate = moSet.getAll(
                CurrencySchemaAssocType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(
                                (Field) CurrencySchemaAssocType.CURRENCY_SCHEMA_ID,
                                currencySchemaMo.get((Field) CurrencySchemaType.ID)
                        ),
                        new MoFieldFilter(
                                (Field) CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE,
                                0.0d
                        )
                )
        );
        // Only one message is added per schema, however many associations match.
        if (oldCurrencySchemaAssocMosWithoutZeroIrrevocableConversionRate.isNotEmpty()) {
            report.addMessage(currencySchemaMo.getKey(), (Field) CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE, Message.error("msg.currencySchema.irrevocableConversionRateCannotBeZero"));
        }
    }

}
