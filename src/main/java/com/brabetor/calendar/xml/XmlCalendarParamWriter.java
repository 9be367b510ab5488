/*
 * Serialises a calendar parameter ManagedObject into the XML format that XmlCalendarParamParser
 * reads. write opens the paramXml root on a StringWriter and then calls each create method. Only
 * the method whose FREQUENCY code matches (1 daily, 2 weekly, 3 monthly) emits its element, and
 * the others return without writing. Each child tag is ended before the root tag is ended, and the
 * string is read only after that.
 */
package com.brabetor.calendar.xml;

import com.brabetor.calendar.CalendarParamType;
import com.brabetor.calendar.xml.XmlCalendarParamParser.Tags;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;

import java.io.IOException;
import java.io.StringWriter;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class XmlCalendarParamWriter {

	/**
	 * A FREQUENCY that is null or outside 1 to 3 produces a root element with no children. An
	 * IOException produces an empty string rather than partial XML.
	 */
	public static String write(ManagedObject calendarParamMo) {
		try {
			StringWriter stringWriter = new StringWriter();
			XmlTag xmlTag = createRootTag(stringWriter);
			createDailyTag(xmlTag, calendarParamMo);
			createWeeklyTag(xmlTag, calendarParamMo);
			createMonthlyTag(xmlTag, calendarParamMo);
			xmlTag.end();
			return stringWriter.toString();
		} catch (IOException e) {
			return "";
		}
	}

	private static void createDailyTag(XmlTag xmlTag, ManagedObject calendarParamMo) throws IOException {
		// Integer.valueOf(1).equals(...) tolerates a null FREQUENCY, which simply counts as not
		// daily.
		if (!Integer.valueOf(1).equals(calendarParamMo.get(CalendarParamType.FREQUENCY)))
			return;
		XmlTag dailyTag = xmlTag.createChildTag(Tags.DAILY);

		// When the weekday pattern matches, the single openDays child replaces the per-day
		// children, and the parser expands it back into the same seven values.
		if (addDailyOpenDayTag(dailyTag, calendarParamMo)) {
			dailyTag.end();
			return;
		}

		// Only days whose field is TRUE get an empty element. FALSE and null are both omitted,
		// which the parser reads back as leaving those days unset.
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_MONDAY, Tags.MONDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_TUESDAY, Tags.TUESDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_WEDNESDAY, Tags.WEDNESDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_THURSDAY, Tags.THURSDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_FRIDAY, Tags.FRIDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_SATURDAY, Tags.SATURDAY);
		addDaillyDayTag(calendarParamMo, dailyTag, CalendarParamType.DAILY_SUNDAY, Tags.SUNDAY);

		dailyTag.end();
	}

	private static void createWeeklyTag(XmlTag xmlTag, ManagedObject calendarParamMo) throws IOException {
		if (!Integer.valueOf(2).equals(calendarParamMo.get(CalendarParamType.FREQUENCY)))
			return;

		XmlTag weeklyTag = xmlTag.createChildTag(Tags.WEEKLY);
		addAttribute(Tags.ATT_DAY, calendarParamMo.get(CalendarParamType.WEEKLY_DAY), weeklyTag);
		addAttribute(Tags.ATT_DAY_OFF, calendarParamMo.get(CalendarParamType.WEEKLY_DAY_OFF_SHIFT), weeklyTag);
		addAttribute(Tags.ATT_END_OF_MONTH, calendarParamMo.get(CalendarParamType.WEEKLY_END_OF_MONTH), weeklyTag);
		weeklyTag.end();
	}

	/**
	 * Null values are left out, so on reading back the parser falls back to its defaults, such as
	 * monday for the weekly day.
	 */
	private static void addAttribute(String attributeName, String attributeValue, XmlTag xmlTag) throws IOException {
		if (attributeValue != null)
			xmlTag.addAttribute(attributeName, attributeValue);
	}

	private static void createMonthlyTag(XmlTag xmlTag, ManagedObject calendarParamMo) throws IOException {
		if (!Integer.valueOf(3).equals(calendarParamMo.get(CalendarParamType.FREQUENCY)))
			return;

		XmlTag monthlyTag = xmlTag.createChildTag(Tags.MONTHLY);
		addAttribute(Tags.ATT_DAY, calendarParamMo.get(CalendarParamType.MONTHLY_LAST_DAY), monthlyTag);
		monthlyTag.end();
	}

	/**
	 * Requires Monday to Friday to be exactly TRUE and Saturday and Sunday to be anything but
	 * TRUE, so null counts as not set. Monday to Friday TRUE with Saturday null gives <openDays/>,
	 * but Monday to Saturday TRUE gives six separate day tags.
	 */
	private static boolean addDailyOpenDayTag(XmlTag dailyTag, ManagedObject calendarParamMo) throws IOException {
		if (Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_MONDAY))
				&& Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_TUESDAY))
				&& Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_WEDNESDAY))
				&& Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_THURSDAY))
				&& Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_FRIDAY))
				&& !Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_SATURDAY))
				&& !Boolean.TRUE.equals(calendarParamMo.get(CalendarParamType.DAILY_SUNDAY))) {
			XmlTag childTag = dailyTag.createChildTag(Tags.OPEN_DAYS);
			childTag.end();
			return true;
		}
		return false;
	}

	private static void addDaillyDayTag(ManagedObject calendarParamMo, XmlTag dailyTag, BooleanField dayField, String dayTag)
			throws IOException {
		if (Boolean.TRUE.equals(calendarParamMo.get(dayField))) {
			XmlTag childTag = dailyTag.createChildTag(dayTag);
			childTag.end();
		}
	}

	/**
	 * The returned tag must be ended last, after every child tag has been ended.
	 */
	private static XmlTag createRootTag(StringWriter stringWriter) throws IOException {
		return XmlWriter.startTag(stringWriter, Tags.ROOT);
	}

}
