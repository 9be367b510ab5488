/*
 * Holds a portfolio id, instrument id and instrument type id as one key; equality ignores
 * instrTypeId, so two keys that differ only in instrTypeId count as equal.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

class KeyNode {

	final Integer portfId;

	final Integer instrId;

	final Integer instrTypeId;

	KeyNode(Integer portfId, Integer instrId, Integer instrTypeId) {
		this.portfId = portfId;
		this.instrId = instrId;
		this.instrTypeId = instrTypeId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof KeyNode keyNode)) {
			return false;
		}

		// Two null instrIds match; portfId is dereferenced without a null check, so it must be
		// non-null here and in hashCode.
		if (instrId != null ? !instrId.equals(keyNode.instrId) : keyNode.instrId != null) {
			return false;
		}
		//noinspection RedundantIfStatement
		if (!portfId.equals(keyNode.portfId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: built from portfId and instrId only, e.g. portfId 3 and null
		// instrId gives 93.
		int result;
		result = portfId.hashCode();
		result = 31 * result + (instrId != null ? instrId.hashCode() : 0);
		return result;
	}
}
