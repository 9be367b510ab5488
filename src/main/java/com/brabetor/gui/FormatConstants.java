/*
 * Integer codes naming the kinds of value format; GUIDataField implements this interface so it can
 * use the names unqualified.
 */
package com.brabetor.gui;

public interface FormatConstants {
   public static final int PERCENTAGE_FORMAT	= 1;
   public static final int INTEGER_FORMAT	= 2;
   public static final int DECIMAL_FORMAT	= 3;
   public static final int DATE_TIME_FORMAT	= 4;
   public static final int DATE_FORMAT         	= 5;
   public static final int TIME_FORMAT		= 6;
}
