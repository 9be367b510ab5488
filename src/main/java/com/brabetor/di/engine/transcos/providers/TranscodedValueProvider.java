/*
 * Contract for mapping an external key to a transcoded id: setOperands prepares per-record
 * context, getTranscodedValue looks up, and put records a known mapping. close does nothing by
 * default, and getTranscodedObjectType returns its argument unchanged. NONE ignores operands and
 * puts and returns null for every lookup.
 */
package com.brabetor.di.engine.transcos.providers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;

public interface TranscodedValueProvider {

	TranscodedValueProvider NONE = new TranscodedValueProvider() {

		@Override
		public void setOperands(TranscoOperandsAccessor operandsAccessor, Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
		}

		@Override
		public Object getTranscodedValue(Object key) {
			return null;
		}

		@Override
		public void put(Object key, Object id) {
		}
	};

	void setOperands(TranscoOperandsAccessor operandsAccessor, Db db, Dictionary.StreamField field, FollowupHandler followupHandler);

	Object getTranscodedValue(Object key);

	void put(Object key, Object id);

	default void close() {

	}

	default ObjectType getTranscodedObjectType(ObjectType objectType, Db db) {
		return objectType;
	}

}
