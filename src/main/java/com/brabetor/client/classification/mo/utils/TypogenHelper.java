/*
 * Finds the typogen type for a group-to-typology-description association with two MoSet lookups:
 * the association's TYPO_DESCR_ID gives the typology description, and that description's
 * TYPOGEN_TYPE_ID gives the typogen type.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class TypogenHelper {

	/**
	 * Expects the description to be loaded in moSet, since the second lookup reads a field from
	 * the object the first one found.
	 */
	public static ManagedObject getTypogenTypeMo(ManagedObject assocUdGroupTypoDescrMo, MoSet moSet) {
		ManagedObject typoDescrMo = getTypoDescrMo(assocUdGroupTypoDescrMo, moSet);
		return getTypogenTypeMoFromTypoDescrMo(typoDescrMo, moSet);
	}

	private static ManagedObject getTypogenTypeMoFromTypoDescrMo(ManagedObject typoDescrMo, MoSet moSet) {
		Key typogenTypeKey = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID));
		return moSet.findMo(typogenTypeKey);
	}

	private static ManagedObject getTypoDescrMo(ManagedObject assocUdGroupTypoDescrMo, MoSet moSet) {
		Key assocUdGroupTypoDescrKey = KeyBuilder.createSingle(TypologyDescriptionType.INSTANCE, assocUdGroupTypoDescrMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID));
		return moSet.findMo(assocUdGroupTypoDescrKey);
	}


}
