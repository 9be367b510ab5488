/*
 * Serializable description of a template variable: field type id, name, hidden flag and optional
 * default value.
 */
package com.brabetor.interfaces.reporting.types;

import java.io.Serializable;

public class Variable implements Serializable {

	private String variableName;
	private int fieldTypeId;
	private boolean isHidden;
	private final String defaultValue;

	/**
	 * Shorthand for a variable that is not hidden and has no default value.
	 */
	public Variable(final int fieldTypeId, final String variableName) {
		this(fieldTypeId, variableName, false, null);
	}

	public Variable(final int fieldTypeId, final String variableName, final boolean isHidden, final String defaultValue) {
		this.fieldTypeId = fieldTypeId;
		this.variableName = variableName;
		this.isHidden = isHidden;
		this.defaultValue = defaultValue;
	}

	public int getFieldTypeId() {
		return this.fieldTypeId;
	}

	public String getVariableName() {
		return this.variableName;
	}

	public boolean isHidden() {
		return this.isHidden;
	}

	public void setHidden(final boolean hidden) {
		this.isHidden = hidden;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Two variables are equal when field type id and name match; the hidden flag and the default
	 * value are ignored. This side's variableName must be non-null.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof Variable)) {
			return false;
		}

		final Variable var = (Variable) obj;
		return this.fieldTypeId == var.getFieldTypeId() && this.variableName.equals(var.getVariableName());
	}
}
