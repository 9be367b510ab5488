/*
 * Declares the audit table for comment associations, with one row per recorded change. Each row
 * holds the changed field's name, its old and new values as strings, a non-null date, the
 * technical user and an optional DI session, and is soft-linked to the association through
 * COMMENT_ASSOC_ID. The static block runs after all fields are built, then adds the key, the
 * indexes and the stringifiers that render audit columns for display.
 */
package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;

public class CommentAssocAuditType {

	/**
	 * This must stay above the fields: static initializers run in textual order, so each
	 * FieldFactory.init call needs the builder already set or it would receive null.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentAssocAudit").setTableName("AUDIT_GIPS_DISCLOSURE_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final LinkField COMMENT_ASSOC_ID = FieldFactory.init(builder, "commentAssocId", "DISCLOSURE_ASSOC_ID").asSoftLink(CommentAssocType.INSTANCE);
	/**
	 * Old and new values are held as strings of at most 255 characters, and field names (below) as
	 * at most 120.
	 */
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asSoftLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		builder.createIndex("AUDIT_GIPS_DISCLOSURE_ASS_IDX").add(DI_SESSION_ID);
		FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.SimpleFieldNameStringifier(CommentAssocType.INSTANCE, FIELD_NAME));
		// The value stringifiers also receive FIELD_NAME, so how an old or new value is rendered
		// can depend on which association field changed.
		FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.CreationDeletionMoStringifier(CommentAssocType.INSTANCE, OLD_VALUE, FIELD_NAME));
		FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.CreationDeletionMoStringifier(CommentAssocType.INSTANCE, NEW_VALUE, FIELD_NAME));
	}
}
