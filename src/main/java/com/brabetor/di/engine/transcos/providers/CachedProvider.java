/*
 * Transcoded value provider backed by a map built once from a list of managed objects, mapping
 * each object's externalDrimField value to its idField value. Lookups read only the map,
 * setOperands does nothing, and put adds or replaces entries.
 */
package com.brabetor.di.engine.transcos.providers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedProvider implements TranscodedValueProvider {

	private final Map<Object, Object> assoc;

	public CachedProvider(List<ManagedObject> mos, Field externalDrimField, Field idField) {
		this.assoc = createAssoc(mos, externalDrimField, idField);
	}

	@Override
	public void setOperands(TranscoOperandsAccessor operandsAccessor, Db db, Dictionary.StreamField field,
			FollowupHandler followupHandler) {
		// nop
	}

	@Override
	public Object getTranscodedValue(Object key) {
		return assoc.get(key);
	}

	@Override
	public void put(Object key, Object id) {
		assoc.put(key, id);
	}

	private Map<Object, Object> createAssoc(List<ManagedObject> mos, Field externalDrimField, Field idField) {
		Map<Object, Object> tmp = new HashMap<>();
		for (ManagedObject mo : mos) {
			// With duplicate external keys, the later object in the list wins; an unknown key
			// yields null from getTranscodedValue.
			tmp.put(mo.get(externalDrimField), mo.get(idField));
		}

		return tmp;
	}

}
