/*
 * Concrete tag holding a key and an order number, with a static registry of every tag built
 * through the package-private constructor. equals, hashCode and compareTo all use only the order,
 * so two tags with the same order but different keys count as equal.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class TagImpl implements Tag, Comparable {
	
	protected static int dynamicId = -1000;
	
	protected String key;
	protected int order; 

	private static final Map<String, Tag> initialTagsByKey = new HashMap<>();
	
	protected TagImpl() {
	}

	TagImpl(String key, int order) {
		this.key = key;
		this.order = order;
		initialTagsByKey.put(this.key, this);
	}

	@Override
	public String getKey() {
		return key;
	}
	
	public static Map<String, Tag> getInitialTagsByKey() {
		return initialTagsByKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		return order == ((TagImpl) o).order;
	}

	@Override
	public int hashCode() {
		return order;
	}

	@Override
	public int compareTo(Object otherTag) {
		// A null argument or one that is not a TagImpl gives -1, so this tag sorts first whichever
		// side calls.
		if (otherTag == null) {
			return -1;
		}
		if (!(otherTag instanceof TagImpl))
			return -1;
		return Utils.compare(this.order, ((TagImpl) otherTag).order);
	}
}
