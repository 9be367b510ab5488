/*
 * Reads calendar parameter XML into a ManagedObjectBuilder for CalendarParamType. parse runs a SAX
 * parse through SaxStackParser, where each element asks its parent node for a handler. The root
 * paramXml element gets a CalendarNode, and its daily, weekly or monthly child sets FREQUENCY to
 * 1, 2 or 3 and passes the same builder to a node that records that schedule's fields. Every other
 * element gets SilentXmlNode and is ignored. All nodes write into the single builder created in
 * parse, which is returned once SaxStackParser.parse comes back.
 */
package com.brabetor.calendar.xml;

import com.brabetor.calendar.CalendarParamType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.StringUtils;

import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlCalendarParamParser {

	/**
	 * Lists every element name DailyNode acts on. A name missing from this list is filtered out
	 * before checkAndSetDay runs, so a new day-level element must be added here too.
	 */
	private static final String DAILY_SUB_NODES[] = { Tags.MONDAY, Tags.TUESDAY, Tags.WEDNESDAY, Tags.THURSDAY, Tags.FRIDAY,
			Tags.SATURDAY, Tags.SUNDAY, Tags.OPEN_DAYS };

	public static ManagedObjectBuilder parse(StringReader reader) {
		final ManagedObjectBuilder calendarParamMoBuilder = ManagedObjectBuilder.init(CalendarParamType.INSTANCE);
		SAXParser saxParser = new SAXParser();
		// do not resolve external entities or DTDs
		try {
			saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not supported by this parser, keep its defaults
		}
		// The anonymous node stands for the document level, so only a top-level paramXml element
		// is read. Any other root element leaves the builder untouched by this parse.
		SaxStackParser.parse(saxParser, new DefaultXmlNode() {
			public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
				if (childName.equals(Tags.ROOT))
					return new CalendarNode(calendarParamMoBuilder);
				return SilentXmlNode.INSTANCE;
			}
		}, reader);
		return calendarParamMoBuilder;
	}

	/**
	 * A missing attribute and any value that StringUtils.isEmptyString accepts both yield
	 * defaultValue, so day="" behaves like having no day attribute.
	 */
	private static String getOptionalParameter(Attributes xmlAttrs, String name, String defaultValue) {
		String val = xmlAttrs.getValue(name);
		if (StringUtils.isEmptyString(val))
			return defaultValue;
		return val;
	}

	private static class CalendarNode extends DefaultXmlNode {

		private final ManagedObjectBuilder calendarParamMoBuilder;

		public CalendarNode(ManagedObjectBuilder calendarParamMoBuilder) {
			this.calendarParamMoBuilder = calendarParamMoBuilder;
		}

		/**
		 * When one root holds several frequency elements, each overwrites FREQUENCY and the last
		 * one wins. Fields set by the earlier ones stay in the builder.
		 */
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if (Tags.DAILY.equals(childName)) {
				calendarParamMoBuilder.set(CalendarParamType.FREQUENCY, 1);
				return new DailyNode(calendarParamMoBuilder);
			}
			if (Tags.WEEKLY.equals(childName)) {
				// A weekly element with no attributes at all is ignored entirely, FREQUENCY
				// included. When only dayOff is present, day falls back to monday.
				if (hasNoAttributes(xmlAttrs))
					return SilentXmlNode.INSTANCE;
				String day = getOptionalParameter(xmlAttrs, Tags.ATT_DAY, Tags.MONDAY);
				String dayOff = getOptionalParameter(xmlAttrs, Tags.ATT_DAY_OFF, null);
				String endOfMonth = getOptionalParameter(xmlAttrs, Tags.ATT_END_OF_MONTH, null);

				calendarParamMoBuilder.set(CalendarParamType.FREQUENCY, 2);
				return new WeeklyNode(day, dayOff, endOfMonth, calendarParamMoBuilder);
			}
			if (Tags.MONTHLY.equals(childName)) {
				// Follows the same rule as weekly. A monthly element that has attributes but no
				// day attribute is treated as day="lastOpenDay".
				if (hasNoAttributes(xmlAttrs))
					return SilentXmlNode.INSTANCE;
				String day = getOptionalParameter(xmlAttrs, Tags.ATT_DAY, "lastOpenDay");

				calendarParamMoBuilder.set(CalendarParamType.FREQUENCY, 3);
				return new MonthlyNode(day, calendarParamMoBuilder);
			}
			return SilentXmlNode.INSTANCE;
		}

		private boolean hasNoAttributes(Attributes xmlAttrs) {
			return xmlAttrs.getLength() == 0;
		}
	}

	private static class DailyNode extends DefaultXmlNode {

		private final ManagedObjectBuilder calendarParamMoBuilder;

		public DailyNode(ManagedObjectBuilder calendarParamMoBuilder) {
			this.calendarParamMoBuilder = calendarParamMoBuilder;
		}

		/**
		 * Each recognised child marks its own day TRUE. Days that are never named keep whatever
		 * value the builder already had.
		 */
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if (!contains(childName, DAILY_SUB_NODES))
				return SilentXmlNode.INSTANCE;

			checkAndSetDay(Tags.MONDAY, CalendarParamType.DAILY_MONDAY, childName);
			checkAndSetDay(Tags.TUESDAY, CalendarParamType.DAILY_TUESDAY, childName);
			checkAndSetDay(Tags.WEDNESDAY, CalendarParamType.DAILY_WEDNESDAY, childName);
			checkAndSetDay(Tags.THURSDAY, CalendarParamType.DAILY_THURSDAY, childName);
			checkAndSetDay(Tags.FRIDAY, CalendarParamType.DAILY_FRIDAY, childName);
			checkAndSetDay(Tags.SATURDAY, CalendarParamType.DAILY_SATURDAY, childName);
			checkAndSetDay(Tags.SUNDAY, CalendarParamType.DAILY_SUNDAY, childName);
			// openDays sets all seven fields and overwrites earlier children. For example,
			// <saturday/><openDays/> leaves Saturday FALSE, while <openDays/><saturday/> leaves it
			// TRUE.
			if (Tags.OPEN_DAYS.equals(childName)) {
				calendarParamMoBuilder.set(CalendarParamType.DAILY_MONDAY, Boolean.TRUE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_TUESDAY, Boolean.TRUE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_WEDNESDAY, Boolean.TRUE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_THURSDAY, Boolean.TRUE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_FRIDAY, Boolean.TRUE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_SATURDAY, Boolean.FALSE);
				calendarParamMoBuilder.set(CalendarParamType.DAILY_SUNDAY, Boolean.FALSE);
			}
			// Day elements carry nothing further that is read, so they get the silent node.
			return SilentXmlNode.INSTANCE;
		}

		private boolean contains(String childName, String[] subNodes) {
			for (String subNode : subNodes) {
				if (childName.equals(subNode))
					return true;
			}
			return false;
		}

		private void checkAndSetDay(String dayNodeName, BooleanField field, String childName) {
			if (dayNodeName.equals(childName))
				calendarParamMoBuilder.set(field, Boolean.TRUE);
		}

	}

	private static class WeeklyNode extends DefaultXmlNode {

		/**
		 * Validation runs in the constructor, so it happens as soon as getSubNode meets the weekly
		 * start tag, and each value is checked before it is stored. dayOff and endOfMonth are
		 * optional and are set only when present.
		 */
		public WeeklyNode(String day, String dayOff, String endOfMonth, ManagedObjectBuilder calendarParamMoBuilder) {
			String weeklyDay = Checker.decodeWeeklyDay(day);
			calendarParamMoBuilder.set(CalendarParamType.WEEKLY_DAY, weeklyDay);

			if (dayOff != null)
				calendarParamMoBuilder.set(CalendarParamType.WEEKLY_DAY_OFF_SHIFT, Checker.decodeShift(dayOff, "weekly"));

			if (endOfMonth != null) {
				Checker.checkEndOfMonth(endOfMonth, "weekly");
				calendarParamMoBuilder.set(CalendarParamType.WEEKLY_END_OF_MONTH, endOfMonth);
			}
		}
	}

	private static class MonthlyNode extends DefaultXmlNode {

		/**
		 * day is never null here because getOptionalParameter supplies lastOpenDay. It is still
		 * checked, so day="monday" throws.
		 */
		public MonthlyNode(String day, ManagedObjectBuilder calendarParamMoBuilder) {
			Checker.checkEndOfMonth(day, "monthly");
			calendarParamMoBuilder.set(CalendarParamType.MONTHLY_LAST_DAY, day);
		}

	}

	/**
	 * Element and attribute names are shared with XmlCalendarParamWriter, so reading and writing
	 * use the same spellings.
	 */
	static class Tags {
		static final String ROOT = "paramXml";

		static final String DAILY = "daily";
		static final String WEEKLY = "weekly";
		static final String MONTHLY = "monthly";

		static final String OPEN_DAYS = "openDays";
		static final String MONDAY = "monday";
		static final String TUESDAY = "tuesday";
		static final String WEDNESDAY = "wednesday";
		static final String THURSDAY = "thursday";
		static final String FRIDAY = "friday";
		static final String SATURDAY = "saturday";
		static final String SUNDAY = "sunday";

		static final String ATT_DAY = "day";
		static final String ATT_DAY_OFF = "dayOff";
		static final String ATT_END_OF_MONTH = "endOfMonth";
	}

}
