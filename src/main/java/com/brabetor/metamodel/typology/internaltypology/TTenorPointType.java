/*
 * Defines a typology of twenty tenor points, ids 1 to 20 with codes "tenor1" to "tenor20", and
 * links each tenor field of the volatility duration and volatility surface types to the matching
 * tenor point id. Two static maps hold these links. The static block fills them once during class
 * initialization, and the two lookup methods only read them afterwards. Static fields are
 * initialized in textual order, so the builder exists before INSTANCE, ID and EXT_CODE are read
 * from it, and the static block runs after all of them.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.instrument.VolatilityDurationType;
import com.brabetor.metamodel.instrument.VolatilitySurfaceType;

import java.util.HashMap;
import java.util.Map;

public class TTenorPointType {

	/**
	 * Maps each VolatilityDurationType tenor field to its tenor point id. It is written only in
	 * the static block below and read by getDurationTenorPointId.
	 */
	private static final Map<DoubleField, Integer> tenorPointByDurationField = new HashMap<DoubleField, Integer>();
	/**
	 * Same role as the duration map, for the VolatilitySurfaceType tenor fields, and read by
	 * getSurfaceTenorPointId.
	 */
	private static final Map<DoubleField, Integer> tenorPointBySurfaceField = new HashMap<DoubleField, Integer>();
	/**
	 * Must stay above INSTANCE, ID and EXT_CODE, because their initializers read from it and
	 * static initializers run in textual order.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTenorPoint", 40);
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	// enum values
	public static final int TENOR_1_ID = 1;
	public static final int TENOR_2_ID = 2;
	public static final int TENOR_3_ID = 3;
	public static final int TENOR_4_ID = 4;
	public static final int TENOR_5_ID = 5;
	public static final int TENOR_6_ID = 6;
	public static final int TENOR_7_ID = 7;
	public static final int TENOR_8_ID = 8;
	public static final int TENOR_9_ID = 9;
	public static final int TENOR_10_ID = 10;
	public static final int TENOR_11_ID = 11;
	public static final int TENOR_12_ID = 12;
	public static final int TENOR_13_ID = 13;
	public static final int TENOR_14_ID = 14;
	public static final int TENOR_15_ID = 15;
	public static final int TENOR_16_ID = 16;
	public static final int TENOR_17_ID = 17;
	public static final int TENOR_18_ID = 18;
	public static final int TENOR_19_ID = 19;
	/**
	 * Last of the twenty ids. In the static block each id N is paired with the TENOR_N field of
	 * both volatility types and with the code tenorN.
	 */
	public static final int TENOR_20_ID = 20;

	static {
		/**
		 * Initialisation des map qui font la liaison entre les ID de TTenorPointType et
		 * les champs
		 */
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_1, TENOR_1_ID);
		// Example: getDurationTenorPointId(VolatilityDurationType.TENOR_2) finds this entry and
		// returns 2.
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_2, TENOR_2_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_3, TENOR_3_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_4, TENOR_4_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_5, TENOR_5_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_6, TENOR_6_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_7, TENOR_7_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_8, TENOR_8_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_9, TENOR_9_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_10, TENOR_10_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_11, TENOR_11_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_12, TENOR_12_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_13, TENOR_13_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_14, TENOR_14_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_15, TENOR_15_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_16, TENOR_16_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_17, TENOR_17_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_18, TENOR_18_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_19, TENOR_19_ID);
		tenorPointByDurationField.put(VolatilityDurationType.TENOR_20, TENOR_20_ID);

		
		// Kept in a separate map so getSurfaceTenorPointId reads only these twenty surface
		// entries.
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_1, TENOR_1_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_2, TENOR_2_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_3, TENOR_3_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_4, TENOR_4_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_5, TENOR_5_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_6, TENOR_6_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_7, TENOR_7_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_8, TENOR_8_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_9, TENOR_9_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_10, TENOR_10_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_11, TENOR_11_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_12, TENOR_12_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_13, TENOR_13_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_14, TENOR_14_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_15, TENOR_15_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_16, TENOR_16_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_17, TENOR_17_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_18, TENOR_18_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_19, TENOR_19_ID);
		tenorPointBySurfaceField.put(VolatilitySurfaceType.TENOR_20, TENOR_20_ID);

		// The created objects are not stored in any field. They are made only for what the
		// MoTInternalTypology constructor does with the builder it is given.
		new MoTInternalTypology(builder, TENOR_1_ID, "tenor1");
		new MoTInternalTypology(builder, TENOR_2_ID, "tenor2");
		new MoTInternalTypology(builder, TENOR_3_ID, "tenor3");
		new MoTInternalTypology(builder, TENOR_4_ID, "tenor4");
		new MoTInternalTypology(builder, TENOR_5_ID, "tenor5");
		new MoTInternalTypology(builder, TENOR_6_ID, "tenor6");
		new MoTInternalTypology(builder, TENOR_7_ID, "tenor7");
		new MoTInternalTypology(builder, TENOR_8_ID, "tenor8");
		new MoTInternalTypology(builder, TENOR_9_ID, "tenor9");
		new MoTInternalTypology(builder, TENOR_10_ID, "tenor10");
		new MoTInternalTypology(builder, TENOR_11_ID, "tenor11");
		new MoTInternalTypology(builder, TENOR_12_ID, "tenor12");
		new MoTInternalTypology(builder, TENOR_13_ID, "tenor13");
		new MoTInternalTypology(builder, TENOR_14_ID, "tenor14");
		new MoTInternalTypology(builder, TENOR_15_ID, "tenor15");
		new MoTInternalTypology(builder, TENOR_16_ID, "tenor16");
		new MoTInternalTypology(builder, TENOR_17_ID, "tenor17");
		new MoTInternalTypology(builder, TENOR_18_ID, "tenor18");
		new MoTInternalTypology(builder, TENOR_19_ID, "tenor19");
		new MoTInternalTypology(builder, TENOR_20_ID, "tenor20");
	}
	
	/**
	 * Returns the tenor point id for a duration tenor field. It returns null for a null argument,
	 * and also for any field that is not among the twenty keys of the duration map.
	 */
	public static Integer getDurationTenorPointId(DoubleField tenorField) {
		if (tenorField == null) {
			return null;
		}
		return tenorPointByDurationField.get(tenorField);
	}
	
	/**
	 * Works like getDurationTenorPointId, but against the surface map. A field with no entry there
	 * gives null.
	 */
	public static Integer getSurfaceTenorPointId(DoubleField tenorField) {
		if (tenorField == null) {
			return null;
		}
		return tenorPointBySurfaceField.get(tenorField);
	}

}
