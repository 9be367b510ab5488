/*
 * Provider that delegates operand setup, cache-key building, value lookup and object type to a
 * TranscoRule, caching non-null values under the rule's full key. setOperands forwards only the
 * accessor to the rule; the db and followup handler used for lookups are the ones given at
 * construction.
 */
package com.brabetor.di.engine.transcos.providers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.rules.TranscoRule;
import com.brabetor.di.followup.FollowupHandler;

import java.util.HashMap;
import java.util.Map;

public class RuleBasedTranscodedValueProvider implements TranscodedValueProvider {

	private final Dictionary.StreamField streamField;
	private final TranscoRule transcoRule;
	private final Db db;
	private final FollowupHandler followupHandler;

	private final Map<Object, Object> assoc = new HashMap<>();

	public RuleBasedTranscodedValueProvider(Dictionary.StreamField streamField, TranscoRule transcoRule, Db db, FollowupHandler followupHandler) {
		this.streamField = streamField;
		this.transcoRule = transcoRule;
		this.db = db;
		this.followupHandler = followupHandler;
	}

	@Override
	public void setOperands(TranscoOperandsAccessor operandsAccessor, Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
		transcoRule.setOperands(operandsAccessor);
	}

	@Override
	public Object getTranscodedValue(Object key) {

		// Two keys share a cache entry whenever the rule returns equal full keys for them.
		Object fullKey = transcoRule.getFullKey(key);

		if (assoc.containsKey(fullKey)) {
			return assoc.get(fullKey);
		}

		// The key reaches the rule only through getFullKey; it is not passed to this call.
		Object value = transcoRule.getTranscodedValue(streamField, db, followupHandler);

		// Null results are not cached, so a miss is retried on every call.
		if (value != null) {
			assoc.put(fullKey, value);
		}

		return value;
	}

	@Override
	public ObjectType getTranscodedObjectType(ObjectType objectType, Db db) {
		return transcoRule.getTranscodedObjectType(objectType, db);
	}

	@Override
	public void put(Object key, Object id) {
		// Uses the same full-key mapping as getTranscodedValue, so a value stored here is found by
		// later lookups.
		Object fullKey = transcoRule.getFullKey(key);
		assoc.put(fullKey, id);
	}
}
