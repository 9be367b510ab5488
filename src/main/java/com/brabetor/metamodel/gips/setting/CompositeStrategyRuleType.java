/*
 * Declares the persisted composite strategy rule type. An XML-settings builder mapped to table
 * COMPOSITE_STRATEGY_RULE yields the type instance and its id, code, name, rule-type link and XML
 * fields as static constants. The static block runs after those initialisers and finishes the key,
 * index, naming and audit setup.
 */
package com.brabetor.metamodel.gips.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.XmlSettingsTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;

public class CompositeStrategyRuleType {

	private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder("CompositeStrategyRule", false).setTableName("COMPOSITE_STRATEGY_RULE");

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	// standard fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField CODE = builder.getCodeField();
	public static final StringField NAME = builder.getNameField();
	/**
	 * Soft link to the rule-type typology, whose ids 1 to 3 are registered in
	 * TStrategyRuleTypeType; this link is left out of auditing.
	 */
	public static final LinkField TYPE_ID = FieldFactory
			.init(builder, "typeId", "TYPE_ID")
			.setAuditable(false)
			.asSoftLink(TStrategyRuleTypeType.INSTANCE);
	public static final StringField XML = builder.getXmlField();

	static {
		builder.addKey(ID);

		builder.createIndexFromPk();
		// No two rules may share a code.
		builder.createIndexUnique("IDX_COMPOSITE_STRATEGY_RULE_CODE").add(CODE);

		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);

		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}
}
