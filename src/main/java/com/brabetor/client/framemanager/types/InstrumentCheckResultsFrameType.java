/*
 * Defines the InstrumentCheckResultsFrame object type, whose frame names a check template, a check
 * rule and a check date, all three declared not nullable. frameMo fills them into one
 * ManagedObject of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;

import java.util.Date;

@Screen
public class InstrumentCheckResultsFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"InstrumentCheckResultsFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(false)
					.asLink(InstrumentCheckTemplateType.INSTANCE);

	public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(false).asLink(InstrumentCheckRuleType.INSTANCE);

	/**
	 * Private, unlike the two link fields, so only code inside this class can refer to the
	 * CHECK_DATE constant, and frameMo is where it is set.
	 */
	private static final DateField CHECK_DATE = FieldFactory.init(builder, "checkDate", "CHECK_DATE").setNullAllowed(false)
			.asDate();


	// frame mo
	public static ManagedObject frameMo(Integer templateId, Integer ruleId, Date checkDate) {

		// Each field is declared not nullable, so callers are expected to pass non-null ids and a
		// non-null date. The arguments map in order to TEMPLATE_ID, RULE_ID and CHECK_DATE.
		return ManagedObjectBuilder.init(INSTANCE).set(TEMPLATE_ID, templateId)
				.set(RULE_ID, ruleId).set(CHECK_DATE, checkDate).getMo();
	}
}
