/*
 * Renders a managed object by following an integer id field to an object of another type. The id
 * builds a single-field key, the target is looked up in the MO set, and a target stringifier
 * renders it. A missing source or id gives an empty string. An id with no loaded target gives the
 * placeholder from handleNullTargetMo.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class MoEntityStringifier implements MoStringifier {

	private final Field entityIdField;
	private final ObjectType entityObjectType;
	private final MoStringifier targetMoStringifier;

	public MoEntityStringifier(Field entityIdField, ObjectType entityObjectType, MoStringifier targetMoStringifier) {
		this.entityIdField = entityIdField;
		this.entityObjectType = entityObjectType;
		this.targetMoStringifier = targetMoStringifier;
	}

	public String toString(ManagedObject sourceMo, ReadOnlyMoSet moSet) {

		if (sourceMo == null) {
			return "";
		}

		if (sourceMo.get(entityIdField) == null) {
			return "";
		}
		// The id is cast to Integer, so entityIdField must hold integers or this throws
		// ClassCastException.
		ManagedObject targetMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, (Integer) sourceMo.get(entityIdField)));
		if (targetMo == null) {
			return handleNullTargetMo(sourceMo);
		}

		return targetMoStringifier.toString(targetMo, moSet);
	}

	/**
	 * Subclasses can override this fallback. It returns the resource string for key
	 * group.management.restricted, then the raw id in brackets, so id 42 gives that text plus "
	 * [42]".
	 */
	protected String handleNullTargetMo(ManagedObject sourceMo) {
		return ATRResource.getString("group.management.restricted") + " " + "[" + sourceMo.get(entityIdField) + "]";
	}
}
