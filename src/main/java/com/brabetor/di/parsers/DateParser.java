/*
 * Parses text into a Date with a configured SimpleDateFormat, returning null for the configured
 * null word. A pattern mismatch becomes InvalidValueException, while a date failing the MIN_DATE
 * check raises a warning MessageException, which propagates unchecked.
 */
package com.brabetor.di.parsers;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new DateParser(fp.getDateFormat(), fp.getNullValue());

	private final SimpleDateFormat dateFormat;
	private final String nullValue;
	private static final Date MIN_DATE = new GregorianCalendar(1900, 0, 1).getTime();

	private DateParser(SimpleDateFormat dateFormat, String nullValue) {
		this.dateFormat = dateFormat;
		// Strict mode rejects out-of-range fields such as 31 February instead of rolling them into
		// March; it changes the format object passed in.
		this.dateFormat.setLenient(false);
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		if (null != value && value.equalsIgnoreCase(nullValue)) {
			return null;
		}

		// SimpleDateFormat keeps mutable parse state, so concurrent calls take turns on one lock
		// on it.
		synchronized (dateFormat) {
			Date date;
			try {
				date = dateFormat.parse(value);
				if (DateUtils.compare(MIN_DATE, date) < 0) {
					throw new MessageException(Message.warning("msg.di.parser.dateBefore1900").set("DATE", date));
				}
			} catch (ParseException e) {
				throw new InvalidValueException(value, dateFormat.toPattern());
			}
			return date;
		}
	}


}
