/*
 * Gives AbstractComparatorFilter one comparator each for Date, Integer and Double values, plus the
 * message for other field types.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;

import java.util.Date;

public class LesserThanFilter<T> extends AbstractComparatorFilter<T> {

    public LesserThanFilter(Field<T> field, T value) {
        super(field, value);
    }

  @Override
  protected DataComparator<Date> getDateComparator() {
    // Here a zero result from DateUtils.compare also passes, as does any positive result.
    return (fieldValue, filterValue) -> DateUtils.compare(fieldValue, filterValue) >= 0;
  }

  @Override
  protected DataComparator<Integer> getIntegerComparator() {
    // A zero result passes, so a value equal to the filter value is accepted and the bound is
    // inclusive.
    return (fieldValue, filterValue) -> Utils.compare(fieldValue, filterValue) <= 0;
  }

  @Override
  protected DataComparator<Double> getDoubleComparator() {
    return (fieldValue, filterValue) -> Utils.compare(fieldValue, filterValue) <= 0;
  }

  @Override
  protected String notCompatibleMessage() {
    return "Lesser Filter Is compatible only With DateField, IntegerField and DoubleField!";
  }
}
