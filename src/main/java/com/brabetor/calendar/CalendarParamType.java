/*
 * Builds the metamodel for the "CalendarParam" object type, which is marked as not stored in the
 * database, and adds static checks that classify a parameter object by comparing its weekly and
 * monthly string fields with the values in the nested Constants class. Every field is registered
 * on one shared builder while the class initialises, in declaration order. The static block then
 * makes CALENDAR_ID the key and registers a link stringifier for the type. The group getters
 * return the daily, weekly and monthly fields so callers can handle each recurrence mode as a set.
 */
package com.brabetor.calendar;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.CalendarType;

import java.util.Arrays;
import java.util.List;

public class CalendarParamType {

	/**
	 * Static initialisers run in textual order, so the builder must stay above every
	 * FieldFactory.init call that uses it.
	 */
	private static final ObjectTypeBuilder builder= new ObjectTypeBuilder("CalendarParam").setNotInDatabase();
	public static final ObjectType INSTANCE= builder.getObjectType();

	// daily
	public static final BooleanField DAILY_MONDAY = FieldFactory.init(builder, "dailyMonday", "DAILY_MONDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Like DAILY_MONDAY, each daily flag defaults to FALSE, so a weekday is selected only when it
	 * is set explicitly.
	 */
	public static final BooleanField DAILY_TUESDAY = FieldFactory.init(builder, "dailyTuesday", "DAILY_TUESDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField DAILY_WEDNESDAY = FieldFactory.init(builder, "dailyWednesday", "DAILY_WEDNESDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField DAILY_THURSDAY = FieldFactory.init(builder, "dailyThursday", "DAILY_THURSDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField DAILY_FRIDAY = FieldFactory.init(builder, "dailyFriday", "DAILY_FRIDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField DAILY_SATURDAY = FieldFactory.init(builder, "dailySaturday", "DAILY_SATURDAY").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final BooleanField DAILY_SUNDAY = FieldFactory.init(builder, "dailySunday", "DAILY_SUNDAY").setDefaultValue(Boolean.FALSE).asBoolean();

	// weekly
	public static final StringField WEEKLY_DAY = FieldFactory.init(builder, "weeklyDay", "WEEKLY_DAY").asString();
	/**
	 * Holds END_OF_MONTH_CALENDAR_VALUE or END_OF_MONTH_OPENDAY_VALUE, as tested by
	 * isWeeklyEndOfMonthCalendar and isWeeklyEndOfMonthOpenDay.
	 */
	public static final StringField WEEKLY_END_OF_MONTH = FieldFactory.init(builder, "weeklyEndOfMonth", "WEEKLY_END_OF_MONTH").setNullAllowed(false).asString();
	/**
	 * Holds either one of the seven lowercase day names or the forward or backward value; the
	 * three isWeeklyShift checks below tell these cases apart.
	 */
	public static final StringField WEEKLY_DAY_OFF_SHIFT = FieldFactory.init(builder, "weeklyDayOffShift", "WEEKLY_DAY_OFF_SHIFT").setNullAllowed(false).asString();

	// monthly
	public static final StringField MONTHLY_LAST_DAY = FieldFactory.init(builder, "monthlyLastDay", "MONTHLY_LAST_DAY").setNullAllowed(false).asString();

	// key
	public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(false).asLink(CalendarType.INSTANCE);

	/**
	 * FREQUENCY is in none of the daily, weekly or monthly field groups returned below.
	 */
	public static final IntegerField FREQUENCY = FieldFactory.init(builder, "frequency", "FREQUENCY").asInteger();

	static {
		// This runs after the field initialisers above it, so CALENDAR_ID is already built when it
		// is added as the key.
		builder.addKey(CALENDAR_ID);
		TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(CALENDAR_ID, TypeStringifiers.getStringifier(CalendarType.INSTANCE)));
	}

	/**
	 * True when the shift field holds any of the seven day names. The match is exact and
	 * case-sensitive, and a null value fails every comparison: "friday" gives true, while "Friday"
	 * or "forward" gives false.
	 */
	public static boolean isWeeklyShiftFixedDay (ManagedObject calendarParamMo) {
		return (
				Constants.MONDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.TUESDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.WEDNESDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.THURSDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.FRIDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.SATURDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
				|| Constants.SUNDAY.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT))
		);
	}

