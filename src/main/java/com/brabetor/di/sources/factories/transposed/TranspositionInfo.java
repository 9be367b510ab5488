/*
 * Collects the transposition setup: for each file column, the output field it feeds and the input
 * values attached to it, plus a fake position per field name and the size of the input array.
 * TransposedValuesIterator reads all of this through the package-private getters.
 */
package com.brabetor.di.sources.factories.transposed;

import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.HashMap;
import java.util.Map;

public final class TranspositionInfo {
	private final MultiValuesHashMap<Integer, TranspositionInputValue> inputsByFilePosition = new MultiValuesHashMap<>();
	private final Map<Integer, String> fieldByFilePosition = new HashMap<>();
	private final Map<String, Integer> fakePositionByField = new HashMap<>();
	private int inputSize;

	/**
	 * Registers the file column and its output field name; input values for the same column are
	 * added separately.
	 */
	public void addTransposition(int pos, String outputFieldName) {
		inputsByFilePosition.add(pos);
		fieldByFilePosition.put(pos, outputFieldName);
	}

	public void addTranspositionInputValue(int pos, String inputFieldName,
			String value, String headerValue) {
		inputsByFilePosition.add(pos, new TranspositionInputValue(
				inputFieldName, value, headerValue));
	}

	MultiValuesHashMap<Integer, TranspositionInputValue> getInputs() {
		return inputsByFilePosition;
	}

	Integer getFakeFieldPosition(String fieldName) {
		return fakePositionByField.get(fieldName);
	}

	int getInputSize() {
		return inputSize;
	}

	/**
	 * The field mapped to this file column must have a fake position set through
	 * setFieldFakePosition; otherwise unboxing the null lookup throws NullPointerException.
	 */
	int getFakePositionFromFilePosition(int filePosition) {
		String fieldName = fieldByFilePosition.get(filePosition);
		return fakePositionByField.get(fieldName);
	}

	String getFieldName(int filePosition) {
		return fieldByFilePosition.get(filePosition);
	}

	public void setFieldFakePosition(String fieldName, int transpositionPosition) {
		fakePositionByField.put(fieldName, transpositionPosition);
	}

	public void setInputSize(int inputSize) {
		this.inputSize = inputSize;

	}
}
