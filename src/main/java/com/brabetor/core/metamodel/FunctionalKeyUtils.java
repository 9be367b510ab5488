/*
 * Determines a type's functional key fields. A field array registered on the type wins; otherwise
 * a unique code field is used; otherwise there is none.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class FunctionalKeyUtils {

	private static final KeyInfo<Field[]> FUNCTIONAL_KEY = TypeKeyInfoGenerator
			.createKey();

	public static void registerFunctionalKey(final ObjectType type,
			final Field... fields) {
		type.registerAdditionalData(FUNCTIONAL_KEY, fields);
	}

	public static Field[] getFunctionalKey(final ObjectType type) {
		// Check if there is a functional key registered
		final Field[] functionalKeys = type.getAdditionalData(FUNCTIONAL_KEY);
		if (functionalKeys != null) {
			return functionalKeys;
		}
		// Check if it has a unique code field
		final Field codeField = FieldUtils.getCodeField(type);
		if (codeField != null && FieldUtils.isUnique(codeField)) {
			return new Field[] { codeField };
		}
		// No functional key is reported as null, not as an empty array.
		return null;
	}

	/**
	 * Repeats getFunctionalKey's checks, so it is true exactly when that method returns non-null,
	 * even for an empty registered array.
	 */
	public static boolean hasFunctionalKey(final ObjectType type) {
		final Field[] functionalKeys = type.getAdditionalData(FUNCTIONAL_KEY);
		if (functionalKeys != null) {
			return true;
		}
		final Field codeField = FieldUtils.getCodeField(type);
		if (codeField != null && FieldUtils.isUnique(codeField)) {
			return true;
		}
		return false;
	}

}
