/*
 * Turns an entity into the label of its user-defined classification. The integer in classifField,
 * together with the typogen type id captured at construction, forms a key for a TTypogenValueType
 * object in the given set. A found object is rendered by that type's registered stringifier;
 * otherwise the result falls back to the bare id or to empty text.
 */
package com.brabetor.metamodel.instrument.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class UdClassifMoStringifier implements MoStringifier {

	/**
	 * Fetched once per instance and may be null, which toString checks before use.
	 */
	private final MoStringifier distantStringifier = TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE);

	private final Integer typogenTypeId;
	private final IntegerField classifField;

	public UdClassifMoStringifier(MoTTypoType typoGenTypeMo, IntegerField classifField) {
		super();
		this.classifField = classifField;
		this.typogenTypeId = typoGenTypeMo.getId();
	}

	@Override
	public String toString(ManagedObject entityMo, ReadOnlyMoSet moSet) {
		if (entityMo == null) {
			return "";
		}
		// The value may be null; it still goes into the key, and if nothing is found the method
		// returns empty text.
		Integer typogenValueId = (Integer) entityMo.get((Field) classifField);
		Key key = KeyBuilder.init(TTypogenValueType.INSTANCE) // 
				.set((Field) TTypogenValueType.ID, typogenValueId) // 
				.set((Field) TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId) // 
				.getKey();
		ManagedObject typoGenMo = moSet.findMo(key);
		if (typoGenMo != null && distantStringifier != null) {
			return distantStringifier.toString(typoGenMo, moSet);
		}
		return typogenValueId == null ? "" : typogenValueId.toString();
	}

	public Integer getTypogenTypeId() {
		return typogenTypeId;
	}

}
