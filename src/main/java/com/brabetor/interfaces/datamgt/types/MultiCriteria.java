/*
 * A serializable map from integer field ids to criterion values. put replaces any earlier value
 * for the same id, and entrySet, keySet and getParams return the live backing collections.
 */
package com.brabetor.interfaces.datamgt.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiCriteria implements Serializable {
	private Map<Integer, Object> params = new HashMap<Integer, Object>();

	public void put(Integer fieldId, Object value) {
		params.put(fieldId, value);
	}

	public Set<Map.Entry<Integer, Object>> entrySet() {
		return params.entrySet();
	}

	public Set<Integer> keySet() {
		return params.keySet();
	}

	public Map<Integer, Object> getParams() {
		return params;
	}

	public void setParams(Map<Integer, Object> params) {
		this.params = params;
	}
}
