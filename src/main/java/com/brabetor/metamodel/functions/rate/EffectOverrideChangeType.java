/*
 * Describes the EFFECT_OVERRIDE_CHANGE table, whose rows belong to an effect override rule and map
 * a source effect to a target effect with a weight. The static block makes id the key and adds a
 * unique index, so a rule holds at most one row per source and target pair. It also registers
 * audit data linked through RULE_ID. encode builds an audit label for a row, and decode turns such
 * a label back into an object that is not saved.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

public class EffectOverrideChangeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideChange").setTableName("EFFECT_OVERRIDE_CHANGE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField RULE_ID = init(builder, "ruleId", "RULE_ID").asLink(EffectOverrideRuleType.INSTANCE);
	public static final LinkField SOURCE_EFFECT = init(builder, "sourceEffect", "SOURCE_EFFECT").asSoftLink(TEffectOverrideType.INSTANCE);
	public static final LinkField TARGET_EFFECT = init(builder, "targetEffect", "TARGET_EFFECT").asSoftLink(TEffectOverrideType.INSTANCE);
	/**
	 * Weight cannot be null and is formatted as a percentage with two decimals.
	 */
	public static final DoubleField WEIGHT = init(builder, "weight", "WEIGHT").setNullAllowed(false).asDouble(DoubleFormat.PERCENT.precision(2));

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		builder.createIndexUnique("EFFECT_OVERRIDE_CHANGE_IDX1").add(RULE_ID).add(SOURCE_EFFECT).add(TARGET_EFFECT);

		AuditLinkedType.AuditColumnNameStringifier fieldNameStringifier = new AuditLinkedType.AuditColumnNameStringifier() {
			@Override
			public String stringifyName(Db db, Key key, String columnName) {
				// Loads the audited row by its key. When no row matches, the stringifier falls
				// back to the raw column name.
				ManagedObject effectOverrideChangeMo = db.getQueryBuilder(INSTANCE, Constraints.getConstraintFromKey(key)).selectAll().getQuery()
				        .executeAsMoList().getFirstOrNull();

				if (effectOverrideChangeMo == null) {
					return columnName;
				}

				return encode(effectOverrideChangeMo);
			}
		};
		// The linked audit info gets RULE_ID and the stringifier; its other two arguments are
		// passed as null.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(RULE_ID, null, fieldNameStringifier, null));
	}

	// Audit label format: sourceExtCode/weight/targetExtCode
	static String encode(ManagedObject effectOverrideChangeMo) {
		// Example: source ext code A, weight 0.5 and target ext code B give A, then DoubleUtils'
		// text for 0.5, then B, joined by slashes.
		return TEffectOverrideType.getExtCode(effectOverrideChangeMo.<Integer>get(SOURCE_EFFECT)) + "/" + DoubleUtils.toString(effectOverrideChangeMo.<Double>get(WEIGHT)) + "/"
		        + TEffectOverrideType.getExtCode(effectOverrideChangeMo.<Integer>get(TARGET_EFFECT));
	}

	/**
	 * Input that StringUtils reports as empty, or that does not split into exactly three parts,
	 * returns an object built only from the type. For "A/0.5/B" there are three items: A and B are
	 * looked up as ext codes, and the weight is parsed from "0.5". A label such as "A/0.5/" yields
	 * only two items, because Java's split drops trailing empty strings, so it also gets the bare
	 * object.
	 */
	public static ManagedObject decode(String encodedAudit) {
		if (StringUtils.isEmptyString(encodedAudit)) {
			return ManagedObjectBuilder.init(INSTANCE).getMo();
		}

		String[] items = encodedAudit.split("/");

		if (items.length != 3) {
			return ManagedObjectBuilder.init(INSTANCE).getMo();
		}

		// The lookup uses only the effect type's initial objects, not a database query, so an ext
		// code missing from that set decodes to a null effect id.
		MoSet moSet = MoSetBuilder.init().addAll(TEffectOverrideType.INSTANCE.getInitialMos()).getMoSet();

		return ManagedObjectBuilder.init(INSTANCE)
		        .set(SOURCE_EFFECT, getEffectIdFromExtCode(moSet, items[0]))
		        .set(WEIGHT, DoubleUtils.getDouble(items[1]))
		        .set(TARGET_EFFECT, getEffectIdFromExtCode(moSet, items[2]))
		        .getMo();
	}

	/**
	 * Returns the id of the first effect whose ext code equals item, or null when none matches.
	 */
	private static Integer getEffectIdFromExtCode(MoSet moSet, String item) {
		moSet.find(TEffectOverrideType.INSTANCE, TEffectOverrideType.EXT_CODE, item);
		ManagedObject sourceEffectMo = moSet.getAll(TEffectOverrideType.INSTANCE, new MoFieldFilter(TEffectOverrideType.EXT_CODE, item)).getFirstOrNull();

		if (sourceEffectMo == null) {
			return null;
		}

		return sourceEffectMo.<Integer>get(TEffectOverrideType.ID);
	}

}
