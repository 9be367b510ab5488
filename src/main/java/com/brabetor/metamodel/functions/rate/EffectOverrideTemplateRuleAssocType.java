/*
 * Maps the EO_TEMPLATE_RULE_ASSOC table, which ties effect override rules to templates. Each
 * pairing carries a required integer rank and is keyed by its own id.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

public class EffectOverrideTemplateRuleAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideTemplateRuleAssoc").setTableName("EO_TEMPLATE_RULE_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField TEMPLATE_ID = init(builder, "templateId", "TEMPLATE_ID").asLink(EffectOverrideTemplateType.INSTANCE);
	public static final LinkField RULE_ID = init(builder, "ruleId", "RULE_ID").asLink(EffectOverrideRuleType.INSTANCE);
	/**
	 * Rank cannot be null. No index on template and rule is declared here, so only the id
	 * identifies a row.
	 */
	public static final IntegerField RANK = init(builder, "rank", "RANK").setNullAllowed(false).asInteger();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
	}
}
