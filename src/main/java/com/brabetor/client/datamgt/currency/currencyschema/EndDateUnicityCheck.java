/*
 * Runs as a validation check on one currency schema and reports an error when two of its
 * associations have the same END_DATE. It sorts the schema's associations by END_DATE, so equal
 * dates end up next to each other, then compares each date with the one before it.
 */
package com.brabetor.client.datamgt.currency.currencyschema;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.CurrencySchemaAssocType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;

import java.util.Date;

class EndDateUnicityCheck extends AbstractMoCheck {

  EndDateUnicityCheck() {
    super(CurrencySchemaType.INSTANCE);
  }

  @Override
  public void process(ManagedObject currencySchemaMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
    final MoList assocMos = moSet.find(CurrencySchemaAssocType.INSTANCE, CurrencySchemaAssocType.CURRENCY_SCHEMA_ID, currencySchemaMo.get(CurrencySchemaType.ID));
    // After sorting, a duplicate can only sit directly after its twin, so a single pass that
    // compares neighbours finds it; for example dates A, A, B fail at the second A.
    final MoList sortedAssocMos = assocMos.sort(MoSorter.MoSorterWithField.initWithComparator(new MoFieldComparator(CurrencySchemaAssocType.END_DATE, true, false, false)));
    // A single association cannot clash with another; with none at all, the loop below does
    // nothing.
    if (sortedAssocMos.size() == 1) {
      return;
    }
    Date lastDate = null;
    for (ManagedObject sortedAssocMo : sortedAssocMos) {
      Date date = sortedAssocMo.get(CurrencySchemaAssocType.END_DATE);
      // Only the first duplicate found is reported, with its formatted date, and the check then
      // stops, so each schema gets at most one such message.
      if (DateUtils.equals(lastDate, date)) {
        report.addMessage(currencySchemaMo.getKey(), CurrencySchemaAssocType.END_DATE, Message.error("msg.currencySchema.redundantDate").set("END_DATE", DateUtils.format(date)));
        return;
      }
      lastDate = date;
    }
  }
}
