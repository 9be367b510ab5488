/*
 * Groups the input and output stream fields of one named transposition within a section; package
 * code fills both lists through addInput and addOutput.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.di.dictionaries.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class TranspositionImpl implements Dictionary.Transposition {

	private final String name;
	private final String sectionName;
	private final List<Dictionary.StreamField> inputs = new ArrayList<>();
	private final List<Dictionary.StreamField> outputs = new ArrayList<>();

	TranspositionImpl(String name, String sectionName) {
		this.name = name;
		this.sectionName = sectionName;
	}

	void addInput(Dictionary.StreamField streamField) {
		inputs.add(streamField);
	}

	void addOutput(Dictionary.StreamField streamField) {
		outputs.add(streamField);
	}

	/**
	 * Returns the live list, so fields added later through addInput are visible to earlier
	 * callers, and getOutputFields works the same way.
	 */
	@Override
	public List<Dictionary.StreamField> getInputFields() {
		return inputs;
	}

	@Override
	public List<Dictionary.StreamField> getOutputFields() {
		return outputs;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSectionName() {
		return sectionName;
	}
}
