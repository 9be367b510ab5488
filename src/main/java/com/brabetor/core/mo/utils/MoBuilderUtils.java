/*
 * Helpers over collections of managed-object builders. One filters builders by testing the object
 * each one holds, and the other collects those objects into a MoList.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MoBuilderUtils {

	public static List<ManagedObjectBuilder> filterBuilder(Collection<ManagedObjectBuilder> moBuilders, MoFilter moFilter) {
		if (moBuilders.isEmpty()) {
			return Collections.emptyList();
		}
		List<ManagedObjectBuilder> values = new ArrayList<>();
		for (ManagedObjectBuilder moBuilder : moBuilders) {
			// Null builders are skipped rather than tested. An empty input returns the shared
			// immutable empty list, while any other input yields a new mutable list.
			if (moBuilder == null) {
				continue;
			}
			if (moFilter.accept(moBuilder.getMo())) {
				values.add(moBuilder);
			}
		}
		return values;
	}

	public static MoList moBuilderstoMoList(Collection<ManagedObjectBuilder> moBuilders) {
		return moBuilders.stream()
				.map(ManagedObjectBuilder::getMo)
				.collect(Collectors.toCollection(MoList::new));
	}

}
