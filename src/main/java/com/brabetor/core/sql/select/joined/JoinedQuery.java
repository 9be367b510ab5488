/*
 * A closeable joined query that can return its SQL text or pass rows to a callback, either as
 * plain managed objects or wrapped as CompoundMo. MoCompoundResult maps original fields and table
 * aliases to the compound row's fields.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Closeable;

public interface JoinedQuery extends Closeable {

	void executeAsMoList(RowCreatedCallback callback);

	void executeAsCompoundMoList(CompoundRowCallback compoundRowCallback);

	String getStringQuery();

	interface MoCompoundResult {

		/**
		 * Null object: every method returns null.
		 */
		MoCompoundResult NULL = new MoCompoundResult() {

			@Override
			public ObjectType getCompoundObjectType() {
				return null;
			}

			@Override
			public Field getCompoundFieldForField(Field initialField, String... tableAliasName) {
				return null;
			}

			@Override
			public CompoundColumn getCompoundColumn(Field compoundField) {
				return null;
			}
		};

		ObjectType getCompoundObjectType();

		<T> Field<T> getCompoundFieldForField(Field<T> initialField, String... tableAliasName);

		CompoundColumn getCompoundColumn(Field compoundField);
	}

	/**
	 * init and complete have empty defaults, so a lambda that supplies newRow is enough.
	 */
	@FunctionalInterface
	interface RowCreatedCallback {

		default void init(MoCompoundResult compoundResult) {
		}

		void newRow(ManagedObject mo);

		default void complete() {
		}
	}

	@FunctionalInterface
	interface CompoundRowCallback {

		void newRow(CompoundMo compoundMo);
	}
}
