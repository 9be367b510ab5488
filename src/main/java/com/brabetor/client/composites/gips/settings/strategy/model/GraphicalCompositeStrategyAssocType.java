/*
 * Defines a metamodel object type, kept out of the database, that links a composite to a strategy
 * rule and an association group and is keyed by ID. The static initializer registers one
 * stringifier for both the ID field and the whole type. An association therefore displays as its
 * group when it has no parent and as its linked rule otherwise.
 */
package com.brabetor.client.composites.gips.settings.strategy.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TStrategyAssocGroupType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

public class GraphicalCompositeStrategyAssocType {

	/**
	 * Declared first because the static fields below are initialized in textual order and each one
	 * is built through this builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalCompositeStrategyAssoc").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(false).asLink(GipsCompositeType.INSTANCE);
	public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(false).asLink(CompositeStrategyRuleXmlType.INSTANCE);
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentID", "PARENT_ID").setNullAllowed(true).asSoftLink(TStrategyAssocGroupType.INSTANCE);
	public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").setNullAllowed(false).asSoftLink(TStrategyAssocGroupType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asMonthDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asMonthDate();

	static {
		// The static block follows the field declarations, so ID is already set when it is added
		// as the key; placed above them, it would see null.
		builder.addKey(ID);

		MoStringifier stringifier = (mo, moSet) -> {
			// A null object displays as an empty string instead of reaching the link lookup.
			if (mo == null){
				return "";
			} else if (mo.get(PARENT_ID) == null) {
				// Rows without a parent are labelled by their group, using the group type's
				// registered stringifier on the target found in moSet.
				ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, GROUP_ID, moSet);
				return TypeStringifiers.getStringifier(TStrategyAssocGroupType.INSTANCE).toString(targetMo, moSet);
			} else {
				ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RULE_ID, moSet);
				return TypeStringifiers.getStringifier(CompositeStrategyRuleXmlType.INSTANCE).toString(targetMo, moSet);
			}
		};
		FieldStringifiers.registerStringifier(ID, stringifier);
		TypeStringifiers.registerStringifier(INSTANCE, stringifier);
	}

}
