/*
 * In-memory system type that holds the parsed content of a check rule's XML. Besides id, code and
 * name, it carries a category that defaults to STATIC, a required rule type, an optional table
 * model, period and change type, and a required filter text. The typology and table-model
 * references are soft links. There is no table, so uniqueness of code and name is declared on the
 * fields themselves rather than through indexes.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.tablemodel.TableModelInstanceType;

/**
 * Type utilisé pour la gestion du XML des règles de contrôle. Ce type n'est pas persiter en
 * base.
 * 
 *
 */
public class InstrumentCheckRuleXmlType {

	/**
	 * setNotInDatabase means no table name is set and no indexes are created for this type.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckRuleXml")
			.setNotInDatabase().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** ID **/
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/** CODE **/
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString(40);

	/** NAME **/
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setAsUnique().asString(80);

	/** CATEGORY **/
	public static final LinkField CATEGORY_TYPE_ID = FieldFactory
			.init(builder, "category", "CATEGORY_TYPE_ID").setNullAllowed(false)
			.setDefaultValue(TInstrumentCheckCategoryTypeType.STATIC)
			.asSoftLink(TInstrumentCheckCategoryTypeType.INSTANCE);

	/** RULE_TYPE **/
	public static final LinkField RULE_TYPE_ID = FieldFactory
			.init(builder, "ruleType", "RULE_TYPE_ID").setNullAllowed(false)
			.asSoftLink(TInstrumentCheckRuleTypeType.INSTANCE);

	/** TABLE_MODEL **/
	public static final LinkField TABLE_MODEL_ID = FieldFactory
			.init(builder, "tableModel", "TABLE_MODEL_ID").setNullAllowed(true)
			.asSoftLink(TableModelInstanceType.INSTANCE);

	/** PERIOD_ID **/
	public static final LinkField PERIOD_ID = FieldFactory
			.init(builder, "period", "PERIOD_ID").setNullAllowed(true)
			.asSoftLink(TFrequencyType.INSTANCE);

	/** CHANGE_TYPE_ID **/
	public static final LinkField CHANGE_TYPE_ID = FieldFactory
			.init(builder, "changeType", "CHANGE_TYPE_ID").setNullAllowed(true)
			.asSoftLink(TInstrumentCheckRuleChangeTypeType.INSTANCE);

	/** FILTER **/
	public static final StringField FILTER = FieldFactory
			.init(builder, "filter", "FILTER").setNullAllowed(false).asText();
	
	static {
		// ID alone is the key, matching the persisted rule's ID, and it is the target of
		// InstrumentCheckTemplateRuleAssocXmlType.RULE.
		builder.addKey(ID);
		// Code and name are display fields, as on the persisted InstrumentCheckRuleType.
		TypeStringifiers.setCodeField(builder, CODE);
		TypeStringifiers.setNamingField(builder, NAME);
	}
}
