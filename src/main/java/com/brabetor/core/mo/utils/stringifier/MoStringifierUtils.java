/*
 * Returns a field stringifier's non-localised pattern, and an empty string for any other
 * stringifier kind, null included.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.mo.utils.MoStringifier;

public class MoStringifierUtils {

	public static String getNonLocalizedPattern(MoStringifier stringifier) {
		if(stringifier instanceof MoFieldStringifier) {
			return ((MoFieldStringifier) stringifier).getNonLocalizedPattern();
		}
		return "";
	}
}
