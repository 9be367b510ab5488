package com.brabetor.attrib.client.macos;

class Utils {

	/**
	 * Determine if we're running under MAC OS.
	 * @return boolean
	 */
	public static boolean isMacOs() {
		// Matches any os.name containing "Mac". This throws if the property is absent.
		return System.getProperty("os.name").contains("Mac");
	}
}
