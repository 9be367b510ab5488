/*
 * Maps the CALENDAR_DAYS table, one row per calendar and date with its open-day flag and
 * previous-date column, keyed by calendar and date. Its single method, getCalendarDates, loads one
 * calendar's dates strictly inside a given range and intersects that range with portfolio life
 * periods. It then keeps only the dates that fall strictly inside at least one resulting period.
 * The caller's periodsToCheck list is both input and output: the method appends the clipped
 * periods to it and then filters against everything it holds.
 */
package com.brabetor.metamodel.misc;

import static com.brabetor.core.mo.MoUtils.getValues;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.util.DateUtils.maxDate;
import static com.brabetor.core.util.DateUtils.minDate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class CalendarDaysType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalendarDays")
      .setTableName("CALENDAR_DAYS");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField CALENDAR_ID = FieldFactory
      .init(builder, "calendarId", "CALENDAR_ID")
      .asLink(CalendarType.INSTANCE);
  public static final DateField DATE = FieldFactory
      .init(builder, "date", "DDAT_ID")
      .setNullAllowed(false)
      .asDate();
  public static final IntegerField OPEN_DAY = FieldFactory
      .init(builder, "openDay", "CAL_ISOPEN")
      .asInteger();
  public static final DateField CAL_PREVIOUS_DATE = FieldFactory
      .init(builder, "calPreviousDate", "CAL_PREVIOUS_DATE")
      .asDate();
  /**
   * Still declared so the column stays part of the type, though the field is marked deprecated.
   */
  @Deprecated
  public static final DateField CAL_NEXT_DATE = FieldFactory
      .init(builder, "calNextDate", "CAL_NEXT_DATE")
      .asDate();

  static {
    // Calendar plus date is the key, so a calendar has at most one row per date.
    builder.addKey(CALENDAR_ID);
    builder.addKey(DATE);
    builder.createIndexFromPk();
  }

  public static List<Date> getCalendarDates(Integer calendarId, Db db, MoList lifePeriodMos, List<Period> periodsToCheck, PeriodImpl periodsDate) {
    Date startDate = periodsDate.getBeginDate();
    Date endDate = periodsDate.getEndDate();
    // Both bounds are strict, so dates equal to the range's begin or end date are never returned;
    // the query also sorts the loaded dates by DATE.
    MoList candidateDates = db.getQueryBuilder(INSTANCE, and(
            equal(CALENDAR_ID, calendarId),
            greaterThan(DATE, startDate),
            lesserThan(DATE, endDate)
    )).select(DATE).orderBy(DATE).getQuery().executeAsMoList();
    // With no life periods the whole range becomes the single period to check.
    if (lifePeriodMos.isEmpty()) {
      periodsToCheck.add(new PeriodImpl(startDate, endDate));
    } else {

      // Keeps life periods that overlap the range: begun before its end, and either open-ended
      // (null END_DATE) or ending after its start.
      MoList filteredLifePeriodMos = lifePeriodMos
              .filter(new AndFilter(
                      new LesserThanFilter(PortfolioLifePeriodType.BEGIN_DATE, endDate),
                      new OrFilter(
                              new IsNullFilter(PortfolioLifePeriodType.END_DATE),
                              new GreaterThanFilter(PortfolioLifePeriodType.END_DATE, startDate)))
              );
      // Each kept period is clipped to the range, e.g. a range from day 10 to day 40 and a life
      // period from day 5 to day 20 give a period from day 10 to day 20.
      periodsToCheck.addAll(filteredLifePeriodMos
              .stream()
              .map(lifePeriodMo -> new PeriodImpl(maxDate(startDate, lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE)),
                      minDate(endDate, lifePeriodMo.get(PortfolioLifePeriodType.END_DATE))))
              .collect(Collectors.toList()));
    }
    // The combined filter starts from MoFilter.NONE and grows by one OR branch per period, so a
    // date passes if it lies strictly inside any period in periodsToCheck, including periods the
    // caller put there beforehand.
    MoFilter periodsFilter = MoFilter.NONE;

    for (Period period : periodsToCheck) {
      AndFilter onePeriodFilter =  new AndFilter(
              new GreaterThanFilter(DATE, period.getBeginDate()),
              new LesserThanFilter(DATE, period.getEndDate()));

        periodsFilter = new OrFilter(periodsFilter, onePeriodFilter);
    }

    // Filtering happens in memory on the dates already loaded, and only the DATE values are
    // returned.
    return getValues(candidateDates.filter(periodsFilter), DATE);

  }

}
