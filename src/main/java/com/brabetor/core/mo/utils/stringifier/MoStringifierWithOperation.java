/*
 * Evaluates an operation on a managed object and formats the result with a value stringifier. A
 * Double result whose magnitude is below a configured floor is dropped. A sample value can be run
 * through the same stringifier to preview the output format.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.util.Stringifier;

public class MoStringifierWithOperation implements MoStringifier {

	private final Operation operation;
	private final Stringifier formatStringifier;
	private final OpStringifierProperties properties;
	private final Object sample;

	public MoStringifierWithOperation(Operation operation, Stringifier formatStringifier, OpStringifierProperties properties, Object sample) {
		this.operation = operation;
		this.formatStringifier = formatStringifier;
		this.properties = properties;
		this.sample = sample;
	}

	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

		// A null object and a null operation result both give an empty string.
		if (mo == null) {
			return "";
		}
		Object value = operation.eval(mo, moSet);
		if (value == null) {
			return "";
		}

		// Only Double results are checked against the floor; a value dropped by truncateValue
		// reaches the format stringifier as null.
		if (value instanceof Double) {
			value = truncateValue((Double) value, properties.getFloorValue());
		}

		return formatStringifier.toString(value);
	}

	public String getNonLocalizedPattern() {
		return formatStringifier.getNonLocalizedPattern();
	}

	/**
	 * Formats the sample given at construction, not any object's value.
	 */
	public String detectSampleFormat() {
		return formatStringifier.toString(sample);
	}

	private Double truncateValue(Double value, Double floor) {

		if (floor == null) {
			return value;
		}

		if (value == null) {
			return null;
		}

		// Compares magnitudes, so a floor of 0.5 drops 0.3 and -0.3 but keeps -0.7; a null floor
		// turns the check off.
		if (Math.abs(value) < Math.abs(floor)) {
			return null;
		}

		return value;
	}
}
