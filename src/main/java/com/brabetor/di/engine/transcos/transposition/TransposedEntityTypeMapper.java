/*
 * Loads typogen, indicator and external code type tables from the database once, at construction,
 * and then answers typogen characteristic lookups from memory. The constructor runs three queries
 * with the null constraint, each filling one map from the rows returned. getTypogenCharacteristic
 * reads only the typogen map and turns the stored characteristic type id into an enum value
 * through fromId.
 */
package com.brabetor.di.engine.transcos.transposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.HashMap;

/**
 * I'm responsible of getting real tecnical types behind Transposed Entity Type (i.e. typogen types).
 * 
 */
public class TransposedEntityTypeMapper {
	
	/**
	 * Typogen type id to characteristic type id; like the other two maps it is filled only in the
	 * constructor, so its content is fixed once the object exists.
	 */
	private final HashMap<Integer, Integer> typogenCharacteristicByTypogenTypeId = new HashMap<>();
	/**
	 * Keyed by external code; if two rows share a code, put keeps the id of the row read last.
	 */
	private final HashMap<String, Integer> indicatorTypeIdByIndicatorTypeCode = new HashMap<>();
	private final HashMap<String, Integer> externalCodeTypeIdByExternalCodeTypeCode = new HashMap<>();

	/**
	 * All three queries run here, so a mapper reflects the tables as they were when it was built
	 * and sees no later changes.
	 */
	public TransposedEntityTypeMapper(Db db) {
		// Typogens
		db.getQueryBuilder(TTypogenTypeType.INSTANCE, Constraint.NULL_CONSTRAINT)
				.select((Field) TTypogenTypeType.ID)
				.select((Field) TTypogenTypeType.CHARAC_TYPE_ID)
				.select((Field) TTypogenTypeType.EXT_CODE)
				.getQuery()
				.executeAsMoList()
				.forEach(mo -> {
					Integer typogenTypeId = (Integer) mo.get((Field) TTypogenTypeType.ID);
					typogenCharacteristicByTypogenTypeId.put(typogenTypeId, (Integer) mo.get((Field) TTypogenTypeType.CHARAC_TYPE_ID));
				});

		// Indicators
		db.getQueryBuilder(TIndicatorTypeType.INSTANCE, Constraint.NULL_CONSTRAINT)
				.select((Field) TIndicatorTypeType.ID)
				.select((Field) TIndicatorTypeType.EXT_CODE)
				.getQuery()
				.executeAsMoList()
				.forEach(mo -> indicatorTypeIdByIndicatorTypeCode.put((String) mo.get((Field) TIndicatorTypeType.EXT_CODE), (Integer) mo.get((Field) TIndicatorTypeType.ID)));

		// External codes
		db.getQueryBuilder(TExternalCodeTypeType.INSTANCE, Constraint.NULL_CONSTRAINT)
				.select((Field) TExternalCodeTypeType.ID)
				.select((Field) TExternalCodeTypeType.EXT_CODE)
				.getQuery()
				.executeAsMoList()
				.forEach(mo -> externalCodeTypeIdByExternalCodeTypeCode.put((String) mo.get((Field) TExternalCodeTypeType.EXT_CODE), (Integer) mo.get((Field) TExternalCodeTypeType.ID)));
	}
	
	public TTypogenCharacteristicType.TypogenCharacteristic getTypogenCharacteristic(Integer typogenTypeId) {
		// An id that was not loaded gives null here, and that null is what fromId receives.
		Integer characTypeId = typogenCharacteristicByTypogenTypeId.get(typogenTypeId);
		
		return TTypogenCharacteristicType.TypogenCharacteristic.fromId(characTypeId);
	}
}
