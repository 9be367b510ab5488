/*
 * Declares the EFFECT_OVERRIDE_RULE table. Each row is a named rule with begin and end dates, a
 * portfolio link, and three nullable soft links to an instrument, an instrument type and a
 * fixed-income category. Rows are keyed by id, shown by NAME when turned into text, and audited
 * with the default audit info.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

public class EffectOverrideRuleType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideRule").setTableName("EFFECT_OVERRIDE_RULE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * Names are limited to 80 characters and may repeat, so NAME cannot identify a rule.
	 */
	public static final StringField NAME = init(builder, "name", "NAME").setAsUnique(false).asString(80);
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();
	public static final LinkField PTF_ID = init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * These three links are soft links and allow null, so a rule may leave any of them empty.
	 */
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asSoftLink(InstrumentType.INSTANCE);
	public static final LinkField INSTR_TYPE_ID = init(builder, "instrTypeId", "INSTR_TYPE_ID").setNullAllowed(true).asSoftLink(TInstrumentTypeType.INSTANCE);
	public static final LinkField INSTR_FIXED_INCOME_CATEGORY_ID = init(builder, "instrFixedIncomeCategoryId", "INSTR_FIXED_INCOME_CATEGORY_ID").setNullAllowed(true).asSoftLink(TFixedIncomeCategoryType.INSTANCE);
	/**
	 * ORDER_BY_PTF must be set on every rule; this declaration gives it no default.
	 */
	public static final IntegerField ORDER_BY_PTF = init(builder, "orderByPtf", "ORDER_BY_PTF").setNullAllowed(false).asInteger();
	/**
	 * New rules default to alive and non-generic when these flags are not set.
	 */
	public static final BooleanField IS_ALIVE = init(builder, "isAlive", "IS_ALIVE").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();
	public static final BooleanField IS_GENERIC = init(builder, "isGeneric", "IS_GENERIC").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// NAME is registered as the field used when a rule is turned into text.
		setNamingField(builder, NAME);
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}

}
