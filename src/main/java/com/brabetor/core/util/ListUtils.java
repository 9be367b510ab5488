/*
 * Merges two lists into a new list that keeps first occurrences in order and drops duplicates by
 * equals and hashCode; a null list counts as empty.
 */
package com.brabetor.core.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ListUtils {

	/**
	 * returns a List without duplicates, order by insertion
	 */
	public static <T> List unionWithoutDuplicate(List<T> list1, List<T> list2) {
		Set<T> columns = new LinkedHashSet<>();
		if (list1 != null) {
			columns.addAll(list1);
		}
		if (list2 != null) {
			columns.addAll(list2);
		}
		return new ArrayList<>(columns);
	}

}
