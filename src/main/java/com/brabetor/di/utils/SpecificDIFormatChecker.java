/*
 * Both checks return true exactly when the string is not empty according to
 * StringUtils.isEmptyString, held in one shared static function.
 */
package com.brabetor.di.utils;

import com.brabetor.core.util.StringUtils;

import java.util.function.Function;

public class SpecificDIFormatChecker {
	private static Function<String, Boolean> check = StringUtils::isEmptyString;
	
	public static boolean isClientToGenerateXML(String xmlToRead) {
		return !check.apply(xmlToRead);
	}
	
	public static boolean isServerToParseXML(String xmlToParse) {
		return !check.apply(xmlToParse);
	}
}
