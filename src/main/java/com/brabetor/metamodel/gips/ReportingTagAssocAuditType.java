/*
 * Defines the AUDIT_REPORTING_TAG_ASSOC table where changes to reporting tag associations are
 * recorded, one row per change with field name, old and new value, user and creation date.
 * ReportingTagAssocAuditInfo maps its columns and key parts onto this table. The static block
 * registers display stringifiers so the stored column name and values appear as readable text.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;

public class ReportingTagAssocAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingTagAssocAudit")
			.setTableName("AUDIT_REPORTING_TAG_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The audit row's own id lives in AUDIT_ID, apart from the association key columns.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

	/**
	 * The tag, disclosure and user columns are soft links, unlike the plain links in
	 * ReportingTagAssocType.
	 */
	public static final LinkField REPORTING_TAG_ID = FieldFactory.init(builder, "reportingTagId", "REPORTING_TAG_ID")
			.asSoftLink(ReportingTagType.INSTANCE);

	public static final LinkField DISCLOSURE_ID = FieldFactory.init(builder, "disclosureId", "DISCLOSURE_ID")
			.asSoftLink(CommentType.INSTANCE);

	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID")
			.asSoftLink(TechUserType.INSTANCE);

	/**
	 * Required and filled as the audit row's creation date.
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE")
			.setNullAllowed(false).asCreationDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// FIELD_NAME stores a column name of the association table and is shown as that field's
		// localized name.
		FieldStringifiers.registerStringifier(FIELD_NAME, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "";
				}
				String fieldName = mo.get(FIELD_NAME);
				if (StringUtils.isEmptyString(fieldName)) {
					return "";
				}
				Field auditedField = ReportingTagAssocType.INSTANCE.findFieldForColumn(fieldName);
				// A column the association type does not know is shown as stored.
				if (auditedField == null) {
					return fieldName;
				}
				String name = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale())
						.getName(auditedField);
				// Line breaks become spaces and double spaces are shortened, so a name split over
				// two lines prints on one.
				return name.replaceAll("\n", " ").replaceAll("  ", " ");
			}
		});
		// Old and new values share one stringifier class, each given its own column plus
		// FIELD_NAME to find which association field the value belongs to.
		FieldStringifiers.registerStringifier(OLD_VALUE,
				new AuditUtils.CreationDeletionMoStringifier(ReportingTagAssocType.INSTANCE, OLD_VALUE, FIELD_NAME));
		FieldStringifiers.registerStringifier(NEW_VALUE,
				new AuditUtils.CreationDeletionMoStringifier(ReportingTagAssocType.INSTANCE, NEW_VALUE, FIELD_NAME));
	}
}
