/*
 * Defines REP_RULES, keyed by integer id, holding a rule's name, description, report type link and
 * the table name of the typology its details point into. RepRulesDetailsType reads
 * TYPOLOGY_TABLE_NAME to resolve detail ids. The stringifier registered here shows that column as
 * the localized name of the matching object type rather than the raw table name.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TReportTypeType;

public class RepRulesType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepRules").setTableName("REP_RULES");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_RULE_ID").setNullAllowed(false).asInteger();
	/**
	 * Length limits are 40 characters for the name, 255 for the description and 80 for the
	 * typology table name.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "RULE_NAME").setNullAllowed(false).asString(40);
	public static final StringField DESC = FieldFactory.init(builder, "desc", "RULE_DESCRIPTION").setNullAllowed(false).asString(255);
	public static final LinkField REPORT_TYPE_ID = FieldFactory.init(builder, "reportTypeId", "REPORT_TYPE_ID").asLink(TReportTypeType.INSTANCE);
	public static final StringField TYPOLOGY_TABLE_NAME = FieldFactory.init(builder, "typoTableName", "TYPOLOGY_TABLE_NAME").setNullAllowed(false).asString(
		80);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, NAME);
		// Returns an empty string for a null row or when resolving the type or its name throws
		// InvalidDataException. Otherwise the name comes from the description handler for the
		// moSet's current locale.
		FieldStringifiers.registerStringifier(TYPOLOGY_TABLE_NAME, new MoStringifier() {

			@Override
			public String toString(ManagedObject rule, ReadOnlyMoSet moSet) {
				if (rule == null) {
					return "";
				}
				String tableName = rule.get(TYPOLOGY_TABLE_NAME);
				try {
					ObjectType objectType = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
					return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(objectType);
				} catch (InvalidDataException e1) {
					return "";
				}
			}
		});
	}

}
