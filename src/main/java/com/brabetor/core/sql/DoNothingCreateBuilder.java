/*
 * Implements CreateBuilder so that every call has no effect. The field-setting methods and silent
 * return this, so chained calls still compile and run. The creator getters return Creator.NULL and
 * BatchCreator.NULL, so no insert ever reaches the database.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;

public class DoNothingCreateBuilder implements CreateBuilder {

	@Override
	public CreateBuilder insert(Field field, Object value) {
		// Returning this lets callers keep chaining even though the value is discarded.
		return this;
	}

	@Override
	public CreateBuilder insertWithAccessor(Field field, Accessor value) {
		return this;
	}

	@Override
	public CreateBuilder insertNull(Field field) {
		return this;
	}

	@Override
	public Creator getNotAutoClosedCreator() {
		return Creator.NULL;
	}

	@Override
	public Creator getCreator() {
		return Creator.NULL;
	}

	@Override
	public BatchCreator getBatchCreator() {
		return BatchCreator.NULL;
	}

	@Override
	public CreateBuilder silent() {
		// nothing
		return this;
	}
}
