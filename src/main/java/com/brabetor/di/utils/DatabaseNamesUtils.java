/*
 * Converts a name to upper case and replaces its spaces with underscores, so "order date" gives
 * "ORDER_DATE".
 */
package com.brabetor.di.utils;

public class DatabaseNamesUtils {

	public static String getDatabaseString(final String name) {
		return name.replace(' ', '_').toUpperCase();
	}

}
