/*
 * Does for long links what the int-link stringifier does: it resolves the target through
 * MoLinkUtils and passes it to a target stringifier. It returns the bracketed resource-text
 * placeholder when a set, non-default link value has no loaded target and the target type has an
 * AdditionalConstraint.ID entry.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.model.constraints.AdditionalConstraint;

public class MoLongLinkStringifier implements MoStringifier {

	private final LongLinkField linkField;
	private final MoStringifier targetMoStringifier;

	public MoLongLinkStringifier(LongLinkField linkField, MoStringifier targetMoStringifier) {
		this.linkField = linkField;
		this.targetMoStringifier = targetMoStringifier;
	}

	public String toString(ManagedObject sourceMo, ReadOnlyMoSet moSet) {

		ManagedObject targetMo = MoLinkUtils.findTargetMo(sourceMo, linkField, moSet);
		if (isTargetMoIsNotLoadedInMoSet(sourceMo, targetMo)) {
			ObjectType targetType = linkField.getTargetType();

			if (targetType.getAdditionalData(AdditionalConstraint.ID) != null) {
				return ATRResource.getString("group.management.restricted") + " " + "[" + sourceMo.get(linkField) + "]";
			}
		}
		// Any other outcome, a null target included, goes to the target stringifier unchanged.
		return targetMoStringifier.toString(targetMo, moSet);
	}
	
	/**
	 * Same test as for int links, but compared with Utils.equals against the field default; a null
	 * source stops the test before sourceMo.get is called.
	 */
	private boolean isTargetMoIsNotLoadedInMoSet(ManagedObject sourceMo, ManagedObject targetMo) {
		return targetMo == null && sourceMo != null && sourceMo.get(linkField) != null
				&& !Utils.equals(sourceMo.get(linkField), linkField.getDefaultValue());
	}
}
