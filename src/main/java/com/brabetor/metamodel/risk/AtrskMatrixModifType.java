/*
 * Maps the ATRSK_MATRIX_MODIF table, which holds a new and a previous percentage value for a pair
 * of instruments within a matrix on a calculation date. A row is keyed by matrix, date, both
 * instruments and the simulation flag. As a result, the same pair can hold one simulated row and
 * one non-simulated row per date.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.tech.TechUserType;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.tech.TechUserType.MODIF_USER_FIELD_KEY;
import static java.lang.Boolean.FALSE;

public class AtrskMatrixModifType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskMatrixModif").setTableName("ATRSK_MATRIX_MODIF");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField MATRIX_ID = init(builder, "matrixId", "MATRIX_ID").setNullAllowed(false).asLink(AtrskMatrixDescriptionType.INSTANCE);
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	/**
	 * Both instruments link to ATTRInstrRefType, and the key takes them in order, so the pair (A,
	 * B) and the pair (B, A) are separate rows.
	 */
	public static final LinkField FIRST_INSTRUMENT = init(builder, "firstInstrument", "FIRST_INSTRUMENT").setNullAllowed(false).asLink(ATTRInstrRefType.INSTANCE);
	public static final LinkField SECOND_INSTRUMENT = init(builder, "secondInstrument", "SECOND_INSTRUMENT").setNullAllowed(false).asLink(ATTRInstrRefType.INSTANCE);
	public static final BooleanField IS_SIMULATION = init(builder, "isSimulation", "IS_SIMULATION").setNullAllowed(false).setDefaultValue(FALSE).asBoolean();
	/**
	 * The (double) cast makes the default a Double rather than an autoboxed Integer, which matches
	 * the double field. Both values are non-null and default to 0.
	 */
	public static final DoubleField NEW_VALUE = init(builder, "newValue", "NEW_VALUE").setNullAllowed(false).setDefaultValue((double) 0).asDouble(PERCENT);
	public static final DoubleField PREVIOUS_VALUE = init(builder, "previousValue", "PREVIOUS_VALUE").setNullAllowed(false).setDefaultValue((double) 0).asDouble(PERCENT);
	public static final DateField MODIF_DATE = init(builder, "modifDate", "MODIF_DATE").setAuditable(false).asModificationDate();
	public static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).setNullAllowed(true).asLink(TechUserType.INSTANCE);

	static {
		builder.addKey(MATRIX_ID);
		builder.addKey(CALCUL_DATE);
		builder.addKey(FIRST_INSTRUMENT);
		builder.addKey(SECOND_INSTRUMENT);
		builder.addKey(IS_SIMULATION);

		// Here the registration comes before createIndexFromPk, whereas the dates type creates the
		// index first; in both types, all key fields are added before either call.
		INSTANCE.registerAdditionalData(MODIF_USER_FIELD_KEY, MODIF_USER_ID);

		builder.createIndexFromPk();
	}
}
