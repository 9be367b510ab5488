/*
 * Flags a currency that occurs twice in a row once a schema's associations are sorted by end date.
 * process fetches the schema's associations, sorts them on END_DATE, and walks them comparing each
 * currency ID with the previous one. On the first repeat it adds one error naming the currency
 * through its ISO-code stringifier and stops. For example, currencies sorted as A, B, B give one
 * error for B. Equal currencies separated by another currency in the sorted order are not compared
 * with each other.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;

class NoRedundantCurrencyCheck extends AbstractMoCheck {

    NoRedundantCurrencyCheck() {
        super(CurrencySchemaType.INSTANCE);
    }

    public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        MoList assocMos = moSet.find(
                CurrencySchemaAssocType.INSTANCE,
                (Field) CurrencySchemaAssocType.CURRENCY_SCHEMA_ID,
                (Integer) currencySchemaMo.get((Field) CurrencySchemaType.ID)
        );

        // The sort order decides which associations end up adjacent, and only adjacent pairs are
        // compared below.
        MoList sortedAssocMos = assocMos.sort(
                MoSorter.MoSorterWithField.initWithComparator(
                        new MoFieldComparator(
                                (Field) CurrencySchemaAssocType.END_DATE,
                                true,
                                false,
                                false
                        )
                )
        );

        // Starts as null so that the first association has no predecessor to match.
        Integer lastCurrencyId = null;
        CurrencyIsoCodeStringifier currencyStringifier = new CurrencyIsoCodeStringifier();

        for (ManagedObject sortedAssocMo : sortedAssocMos) {
            // The cast unboxes to int, so every association must have a currency ID.
            int currencyId = (Integer) sortedAssocMo.get((Field) CurrencySchemaAssocType.CURRENCY_ID);

            if (IntegerUtils.equals(lastCurrencyId, currencyId)) {
                // The currency object is looked up in the same set to render its ISO code in the
                // message's CURRENCY parameter.
                ManagedObject currencyMo = moSet.findMo(
                        KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId)
                );
                report.addMessage(
                        currencySchemaMo.getKey(),
                        (Field) CurrencySchemaAssocType.CURRENCY_ID,
                        Message.error("msg.currencySchema.redundantCurrency")
                                .set("CURRENCY", currencyStringifier.toString(currencyMo, moSet))
                );
                // Stops at the first repeat, so a schema gets at most one redundancy error.
                return;
            }

            lastCurrencyId = currencyId;
        }
    }

}
