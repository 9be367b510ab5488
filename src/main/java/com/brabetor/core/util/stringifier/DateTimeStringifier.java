/*
 * Formats and parses timestamps with the bundle's TimestampPattern, building a new
 * SimpleDateFormat on each call; null formats as an empty string.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeStringifier extends AbstractLocalisedStringifier {
  private static final String TIMESTAMP_PATTERN = "TimestampPattern";

  @Override
  public String toString(Object object) {
    Date value = (Date) object;
    String pattern = getBundleValue(TIMESTAMP_PATTERN);
    return value != null ? new SimpleDateFormat(pattern).format((Date) object) : "";
  }

  @Override
  public String getNonLocalizedPattern() {
    final String pattern = getBundleValue(TIMESTAMP_PATTERN);
    return new SimpleDateFormat(pattern).toPattern();
  }

  /**
   * An empty string parses to the current moment; text not matching the pattern surfaces as a
   * RuntimeException wrapping the ParseException.
   */
  public Date parse(String dateString) {
    if (StringUtils.isEmptyString(dateString)) return new Date();
    String pattern = getBundleValue(TIMESTAMP_PATTERN);
    try {
      return new SimpleDateFormat(pattern).parse(dateString);
    }
    catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }
}
