/*
 * Builds an object type under a given name and mirrors fields of other types onto it.
 * createReferenceFields walks the given fields in order. For each one it returns the field of the
 * same name already on the type, or else creates one through a FieldFactory bound to the builder
 * and a ReferenceFieldConvertor.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;

public class ReferenceObjectTypeManager {

	public static final String REFERENCE_COMPOSITE_INDEX_TYPE = "ReferenceCompositeIndexType";
	public static final String REFERENCE_BENCHMARK_TYPE = "ReferenceBenchmarkType";

	private final ObjectTypeBuilder objectTypeBuilder ;

	public ReferenceObjectTypeManager(String objectTypeName) {
		objectTypeBuilder = new ObjectTypeBuilder(objectTypeName);
	}

	public ObjectType getReferenceObjectType() {
		return objectTypeBuilder.getObjectType();
	}

	/**
	 * The result is index-aligned with the arguments: entry i corresponds to includedFields[i]. An
	 * entry can be null when the convertor could not resolve a field, and zero arguments give an
	 * empty array.
	 */
	public Field[] createReferenceFields(Field... includedFields) {
		Field[] newObjectTypefields = new Field[includedFields.length];
		for (int idx = 0 ; idx < includedFields.length ; idx++) {
			if (getReferenceObjectType().hasField(includedFields[idx].getName())) {
				newObjectTypefields[idx] = getReferenceObjectType().getField(includedFields[idx].getName());
			} else {
				FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder,includedFields[idx].getName(), includedFields[idx].getName());
				newObjectTypefields[idx] = new ReferenceFieldConvertor(includedFields[idx], fieldFactory).getField();
			}
		}

		return newObjectTypefields;
	}

	/**
	 * Single-field shortcut that returns element 0 of the one-entry array.
	 */
	public Field createReferenceField(Field includedField) {
		return createReferenceFields(includedField)[0];
	}
}
