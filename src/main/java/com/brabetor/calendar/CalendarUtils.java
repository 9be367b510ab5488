/*
 * Calendar helpers that route both calendar-parameter day names and java.util.Calendar day-of-week
 * numbers to one visitor interface. Two private visitors use it to test for weekdays and to move a
 * Calendar to a named weekday. Other methods return the first and last day of the half-year
 * containing a date, by building a day/month/year string and parsing it with DateUtils. One method
 * reports whether a calendar's linked type carries the holidays flag.
 */
package com.brabetor.calendar;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.typology.TCalendarTypeType;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

  /**
   * Direction codes for gotoDayOfWeek. Only UNI_DIR is tested there; any other value, BI_DIR
   * included, leaves a negative delta unwrapped.
   */
  public static final int UNI_DIR = 1;
  public static final int BI_DIR = 2;
  
  /**
   * Follows the CALENDAR_TYPE_ID link within moSet. The result is false when no target is found,
   * and true only when HOLIDAYS_DAYS is Boolean.TRUE, so a null flag also gives false.
   */
  public static boolean isHolidayCalendar(ManagedObject calendarMo, ReadOnlyMoSet moSet) {
    ManagedObject typeMo= MoLinkUtils.findTargetMo(calendarMo, CalendarType.CALENDAR_TYPE_ID, moSet);
    if (typeMo!=null)
      return Boolean.TRUE.equals(typeMo.get(TCalendarTypeType.HOLIDAYS_DAYS));
    else
      return false;
  }

  /**
   * Monday to Friday give true and Saturday or Sunday give false; holidays are not considered. The
   * result starts as false, so a day-of-week number outside the switch cases also returns false.
   */
  public static boolean isOpenDay(Calendar calendar) {
    OpenDayVisitor openDayVisitor = new OpenDayVisitor();
    visitDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK), openDayVisitor);
    return openDayVisitor.result;
  }

  /**
   *  fixedDay :: monday, tuesday etc (calendar parameter values, not Calendar constants)
   *  
   */
  public static Calendar gotoDayOfWeek(Calendar calendarFrom, String fixedDay, int direction) {
    // Changes and returns the same calendarFrom instance. An unrecognised fixedDay, null included,
    // throws InvalidCodeException before the date is moved.
    int nextDateDayOfWeek= calendarFrom.get(Calendar.DAY_OF_WEEK);

    FixedDayVisitor fixedDayVisitor = new FixedDayVisitor();
    visitDayOfCalendarParam(fixedDay, fixedDayVisitor);
    // Calendar numbers Sunday as 1 and Saturday as 7, so delta ranges from -6 to 6. From a
    // Wednesday (4) to "monday" (2), delta is -2: UNI_DIR turns it into 5 and moves to the next
    // Monday, while BI_DIR moves back 2 days. The same day gives 0, so the date does not move.
    int delta = fixedDayVisitor.fixedDayOfWeek - nextDateDayOfWeek;

    if (direction == UNI_DIR && delta < 0)
        delta = 7 + delta;
    // Calendar.add on DAY_OF_YEAR carries into month and year, so a shift across year end is
    // handled.
    calendarFrom.add(Calendar.DAY_OF_YEAR, delta);
    return calendarFrom;
  }

  /**
   * One callback per weekday, plus visitUnknown for input that matches no day; implementations
   * gather their result in their own fields.
   */
  public static interface DayOfWeekVisitor {
    public void visitMonday();
    public void visitTuesday();
    public void visitWednesday();
    public void visitThursday();
    public void visitFriday();
    public void visitSaturday();
    public void visitSunday();
    public void visitUnknown();
  }

  private static class OpenDayVisitor implements DayOfWeekVisitor {
    boolean result = false;
    public void visitMonday() { result = true; }
    public void visitTuesday() {  result = true; }
    public void visitWednesday() {  result = true; }
    public void visitThursday() {  result = true; }
    public void visitFriday() {  result = true; }
    public void visitSaturday() {  result = false; }
    public void visitSunday() {  result = false; }
    public void visitUnknown() {  throw new InvalidCodeException("Unknown dayOfWeek"); }
  }

  /**
   * Turns a parameter day name into the matching Calendar day constant, which gotoDayOfWeek reads
   * right after the visit.
   */
  private static class FixedDayVisitor implements DayOfWeekVisitor {
    int fixedDayOfWeek;
    public void visitMonday() { fixedDayOfWeek = Calendar.MONDAY; }
    public void visitTuesday() {  fixedDayOfWeek = Calendar.TUESDAY; }
    public void visitWednesday() {  fixedDayOfWeek = Calendar.WEDNESDAY; }
    public void visitThursday() { fixedDayOfWeek = Calendar.THURSDAY; }
    public void visitFriday() {  fixedDayOfWeek = Calendar.FRIDAY; }
    public void visitSaturday() { fixedDayOfWeek = Calendar.SATURDAY; }
    public void visitSunday() {  fixedDayOfWeek = Calendar.SUNDAY; }
    public void visitUnknown() {  throw new InvalidCodeException("Unknown day"); }
  }
  
  /**
   * Values other than Calendar.MONDAY through SUNDAY invoke no callback, so the visitor keeps its
   * initial state.
   */
  public static void visitDayOfWeek(int dayOfWeek, DayOfWeekVisitor visitor) {
    switch (dayOfWeek) {
    case Calendar.MONDAY:
      visitor.visitMonday();
      break;
    case Calendar.TUESDAY:
      visitor.visitTuesday();
      break;
    case Calendar.WEDNESDAY:
      visitor.visitWednesday();
      break;
    case Calendar.THURSDAY:
      visitor.visitThursday();
      break;
    case Calendar.FRIDAY:
      visitor.visitFriday();
      break;
    case Calendar.SATURDAY:
      visitor.visitSaturday();
      break;
    case Calendar.SUNDAY:
      visitor.visitSunday();
      break;
    default:
      break;
    }
    
  }
  
  /**
   * Each comparison calls equals on the constant, so a null dayParam does not throw here and falls
   * through to visitUnknown, as does any spelling with different case.
   */
  public static void visitDayOfCalendarParam(String dayParam, DayOfWeekVisitor visitor) {
    if (CalendarParamType.Constants.MONDAY.equals(dayParam)) 
      visitor.visitMonday();
    else if (CalendarParamType.Constants.TUESDAY.equals(dayParam))
      visitor.visitTuesday();
    else if (CalendarParamType.Constants.WEDNESDAY.equals(dayParam))
      visitor.visitWednesday();
    else if (CalendarParamType.Constants.THURSDAY.equals(dayParam))
      visitor.visitThursday();
    else if (CalendarParamType.Constants.FRIDAY.equals(dayParam))
      visitor.visitFriday();
    else if (CalendarParamType.Constants.SATURDAY.equals(dayParam))
      visitor.visitSaturday();
    else if (CalendarParamType.Constants.SUNDAY.equals(dayParam))
      visitor.visitSunday();
    else       
      visitor.visitUnknown();
  }
  
  /**
   * @param date
   * @return le premier jour du semestre
   */
  public static Date getBeginDate(Date date) {
    // Returns the first day of the half-year: a month value of 5 or less parses "01/01/" plus the
    // year, and anything higher parses "01/07/" plus the year.
    int year = com.brabetor.core.util.DateUtils.getYearFromDate(date);
    
    boolean isFirstHalfOfYear = isFirstHalfOfYear(date);
    

    if (isFirstHalfOfYear) {
      String firstJanuary = "01/01/"+year;
      return DateUtils.parse(firstJanuary);
    } else {
      String july = "01/07/"+year;
      return DateUtils.parse(july);
    }
  }
  
  /**
   * @param date
   * @return le dernier jour du semestre
   */
  public static Date getEndDate(Date date) {
    // Uses the same half-year split as getBeginDate: a month value of 5 or less gives "30/06/"
    // plus the year, and anything higher gives "31/12/" plus the year.
    int year = com.brabetor.core.util.DateUtils.getYearFromDate(date);
    
    boolean isFirstHalfOfYear = isFirstHalfOfYear(date);
    
    if (isFirstHalfOfYear) {
      String june = "30/06/"+year;
      return DateUtils.parse(june);
    } else {
      String december = "31/12/"+year;
      return DateUtils.parse(december);
    }
  }
  
  private static boolean isFirstHalfOfYear(Date date) {
    int month = DateUtils.getMonthFromDate(date);
    boolean isFirstHalfOfYear = false;
    // The split depends on the numbering that DateUtils.getMonthFromDate returns. Month values 5
    // and below count as the first half of the year.
    if (month <= 5) {
      isFirstHalfOfYear = true;
    }
    return isFirstHalfOfYear;
  }
}
