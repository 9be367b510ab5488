/*
 * Pairs an input field name (the first element) with its value (the second element), and adds the
 * header value used to find the output column in a header map.
 */
package com.brabetor.di.sources.factories.transposed;

import com.brabetor.core.util.KeyPair;

class TranspositionInputValue extends KeyPair<String, String> {
	private final String headerValue;

	TranspositionInputValue(String inputFieldName, String value,
			String headerValue) {
		super(inputFieldName, value);
		this.headerValue = headerValue;
	}

	public String getInputFieldName() {
		return getFirst();
	}

	public String getValue() {
		return getSecond();
	}

	public String getHeaderValue() {
		return headerValue;
	}
}
