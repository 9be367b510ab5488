/*
 * Attaches MoComparableProvider sorting callbacks to individual fields or to whole object types as
 * additional metadata, and reads them back.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

/**
 * Class holding callbacks for sorting.
 */
public class Comparators {

	/**
	 * One key created at class load is shared by all registrations and lookups, for fields and
	 * types alike.
	 */
	private static final KeyInfo<MoComparableProvider> COMPARATORS_KEY = TypeKeyInfoGenerator.createKey();

	public static MoComparableProvider getComparatorProvider(Field field) {
		return COMPARATORS_KEY.getAdditionalData(field);
	}

	public static void registerComparator(Field field, MoComparableProvider provider) {
		field.registerAdditionalData(COMPARATORS_KEY, provider);
	}

	public static void registerComparator(ObjectType type, MoComparableProvider provider) {
		type.registerAdditionalData(COMPARATORS_KEY, provider);
	}

	public static MoComparableProvider getComparatorProvider(ObjectType type) {
		return type.getAdditionalData(COMPARATORS_KEY);
	}

}
