/*
 * Contract for turning one text value into a typed object, plus a KeyInfo key typed to
 * ParserFactory.
 */
package com.brabetor.di.parsers;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public interface Parser {

	KeyInfo<ParserFactory> PARSER = TypeKeyInfoGenerator.createKey();
	
	Object parse(String value) throws InvalidValueException;

	/**
	 * Checked failure carrying the rejected text and a description of the expected format; its
	 * message is null.
	 */
	class InvalidValueException extends Exception {
		private final String wrongValue;
		private final String expectedFormat;

		InvalidValueException(String wrongValue, String expectedFormat) {
			this.expectedFormat = expectedFormat;
			this.wrongValue = wrongValue;
		}

		public String getExpectedFormat() {
			return expectedFormat;
		}

		public String getWrongValue() {
			return wrongValue;			
		}
	}
}
