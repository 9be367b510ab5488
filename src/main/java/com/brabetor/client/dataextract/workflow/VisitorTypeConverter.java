/*
 * Visitor that records a numeric field type id for each data type; after a visit method runs,
 * getFieldTypeId returns the id it set.
 */
package com.brabetor.client.dataextract.workflow;

import com.brabetor.interfaces.dataextract.model.DataType;

/**
 * Maps a data type to its field type id.
 */
class VisitorTypeConverter implements DataType.Visitor {
	/**
	 * Stays 0 until a visit method runs, and each visit overwrites it, so an instance reflects
	 * only its last visit.
	 */
	private int fieldTypeId;
	@Override
	public void visitInteger() {
		fieldTypeId = 2;
	}
	@Override
	public void visitDouble() {
		fieldTypeId = 3;
	}
	@Override
	public void visitBoolean() {
		fieldTypeId = 6;
	}
	@Override
	public void visitDate() {
		fieldTypeId = 7;
	}
	@Override
	public void visitString() {
		fieldTypeId = 9;
	}
	
	public int getFieldTypeId() {
		return this.fieldTypeId;
	}
}
