/*
 * Orders entity names alphabetically, with null names after the others. For example, "b" compared
 * with null gives -1, so "b" comes first.
 */
package com.brabetor.client.datamgt.lots;

final class CompoMoComparable implements Comparable {
	private final String name;

	CompoMoComparable(String entityName) {
		this.name = entityName;
	}

	@Override
	public int compareTo(Object o) {
		CompoMoComparable cmp = (CompoMoComparable) o;
		if (name == null && cmp.name == null) {
			return 0;
		} else if (cmp.name == null) {
			return -1;
		} else if (name == null) {
			return 1;
		}
		return name.compareTo(cmp.name);
	}
}
