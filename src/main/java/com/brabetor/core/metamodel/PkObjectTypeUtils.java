/*
 * Names an object type's primary key and checks the shape of its key. A registered name wins;
 * otherwise the name is PK_ plus the table name, so table ORDERS gives PK_ORDERS.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.util.StringUtils;

import java.util.List;

public class PkObjectTypeUtils {
	private static final KeyInfo<String> PK_NAME = TypeKeyInfoGenerator.createKey();

	public static void setPkName(final ObjectType objectType,
			final String pkName) {
		// Rejects any name that StringUtils.isEmptyString flags by throwing InvalidCodeException,
		// so such a name is never registered.
		if (StringUtils.isEmptyString(pkName)) {
			throw new InvalidCodeException("PkName should not be null !");
		}
		objectType.registerAdditionalData(PK_NAME, pkName);
	}

	public static String getPkName(final ObjectType objectType) {
		final String registeredPkName = objectType.getAdditionalData(PK_NAME);
		if (!StringUtils.isEmptyString(registeredPkName)) {
			return registeredPkName;
		} else {
			return "PK_" + objectType.getTableName();
		}
	}

	/**
	 * True only when there is exactly one key field and it is an IntegerField.
	 */
	public static boolean hasUniqueIdField(final ObjectType objectType) {
		final List<Field> idFields = objectType.getKeyFields();
		return idFields.size() == 1 && idFields.get(0) instanceof IntegerField;
	}

	/**
	 * Same shape test, but for a single LinkField key.
	 */
	public static boolean hasUniqueIdFieldAsLink(final ObjectType objectType) {
		final List<Field> idFields = objectType.getKeyFields();
		return idFields.size() == 1 && idFields.get(0) instanceof LinkField;
	}

}
