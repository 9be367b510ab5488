/*
 * Renders the object that a link field points to. It resolves the target through MoLinkUtils in
 * the MO set and passes it to a target stringifier. One case returns a placeholder instead: the
 * link holds a non-default value, its target is not in the set, and the target type has an
 * AdditionalConstraint.ID entry. The placeholder is resource text followed by the raw link value
 * in brackets.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.model.constraints.AdditionalConstraint;

public class MoLinkStringifier implements MoStringifier {

	private final LinkField linkField;
	private final MoStringifier targetMoStringifier;

	public MoLinkStringifier(LinkField linkField, MoStringifier targetMoStringifier) {
		this.linkField = linkField;
		this.targetMoStringifier = targetMoStringifier;
	}

	public String toString(ManagedObject sourceMo, ReadOnlyMoSet moSet) {

		ManagedObject targetMo = MoLinkUtils.findTargetMo(sourceMo, linkField, moSet);

		if (isTargetMoIsNotLoadedInMoSet(sourceMo, targetMo)) {
			ObjectType targetType = linkField.getTargetType();

			// Without that constraint entry, an unresolved link falls through to the target
			// stringifier with a null object.
			if (targetType.getAdditionalData(AdditionalConstraint.ID) != null) {
				return ATRResource.getString("group.management.restricted") + " " + "[" + sourceMo.get(linkField) + "]";
			}
		}
		// In every other case targetMo is passed as found, possibly null, so the target
		// stringifier must handle null.
		return targetMoStringifier.toString(targetMo, moSet);
	}

	/**
	 * True only when the lookup failed, the source exists, and the link value is neither null nor
	 * the field default, for example 15 against a default of 0. IntegerUtils.notEquals does the
	 * comparison.
	 */
	private boolean isTargetMoIsNotLoadedInMoSet(ManagedObject sourceMo, ManagedObject targetMo) {
		return targetMo == null && sourceMo != null && sourceMo.get(linkField) != null
				&& IntegerUtils.notEquals(sourceMo.get(linkField), linkField.getDefaultValue());
	}

	public LinkField getLinkField() {
		return linkField;
	}

	public MoStringifier getTargetMoStringifier() {
		return targetMoStringifier;
	}
}
