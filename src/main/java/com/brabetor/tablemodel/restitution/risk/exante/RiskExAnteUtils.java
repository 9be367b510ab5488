/*
 * Derives what-if and diff field names from a base field name, and defines matching prefixes for
 * translated labels.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

public class RiskExAnteUtils
{			
	public static final String SUFFIX_NAME_DIFF = "Diff";
	public static final String PREFIX_NAME_WHAT_IF = "wi";

	public static final String PREFIX_TRANSLATED_NAME_DIFF = "Diff ";
	public static final String PREFIX_TRANSLATED_NAME_WHAT_IF = "What If ";
	
	public static String buildWhatIfFieldName(String resultFieldName)
	{
		// Only the first character is upper-cased, so beta gives wiBeta. An empty name makes
		// substring(0,1) throw StringIndexOutOfBoundsException.
		String firstLetter = resultFieldName.substring(0,1).toUpperCase();
		return PREFIX_NAME_WHAT_IF + firstLetter + resultFieldName.substring(1, resultFieldName.length());
	}
	
	public static String buildDiffFieldName(String resultFieldName)
	{
		// Appends the suffix unchanged, so beta gives betaDiff.
		return resultFieldName + SUFFIX_NAME_DIFF;
	}
	
}
