/*
 * Static helpers that derive identifiers for instrument event rules. The extended column id and
 * the field key depend on whether the object type is the extended instrument type. The typogen
 * type and source ids are read only from instrument typogen objects, with fixed fallbacks for any
 * other object.
 */
package com.brabetor.di.rules.modification.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

class InstrumentEventsRuleUtils {

	/**
	 * Returns -1 unless the object type equals the extended instrument type; only then is the
	 * value read from the field's EXT_COL_ID additional data.
	 */
	static Integer getExtendedColId(ObjectType objectType, Field updatedField) {
		Integer evendColId = Integer.valueOf(-1);
		if (objectType.equals(ExtendedModel.getExtendedType(InstrumentType.INSTANCE))) {
			evendColId = ExtendedDescription.EXT_COL_ID.getAdditionalData(updatedField);
		}
		return evendColId;
	}

	/**
	 * For the extended instrument type, every field maps to the single MO_EXTENDED id. Otherwise
	 * the id comes from the field's FIELD_KEY typology, and null is returned when the field has
	 * none.
	 */
	static Integer getFieldId(ObjectType objectType, Field updatedField) {
		Integer fieldKey = null;
		if (objectType.equals(ExtendedModel.getExtendedType(InstrumentType.INSTANCE))) {
			fieldKey = TInstrumentFieldTypeType.MO_EXTENDED.getId();
		} else {
			final MoTInternalTypology typology = TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(updatedField);
			if (typology != null) {
				fieldKey = typology.getId();
			}
		}
		return fieldKey;
	}

	static Integer getTypogenTypeId(ManagedObject newMo) {
		// Objects of any other type fall back to the UNDEFINED typogen type id.
		if (InstrumentTypogenType.INSTANCE.equals(newMo.getObjectType())) {
			return newMo.get(InstrumentTypogenType.TYPOGEN_TYPE_ID);
		} else {
			return TTypogenTypeType.UNDEFINED.getId();
		}
	}

	static Integer getSourceId(ManagedObject newMo) {
		if (InstrumentTypogenType.INSTANCE.equals(newMo.getObjectType())) {
			return newMo.get(InstrumentTypogenType.SOURCE_ID);
		} else {
			return Integer.valueOf(-1);
		}
	}
}
