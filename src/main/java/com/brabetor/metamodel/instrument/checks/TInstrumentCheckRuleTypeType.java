/*
 * Describes the instrument check rule type typology, which has no database table, and gives each
 * rule type an integer id, a code and three flags: static or dynamic, with a period, and with a
 * change type. The static block registers the key and code/naming stringifiers on the shared
 * builder. Next, each private MoRuleType instance stores its flags through the builder's fields.
 * withPeriod answers for a raw id by comparing it with those instances one by one.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * TInstrumentCheckRuleType
 *    <pre>
 *    This typology contains the possible instrument check rule types
 *    </pre>
 *    <p>
 *    Key mapping : {@link TInstrumentCheckRuleTypeType#INSTANCE}
 */
public class TInstrumentCheckRuleTypeType {
	/**
	 * Shared by every field, by the static block and by each MoRuleType below, so they all
	 * describe the same ObjectType.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TInstrumentCheckRuleType").setNotInDatabase().setAsTypology().setAsSystem();
	
	/**
	 * TInstrumentCheckRuleType entity 
	 *    <p/>
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/** Technical ID (primary key) */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	
	/** External code */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);
	
	/**
	 * Is the rule static (true) or dynamic (false) ?
	 *    <p/>
	 */
	public static final BooleanField IS_STATIC = FieldFactory.init(builder, "isStatic", "IS_STATIC").asBoolean();
	
	/** Is the rule type with a period ? */
	public static final BooleanField WITH_PERIOD = FieldFactory.init(builder, "withPeriod", "WITH_PERIOD").asBoolean();
	
	/** Is the rule type with a change type ? */
	public static final BooleanField WITH_CHANGE_TYPE = FieldFactory.init(builder, "withChangeType", "WITH_CHANGE_TYPE").asBoolean();
	
	/** Presence */
	public static final int STATIC_PRESENCE = 0;
	
	/** Characteristics change */
	public static final int STATIC_CHARACTERISTICS_CHANGE = 1;
	
	/** Across one instrument characteristic */
	public static final int STATIC_ACROSS_ONE_CRITERIA = 2;
	
	/** Across all sources */
	public static final int STATIC_ACROSS_SOURCES = 3;
	
	/** Conditional Rule */
	public static final int STATIC_CONDITIONAL_RULE = 4;
	
	/** Presence */
	public static final int DYNAMIC_PRESENCE = 10;
	
	/**
	 * Value oscillation with aberrant movement between two consecutive dates 
	 * for a characteristic 
	 * (e.g. Sensibility is usually around 10 and is 12 somewhere between 2 slightly different dates)
	 *    <p/>
	 */
	public static final int DYNAMIC_SPIKE = 11;
	
	static {
		// Static initializers run in textual order, so the key and stringifiers are set on the
		// builder before any MoRuleType instance below is constructed.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}
	
	/**
	 * Flag order is isStatic, withPeriod, withChangeType. For example, dynamicSpike (11) is
	 * dynamic, has a period and has a change type, while staticCharacteristicsChange (1) is static
	 * with a period only.
	 */
	private static final MoRuleType MO_STATIC_PRESENCE           = new MoRuleType(builder, STATIC_PRESENCE, "staticPresenceAndConsistency", true, false, false);
	private static final MoRuleType MO_STATIC_CHARACTERISTICS_CHANGE = new MoRuleType(builder, STATIC_CHARACTERISTICS_CHANGE, "staticCharacteristicsChange", true, true, false);
	private static final MoRuleType MO_STATIC_ACROSS_ONE_CRITERIA = new MoRuleType(builder, STATIC_ACROSS_ONE_CRITERIA, "staticAcrossOneCriteria", true, false, false);
	private static final MoRuleType MO_STATIC_ACROSS_SOURCES     = new MoRuleType(builder, STATIC_ACROSS_SOURCES, "staticAcrossSources", true, false, false);
	private static final MoRuleType MO_STATIC_CONDITIONAL_RULE   = new MoRuleType(builder, STATIC_CONDITIONAL_RULE, "staticConditionalRule", true, false, false);
	private static final MoRuleType MO_DYNAMIC_PRESENCE          = new MoRuleType(builder, DYNAMIC_PRESENCE, "dynamicPresenceAndConsistency", false, false, false);
	private static final MoRuleType MO_DYNAMIC_SPIKE             = new MoRuleType(builder, DYNAMIC_SPIKE, "dynamicSpike", false, true, true);
	
	private static final class MoRuleType extends MoTInternalTypology {
		/**
		 * The superclass takes the id and code; the three booleans are then written into this
		 * object's fields, where withPeriod reads them back.
		 */
		private MoRuleType(ObjectTypeBuilder typeBuilder, int id, String extCode, boolean isStatic, boolean withPeriod, boolean withChangeType) {
			super(typeBuilder, id, extCode);
			this.set(IS_STATIC, isStatic);
			this.set(WITH_PERIOD, withPeriod);
			this.set(WITH_CHANGE_TYPE, withChangeType);
		}
	}
	
	/**
	 * Returns the WITH_PERIOD flag of the instance whose id equals ruleTypeId. For example, 11
	 * gives true and 0 gives false. Ids 3 and 4 are not tested and fall through to false, which is
	 * also the flag those two instances carry. A null or unknown id matches nothing and gives
	 * false.
	 */
	public static boolean withPeriod(Integer ruleTypeId){
		if(MO_STATIC_PRESENCE.getId().equals(ruleTypeId)) {
			return MO_STATIC_PRESENCE.get(WITH_PERIOD);
		} else if(MO_STATIC_CHARACTERISTICS_CHANGE.getId().equals(ruleTypeId)) {
			return MO_STATIC_CHARACTERISTICS_CHANGE.get(WITH_PERIOD);
		} else if(MO_STATIC_ACROSS_ONE_CRITERIA.getId().equals(ruleTypeId)) {
			return MO_STATIC_ACROSS_ONE_CRITERIA.get(WITH_PERIOD);
		} else if(MO_DYNAMIC_PRESENCE.getId().equals(ruleTypeId)) {
			return MO_DYNAMIC_PRESENCE.get(WITH_PERIOD);
		} else if(MO_DYNAMIC_SPIKE.getId().equals(ruleTypeId)) {
			return MO_DYNAMIC_SPIKE.get(WITH_PERIOD);
		} 
		return false;
	}
}
