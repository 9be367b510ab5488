/*
 * Renders a delay given as an Integer number of hours as the bundle's Delay label, then the whole
 * days padded to at least two digits, then the remaining hours as HH:mm; 50 hours gives the label
 * followed by "02 02:00". Null gives an empty string.
 */
package com.brabetor.core.util.stringifier;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DelayLocalisedStringifier extends AbstractLocalisedStringifier {
  @Override
  public String toString(Object delay) {
    if (delay == null) {
      return "";
    }

    int delayHours = (Integer) delay;

    String bundleValue = getBundleValue("Delay");
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setMinimumIntegerDigits(2);
    SimpleDateFormat hourStringifier = new SimpleDateFormat("HH:mm");

    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, delayHours % 24);
    calendar.set(Calendar.MINUTE, 0);

    return bundleValue + decimalFormat.format(delayHours / 24) + ' ' + hourStringifier.format(calendar.getTime());
  }

  @Override
  public String getNonLocalizedPattern() {
    return "";
  }
}
