/*
 * Maps the ATRSK_MATRIX_DATES table into the metamodel, with one row per matrix, calculation date
 * and simulation flag; these three fields together form the key. MATRIX_ID links each row to an
 * AtrskMatrixDescription. The static block, which runs after the field declarations, sets the key
 * and index, registers the modification-user field under TechUserType's key and registers a
 * stringifier for the currency link.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.tech.TechUserType.MODIF_USER_FIELD_KEY;
import static java.lang.Boolean.FALSE;

public class AtrskMatrixDatesType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskMatrixDates").setTableName("ATRSK_MATRIX_DATES");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField MATRIX_ID = init(builder, "matrixId", "MATRIX_ID").setNullAllowed(false).asLink(AtrskMatrixDescriptionType.INSTANCE);
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	public static final BooleanField IS_SIMULATION = init(builder, "isSimulation", "IS_SIMULATION").setNullAllowed(false).setDefaultValue(FALSE).asBoolean();
	public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false).asLink(TCurrencyType.INSTANCE);
	/**
	 * PERIOD_ID and STEP_ID both link to TFrequencyType, and both are required.
	 */
	public static final LinkField PERIOD_ID = init(builder, "periodId", "PERIOD_ID").setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
	public static final LinkField STEP_ID = init(builder, "stepId", "STEP_ID").setNullAllowed(false).asLink(TFrequencyType.INSTANCE);
	public static final StringField PATH = init(builder, "path", "PATH").setNullAllowed(true).asString(512);
	public static final DateField MODIF_DATE = init(builder, "modifDate", "MODIF_DATE").setAuditable(false).asModificationDate();
	public static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).setNullAllowed(true).asLink(TechUserType.INSTANCE);

	static {
		// Key order is MATRIX_ID, CALCUL_DATE, IS_SIMULATION, and createIndexFromPk comes after
		// every addKey call.
		builder.addKey(MATRIX_ID);
		builder.addKey(CALCUL_DATE);
		builder.addKey(IS_SIMULATION);
		builder.createIndexFromPk();

		// The modif and scenario-details types make the same registration, each passing its own
		// MODIF_USER_ID.
		INSTANCE.registerAdditionalData(MODIF_USER_FIELD_KEY, MODIF_USER_ID);

		// Text rendering of CURRENCY_ID is registered as a MoLinkStringifier over the link that
		// wraps a CurrencyIsoCodeStringifier.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
	}
}
