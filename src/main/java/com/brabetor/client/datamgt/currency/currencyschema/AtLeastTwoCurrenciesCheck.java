/*
 * Runs as a validation check on one currency schema at a time and reports an error when fewer than
 * two currency associations point at it. It reads the associations from the read-only set that the
 * status handler hands to each check.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.Date;

class AtLeastTwoCurrenciesCheck extends AbstractMoCheck {

  AtLeastTwoCurrenciesCheck() {
    super(CurrencySchemaType.INSTANCE);
  }

  @Override
  public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
    // The associations are found by matching their CURRENCY_SCHEMA_ID against the schema's ID, so
    // a schema with zero or one linked currency gets exactly one error, attached to the
    // CURRENCY_ID field.
    final MoList assocMos = moSet.find(CurrencySchemaAssocType.INSTANCE, CurrencySchemaAssocType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID));
    if (assocMos.size() < 2){
      report.addMessage(currencySchemaMo.getKey(), CurrencySchemaAssocType.CURRENCY_ID, Message.error("msg.currencySchema.atLeastTwoCurrencies"));
    }
  }
}
