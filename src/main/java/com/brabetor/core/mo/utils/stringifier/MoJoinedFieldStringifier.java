package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.List;

/**
 * MoJoinedFieldStringifier.java is responsible to get a joined field in a
 * managed object. The value of sourceMo#sourceKeyField (or, for a multi-field
 * key, the key values of sourceMo) is used to find the distant managed object
 * of the distant key field's object type, which is then stringified by the
 * target stringifier.
 */
public class MoJoinedFieldStringifier implements MoStringifier {

	private final Field distantKeyField;
	private final MoStringifier targetMoStringifier;
	private final Field sourceKeyField;

	public MoJoinedFieldStringifier(Field sourceKeyField, Field distantKeyField, MoStringifier targetMoStringifier) {
		this.distantKeyField = distantKeyField;
		this.targetMoStringifier = targetMoStringifier;
		this.sourceKeyField = sourceKeyField;
	}

	public String toString(ManagedObject sourceMo, ReadOnlyMoSet moSet) {

		if (sourceMo == null) {
			return "";
		}

		Object sourceKeyValue  = sourceMo.get(sourceKeyField);
		// The source type's key fields decide which lookup strategy is used below.
		List<Field> mainKeyFields = sourceMo.getObjectType().getKeyFields();

		ObjectType  extObjectType = distantKeyField.getObjectType();

		ManagedObject distantMo;

		// With a composite key, the distant object is found by matching each source key field to
		// the distant field of the same name, so both types must use the same key field names.
		if ( isMultiKeyFields(mainKeyFields) ) {

			// Algorithm:
			// 1. Create a key builder with the distant table as "object type".
			// 2. For each key field of the source table, look up the field with the same name on the distant table
			//    and push the source value for it in the key builder.
			// 3. Look for the distant MO from the built key.

			KeyBuilder keyBuilder = KeyBuilder.init(extObjectType);

			for (Field keyField : mainKeyFields) {

				// Try to find a field with the same name...
				Field field = extObjectType.getField(keyField.getName());
				// ...and push its value in the keybuilder
				keyBuilder.set(field, sourceMo.get(keyField));

			}

			Key key = keyBuilder.getKey();

			distantMo = moSet.findMo(key);
		}
		else if ( TypeStringifiers.isKeyField(sourceKeyField, sourceMo.getObjectType())) {

			Key key = KeyBuilder.init(distantKeyField.getObjectType()).set(distantKeyField, sourceKeyValue).getKey();
			distantMo = moSet.findMo(key);
		} else {
			// Search for the managed objects that have a value equal to "sourceKeyValue" and take the first one
			distantMo = moSet.find(distantKeyField.getObjectType(), distantKeyField, sourceKeyValue).getFirstOrNull();
		}

		// distantMo may be null, so the target stringifier must cope with a null object.
		return targetMoStringifier.toString(distantMo, moSet);
	}


	private boolean isMultiKeyFields(List<Field> keyFields) {
		// The emptiness test is implied by size > 1; only keys of two or more fields count as
		// multi-field.
		return !keyFields.isEmpty() && keyFields.size() > 1;
	}


	public MoStringifier getTargetMoStringifier() {
		return targetMoStringifier;
	}
}
