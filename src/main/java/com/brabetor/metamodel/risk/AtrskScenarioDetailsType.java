/*
 * Declares the metamodel type for the ATRSK_SCENARIO_DETAILS table, with one row per scenario and
 * instrument, which together form the key. Each row carries the instrument's delta, quantity,
 * local and base valuations, new NAV proportion and rank, plus an external-instrument flag that
 * defaults to FALSE. The static block sets the key and index and registers the modification-user
 * field under TechUserType's key.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.tech.TechUserType;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.tech.TechUserType.MODIF_USER_FIELD_KEY;
import static java.lang.Boolean.FALSE;

/**
 *
 * MO managing scenario detail associated to Risk SCenario
 */
public class AtrskScenarioDetailsType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskScenarioDetails").setTableName("ATRSK_SCENARIO_DETAILS");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * SCENARIO_ID and INSTR_ID form the key in that order, so a scenario can list each instrument
	 * only once.
	 */
	public static final LinkField SCENARIO_ID = init(builder, "scenarioId", "SCENARIO_ID").asLink(AtrskScenarioType.INSTANCE);
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);
	public static final BooleanField EXTERNAL_INSTR = init(builder, "externalInstr", "EXTERNAL_INSTR").setDefaultValue(FALSE).setNullAllowed(false).asBoolean();
	/**
	 * DELTA and NEW_NAV_PROPORTION use the PERCENT format, while QUANTITY and both valuations are
	 * plain doubles.
	 */
	public static final DoubleField DELTA = init(builder, "delta", "DELTA").asDouble(PERCENT);
	public static final DoubleField QUANTITY = init(builder, "quantity", "QUANTITY").asDouble();
	public static final DoubleField LOCAL_VALUATION = init(builder, "localValuation", "LOCAL_VALUATION").asDouble();
	public static final DoubleField BASE_VALUATION = init(builder, "baseValuation", "BASE_VALUATION").asDouble();
	public static final DoubleField NEW_NAV_PROPORTION = init(builder, "newNavProportion", "NEW_NAV_PROPORTION").asDouble(PERCENT);
	public static final IntegerField RANK = init(builder, "rank", "RANK").asInteger();
	/**
	 * Stored in column REC_MODIF_DATE, not in MODIF_DATE as in the other types.
	 */
	public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	/**
	 * Unlike the other types, this link does not call setNullAllowed(true).
	 */
	public static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);

	static {
		builder.addKey(SCENARIO_ID);
		builder.addKey(INSTR_ID);
		builder.createIndexFromPk();

		INSTANCE.registerAdditionalData(MODIF_USER_FIELD_KEY, MODIF_USER_ID);
	}
}
