/*
 * Parses text into a Date, trying a date-time pattern first and falling back to a plain date
 * pattern, with the configured null word yielding null. Both formats are made strict, and every
 * rejection reports the date-time pattern as the expected format.
 */
package com.brabetor.di.parsers;

import com.brabetor.core.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new DateTimeParser(fp.getDateTimeFormat(), fp.getDateFormat(),
			fp.getNullValue());

	private final SimpleDateFormat dateTimeFormat;
	private final SimpleDateFormat dateFormat;
	private final String nullValue;
	private static final Date MIN_DATE = new GregorianCalendar(1900, 0, 1).getTime();

	DateTimeParser(SimpleDateFormat dateTimeFormat, SimpleDateFormat dateFormat, String nullValue) {
		this.dateTimeFormat = dateTimeFormat;
		this.dateTimeFormat.setLenient(false);
		this.dateFormat = dateFormat;
		this.dateFormat.setLenient(false);
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		if (null != value && value.equalsIgnoreCase(nullValue)) {
			return null;
		}

		synchronized (dateTimeFormat) {
			Date val;

			try {
				// Only a ParseException sends the value on to the date-only pattern; a MIN_DATE
				// failure throws InvalidValueException directly and skips the fallback.
				val = dateTimeFormat.parse(value);
				if (DateUtils.compare(MIN_DATE, val) < 0) {
					throw new InvalidValueException(value, dateTimeFormat.toPattern());
				}
			} catch (ParseException e) {
				return tryWithDateFormat(value);
			}
			return val;
		}
	}

	/**
	 * Runs while the caller holds the lock on dateTimeFormat, not a lock on dateFormat itself.
	 */
	private Object tryWithDateFormat(String value) throws InvalidValueException {
		Date val;
		try {
			val = dateFormat.parse(value);
			if (DateUtils.compare(MIN_DATE, val) < 0) {
				throw new InvalidValueException(value, dateTimeFormat.toPattern());
			}
		} catch (ParseException e) {
			throw new InvalidValueException(value, dateTimeFormat.toPattern());
		}
		return val;
	}


}
