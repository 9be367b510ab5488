/*
 * Null-tolerant helpers for Integer and Long values: unboxing with defaults, parsing text,
 * formatting with or without a locale, min/max, comparison, summing and array/list conversion. The
 * only shared state is a per-locale cache of integer formats; get(Long, Locale) fills and uses it,
 * and get(Integer, Locale) reaches it by widening to Long. Null usually means "no value": it
 * becomes 0, a default, an empty string or null, depending on the method.
 */
package com.brabetor.core.util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IntegerUtils {

	/**
	 * Shared across threads. NumberFormat is not thread-safe, so a shared instance is locked
	 * while it formats.
	 */
	private static final Map< Locale, NumberFormat > NUMBER_FORMAT_BY_LOCALE = Collections.synchronizedMap( new HashMap< Locale, NumberFormat >() );

	public static int getInt( Integer value ) {
		return ( value == null ) ? 0 : value.intValue();
	}

	public static long getLong( Long value ) {
		return ( value == null ) ? 0L : value.longValue();
	}

	public static int getInt( Integer value, int defaultValue ) {
		return value == null ? defaultValue : value.intValue();
	}
	
	public static int get(String value, int defaultValue) {
		// Non-numeric text still throws NumberFormatException; only null or empty text gets the
		// default.
		return StringUtils.isEmptyString(value) ? defaultValue : Integer.parseInt(value);
	}

	public static String get( Integer value ) {
			return value == null ? "" : value.toString();
	}

  /**
   * A null locale falls back to plain toString, so no grouping separators are added. Otherwise,
   * each locale's cached integer format is reused and locked while it formats.
   */
  public static String get( Long value, Locale locale ) {
    if ( locale == null ) {
      return get( value );
    }
    if ( value == null ) {
      return "";
    }
    NumberFormat numberFormat = NUMBER_FORMAT_BY_LOCALE.get( locale );
    if( numberFormat == null ) {
      numberFormat = NumberFormat.getIntegerInstance( locale );
      // Concurrent first calls may each create a format; the last put wins.
      NUMBER_FORMAT_BY_LOCALE.put( locale, numberFormat );
    }
    synchronized ( numberFormat ) {
      return numberFormat.format( value );
    }
  }
	
	public static String get(Integer value, Locale locale) {
		// Widening to Long lets Integer values share the Long formatting path and its cache. A
		// null value stays null and so yields "".
		return get(value == null ? null : Long.valueOf(value.longValue()), locale);
	}

	public static String get( Long value ) {
			return value == null ? "" : value.toString();
	}
	
	public static Integer getInteger( String value ) {
		try {
			// Integer.valueOf accepts no surrounding whitespace, so " 5" fails and gives null,
			// just as malformed text does.
			return ( value == null ) ? null : Integer.valueOf( value );
		} catch( NumberFormatException e ) {
			return null;
		}
	}
	
	public static Long getLong( String value ) {
		try {
			return ( value == null ) ? null : Long.valueOf( value );
		} catch( NumberFormatException e ) {
			return null;
		}
	}

	public static Integer getInteger(String value, int defaultValue) {
		try {
			// Null and malformed text both give defaultValue, unlike get(String, int), which
			// throws on malformed text.
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Integer getMax(Integer... values) {
		if (values == null) {
			return null;
		}

		Integer max = null;
		for (Integer value : values) {
			// Null entries are skipped, so (3, null, 7) gives 7. An empty array or one with only
			// nulls leaves max null.
			if (value == null) {
				continue;
			}

			if (max == null || max < value) {
				max = value;
			}
		}
		return max;
	}

	public static Integer getMin(Integer value1, Integer value2) {
		// When exactly one argument is null, the other is returned unchanged.
		if (value1 == null && value2 == null) {
			return null;
		} else if (value1 == null) {
			return value2;
		} else if (value2 == null) {
			return value1;
		} else {
			return Math.min(value1, value2);
		}
	}

	public static int[] convert(Collection<Integer> values) {
		int[] convertedValues = new int[values.size()];
		int index = 0;
		for (Integer value : values) {
			// Unboxing a null element throws NullPointerException.
			convertedValues[index++] = value;
		}
		return convertedValues;
	}

	public static int[] convert(Integer[] values) {
		int[] convertedValues = new int[values.length];
		int index = 0;
		// A null array or a null element throws NullPointerException, as in the Collection
		// overload.
		for (Integer value : values) {
			convertedValues[index++] = value;
		}
		return convertedValues;
	}

	public static List<Integer> convert(int[] values) {
		List<Integer> convertedValues = new ArrayList<>();
		for (int value : values) {
			convertedValues.add(Integer.valueOf(value));
		}
		return convertedValues;
	}

  public static boolean equals( Integer i1, Integer i2 ) {
    if ( i1 == null && i2 == null ) {
      return true;
    }
    if ( i1 == null || i2 == null ) {
      return false;
    }
    // Comparing unboxed ints keeps two distinct Integer objects that hold the same value equal,
    // which == on the objects would not.
    return i1.intValue() == i2.intValue();
  }

  public static boolean notEquals( Integer i1, Integer i2 ) {
    return !equals( i1, i2 );
  }

  public static int compare( Integer i1, Integer i2 ) {
    // java.lang.Integer has no null-safe compare method
    if ( i1 == null && i2 == null ) {
      // Null sorts before any value.
      return 0;
    }
    if (i1 == null) {
      return -1;
    }
    if (i2 == null) {
      return 1;
    }
    return i1.compareTo( i2 );
  }
  /**
   * Addiert die übergebenen Parameter. Ist einer der Parameter null so wird der Parameter durch 0 ersetzt.
   */
  public static int add( Integer ... values ) {
    int valuesSum = 0;
    for ( Integer value : values ) {
      // Null entries add 0. The int sum wraps on overflow without warning: MAX_VALUE plus 1 gives
      // MIN_VALUE.
      valuesSum += getInt( value );
    }
    return valuesSum;
  }

	public static Long toLong(Integer integerValue) {
		if (integerValue == null) {
			return null;
		}
		return integerValue.longValue();
	}

}
