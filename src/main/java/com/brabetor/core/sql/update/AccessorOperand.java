/*
 * Update operand whose value is read from its accessor on every getValue call, not captured once.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.mo.accessors.Accessor;

class AccessorOperand<T> implements UpdateOperand<T> {
	private final Accessor<T> accessor;

	AccessorOperand(Accessor<T> accessor) {
		this.accessor = accessor;
	}

	public T getValue() {
		return this.accessor.get();
	}
}
