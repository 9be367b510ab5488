/*
 * Validates a currency schema's associations against two rules on the irrevocable conversion rate:
 * an association with an end date must carry a rate, and an association without an end date must
 * not. process stores the schema, the object set and the report in fields, then runs both rules in
 * turn. Each rule hands its own condition to one shared helper, which restricts the search to
 * associations of this schema and adds at most one error per rule. The fields hold whatever the
 * latest process call passed in.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.Date;

class IrrevocableConversionRateMandatoryCheck extends AbstractMoCheck {

    /**
     * Set at the start of process and read by the helper, so the helper needs no parameters for
     * schema, set or report.
     */
    private ManagedObject currencySchemaMo;
    private ReadOnlyMoSet moSet;
    private MoReport report;

    IrrevocableConversionRateMandatoryCheck() {
        super(CurrencySchemaType.INSTANCE);
    }

    public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        this.currencySchemaMo = currencySchemaMo;
        this.moSet = moSet;
        this.report = report;

        // The two rules are independent, so a schema breaking both gets two errors on the same
        // field.
        checkIrrevocableConversionRateIsMandatory();
        checkCurrentCurrencyHasNoIrrevocableConversionRate();
    }

    private void checkCurrentCurrencyHasNoIrrevocableConversionRate() {
        reportIfApplyingGivenFilterHasResults(
                new AndFilter(
                        new IsNullFilter((Field) CurrencySchemaAssocType.END_DATE),
                        new IsNotNullFilter((Field) CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE)
                ),
                "msg.currencySchema.currentCurrencyHasNoIrrevocableConversionRate"
        );
    }

    private void checkIrrevocableConversionRateIsMandatory() {
        reportIfApplyingGivenFilterHasResults(
                new AndFilter(
                        new IsNotNullFilter((Field) CurrencySchemaAssocType.END_DATE),
                        new IsNullFilter((Field) CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE)
                ),
                "msg.currencySchema.irrevocableConversionRateIsMandatory"
        );

    }

    /**
     * Combines the schema-ID filter with the given condition through AndFilter and reports once if
     * anything matches. For example, two ended associations that both lack a rate still yield a
     * single error.
     */
    private void reportIfApplyingGivenFilterHasResults(MoFilter filter, String message) {
        MoList currencySchemaAssocMos = moSet.getAll(
                CurrencySchemaAssocType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(
                                (Field) CurrencySchemaAssocType.CURRENCY_SCHEMA_ID,
                                currencySchemaMo.get((Field) CurrencySchemaType.ID)
                        ),
                        filter
                )
        );

        if (currencySchemaAssocMos.isNotEmpty()) {
            report.addMessage(
                    currencySchemaMo.getKey(),
                    (Field) CurrencySchemaAssocType.IRREVOCABLE_CONVERSION_RATE,
                    Message.error(message)
            );
        }

    }

}
