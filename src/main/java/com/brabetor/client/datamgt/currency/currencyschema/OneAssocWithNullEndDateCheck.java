/*
 * Requires each currency schema to have at least one association with a null end date, meaning a
 * currency still in use. Otherwise it reports an error on END_DATE. A schema with no associations
 * at all also fails. Two or more open associations pass this check.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.Date;

class OneAssocWithNullEndDateCheck extends AbstractMoCheck {

    OneAssocWithNullEndDateCheck() {
        super(CurrencySchemaType.INSTANCE);
    }

    public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Fetches every association of this schema, then narrows the list in memory to those whose
        // END_DATE is null.
        MoList assocMos = moSet.find(
                CurrencySchemaAssocType.INSTANCE,
                (Field) CurrencySchemaAssocType.CURRENCY_SCHEMA_ID,
                (Integer) currencySchemaMo.get((Field) CurrencySchemaType.ID)
        );

        MoList filteredAssocMos = assocMos.filter(
                new IsNullFilter((Field) CurrencySchemaAssocType.END_DATE)
        );

        // An empty result covers both cases: no associations at all, or associations that all have
        // an end date.
        if (filteredAssocMos.isEmpty()) {
            report.addMessage(
                    currencySchemaMo.getKey(),
                    (Field) CurrencySchemaAssocType.END_DATE,
                    Message.error("msg.currencySchema.missingCurrencyWithNullEndDate")
            );
        }
    }

}