	/**
	 * Cannot be true together with isWeeklyShiftFixedDay or isWeeklyShiftBackward, because the
	 * constants they compare against are all different.
	 */
	public static boolean isWeeklyShiftForward (ManagedObject calendarParamMo) {
		return (Constants.DAY_OFF_SHIFT_FORWARD_VALUE.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT)));
	}

	public static boolean isWeeklyShiftBackward (ManagedObject calendarParamMo) {
		return (Constants.DAY_OFF_SHIFT_BACKWARD_VALUE.equals(calendarParamMo.get(WEEKLY_DAY_OFF_SHIFT)));
	}

	public static boolean isWeeklyEndOfMonthCalendar (ManagedObject calendarParamMo) {
		return (Constants.END_OF_MONTH_CALENDAR_VALUE.equals(calendarParamMo.get(WEEKLY_END_OF_MONTH)));
	}

	public static boolean isWeeklyEndOfMonthOpenDay (ManagedObject calendarParamMo) {
		return (Constants.END_OF_MONTH_OPENDAY_VALUE.equals(calendarParamMo.get(WEEKLY_END_OF_MONTH)));
	}

	/**
	 * The monthly last-day field reuses the same end-of-month constants as the weekly field; a
	 * null value makes both monthly checks false.
	 */
	public static boolean isMonthlyOpenDay(ManagedObject calendarParamMo) {
		return (Constants.END_OF_MONTH_OPENDAY_VALUE.equals(calendarParamMo.get(MONTHLY_LAST_DAY)));
	}

	public static boolean isMonthlyCalendarDay(ManagedObject calendarParamMo) {
		return (Constants.END_OF_MONTH_CALENDAR_VALUE.equals(calendarParamMo.get(MONTHLY_LAST_DAY)));
	}

	/**
	 * The cast on the first element makes the element type Field. Arrays.asList returns a
	 * fixed-size list, so add or remove calls throw UnsupportedOperationException.
	 */
	public static List<Field> getWeeklyFields() {
		return Arrays.asList((Field)WEEKLY_DAY, WEEKLY_DAY_OFF_SHIFT, WEEKLY_END_OF_MONTH);
	}

	/**
	 * The list is ordered Monday to Sunday.
	 */
	public static List<Field> getDailyFields() {
		return Arrays.asList((Field)DAILY_MONDAY, DAILY_TUESDAY, DAILY_WEDNESDAY, DAILY_THURSDAY, DAILY_FRIDAY, DAILY_SATURDAY, DAILY_SUNDAY);
	}

	public static List<Field> getMonthlyFields() {
		return Arrays.asList((Field)MONTHLY_LAST_DAY);
	}

	/**
	 * These are the stored string values of the parameter fields.
	 * CalendarUtils.visitDayOfCalendarParam matches the lowercase day names exactly.
	 */
	public static class Constants {

		public static final String END_OF_MONTH_CALENDAR_VALUE= "lastCalendarDay";
		public static final String END_OF_MONTH_OPENDAY_VALUE= "lastOpenDay";
		public static final String DAY_OFF_SHIFT_FORWARD_VALUE= "forward";
		public static final String DAY_OFF_SHIFT_BACKWARD_VALUE= "backward";

		public static final String MONDAY= "monday";
		public static final String TUESDAY= "tuesday";
		public static final String WEDNESDAY= "wednesday";
		public static final String THURSDAY= "thursday";
		public static final String FRIDAY= "friday";
		public static final String SATURDAY= "saturday";
		public static final String SUNDAY= "sunday";
	}

}
