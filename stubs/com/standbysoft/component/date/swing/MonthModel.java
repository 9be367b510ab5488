// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: the month (of a year) shown by a JMonth, and where a date stands against it.
package com.standbysoft.component.date.swing;

import java.util.Calendar;
import java.util.Date;

public class MonthModel {

  private int year;
  private int month;

  MonthModel(int year, int month) {
    this.year = year;
    this.month = month;
  }

  int getYear() {
    return year;
  }

  /** The month, from Calendar.JANUARY (0) to Calendar.DECEMBER (11). */
  int getMonth() {
    return month;
  }

  /** Sets the month, moving to another year when month is below 0 or above 11. */
  void setMonth(int year, int month) {
    this.year = year + Math.floorDiv(month, 12);
    this.month = Math.floorMod(month, 12);
  }

  /** A new calendar at midnight of the first day of the month. */
  Calendar getFirstDay() {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month, 1);
    return calendar;
  }

  public boolean isToday(Date date) {
    return date != null && sameDay(date, new Date());
  }

  /** True for a date before the first day of the month (a day of the previous month shown). */
  public boolean isTrailingPrevious(Date date) {
    return date.before(getFirstDay().getTime());
  }

  /** True for a date after the last day of the month (a day of the next month shown). */
  public boolean isTrailingNext(Date date) {
    Calendar nextMonth = getFirstDay();
    nextMonth.add(Calendar.MONTH, 1);
    return !date.before(nextMonth.getTime());
  }

  static boolean sameDay(Date date1, Date date2) {
    Calendar calendar1 = Calendar.getInstance();
    calendar1.setTime(date1);
    Calendar calendar2 = Calendar.getInstance();
    calendar2.setTime(date2);
    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
           && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
  }
}
