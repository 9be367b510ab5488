/*
 * Builds two lookup maps once, when the class is first initialised. The first maps instrument
 * fields by the id of the typology entry attached under FIELD_KEY. The second maps fields of the
 * instrument's extended type by their extended column id. Fields without that data are skipped,
 * and a later field with the same key replaces an earlier one.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.HashMap;
import java.util.Map;

public class TInstrumentFieldTypeTypeUtils {
	public static final Map<Integer, Field> INSTR_FIELD_BY_FIELD_ID = new HashMap<>();
	public static final Map<Integer, Field> EXT_FIELD_BY_COL_ID = new HashMap<>();

	static {
		for (Field field : InstrumentType.INSTANCE.getFields()) {
			MoTInternalTypology data = TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(field);
			if (data != null) {
				INSTR_FIELD_BY_FIELD_ID.put(data.getId(), field);
			}
		}
		
		ObjectType extType = ExtendedModel.getExtendedType(InstrumentType.INSTANCE);
		// If the instrument type has no extended type, EXT_FIELD_BY_COL_ID stays empty.
		if (extType != null) {
			for (Field field : extType.getFields()) {
				Integer colId = ExtendedDescription.EXT_COL_ID.getAdditionalData(field);
				if (colId != null) {
					EXT_FIELD_BY_COL_ID.put(colId, field);
				}
			}
		}
	}
}
