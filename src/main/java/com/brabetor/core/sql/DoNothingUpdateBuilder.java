/*
 * Implements UpdateBuilder so that every call has no effect. The field-setting methods return this
 * to keep fluent chains working, and the updater getters return Updater.NULL or BatchUpdater.NULL,
 * so no update statement is ever run.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;

public class DoNothingUpdateBuilder implements UpdateBuilder {

	@Override
	public <T> UpdateBuilder update(Field<T> field, T value) {
		// The field and value are discarded; only the builder is returned.
		return this;
	}

	@Override
	public <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> value) {
		return this;
	}

	@Override
	public Updater getNotAutoCloseUpdater() {
		return Updater.NULL;
	}

	@Override
	public Updater getUpdater() {
		return Updater.NULL;
	}

	@Override
	public BatchUpdater getBatchUpdater() {
		return BatchUpdater.NULL;
	}
}
