/*
 * Single-method source of a table model id, which may be null.
 */
package com.brabetor.client.tablemodels;

public interface TableModelIdProvider {
	Integer getModelId();
}
