/*
 * In-memory system type that pairs a check template's XML object with a rule's XML object. Each
 * row is one template–rule association.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

public class InstrumentCheckTemplateRuleAssocXmlType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckTemplateRuleAssocXml").setNotInDatabase().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/** TEMPLATE **/
	public static final LinkField TEMPLATE = FieldFactory.init(builder, "template", "TEMPLATE").asLink(InstrumentCheckTemplateXmlType.INSTANCE);

	/** RULE **/
	public static final LinkField RULE = FieldFactory.init(builder, "rule", "RULE").asLink(InstrumentCheckRuleXmlType.INSTANCE);

	static {
		// Both links form the composite key, template first and rule second, so a given
		// template–rule pair can appear only once.
		builder.addKey(TEMPLATE);
		builder.addKey(RULE);
	}
}
