/*
 * Helpers for the extended object type paired with a base type: building an extended row's key
 * from a base row, turning such a key into a query constraint, and loading into a MoSet the
 * typologies that the extended type's link fields point to, either from a cache or from the
 * database.
 */
package com.brabetor.metamodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

import java.util.ArrayList;
import java.util.List;

public final class ExtendedModelUtils {

	public static ManagedObject createExtendedMo(ObjectType objectType, ManagedObject mo, MoSet moSet) {
		ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);
		if (extObjectType == null || mo == null || moSet == null) return null;
		
		Key moKey = createKeyForExtendedMo(objectType, extObjectType, mo);
		return moSet.create(moKey);
	}

	/**
	 * Copies each base key field's value from mo into the extended field of the same name, so the
	 * extended type is expected to have a same-named field for every base key field.
	 */
	public static Key createKeyForExtendedMo(ObjectType objectType, ObjectType extObjectType, ManagedObject mo) {
		if (objectType == null || extObjectType == null || mo == null) return null;
		
		KeyBuilder keyBuilder = KeyBuilder.init(extObjectType);
		for (final Field field : objectType.getKeyFields()) {
			Field extField = extObjectType.getField(field.getName());
			keyBuilder.set(extField, mo.get(field));
		}
		return keyBuilder.getKey();
	}
	
	/**
	 * A one-field key becomes a single equality on the id field; a composite key becomes an AND of
	 * equalities, one per key field.
	 */
	public static Constraint createConstraintByKey(ObjectType extObjectType, Key entityKey) {
		if (extObjectType.getKeyFields().size() == 1) {
			Field idField = extObjectType.getIdField();
			return Constraints.equal(idField, entityKey.getValue(idField));
		}
		
		List<Constraint> constraintsByKey = new ArrayList<Constraint>();
		for (Field field : extObjectType.getKeyFields()) {
			constraintsByKey.add(Constraints.equal(field, entityKey.getValue(field)));
		}
		return Constraints.and(constraintsByKey);
	}
	
	/**
	 * Follows only non-key link fields whose target is a typology type, and replaces that type's
	 * content in moSet with the cached list.
	 */
	public static void loadExtendedTypologiesFromMoAccess(ObjectType extObjectType, MoAccess moAccess, MoSet moSet) {
		for (Field field : extObjectType.getFieldsWithoutKeyFields()) {
			if (field instanceof LinkField) {
				ObjectType targetType = ((LinkField)field).getTargetType();
				if (targetType.isTypology()) {
					List<ManagedObject> typoMos = moAccess.getFromCache(targetType);
					moSet.reset(targetType, typoMos);
				}
			}
		}
	}
	
	/**
	 * Same as the cache variant, except each typology is read in full from the database.
	 */
	public static void loadExtendedTypologiesFromDb(ObjectType extObjectType, Db db, MoSet moSet) {
		for (Field field : extObjectType.getFieldsWithoutKeyFields()) {
			if (field instanceof LinkField) {
				ObjectType targetType = ((LinkField)field).getTargetType();
				if (targetType.isTypology()) {
					List<ManagedObject> typoMos = db.getQueryBuilder(targetType).selectAll().getQuery().executeAsMoList();
					moSet.reset(targetType, typoMos);
				}
			}
		}
	}
}
