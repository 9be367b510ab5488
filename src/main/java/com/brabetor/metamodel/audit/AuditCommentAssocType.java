/*
 * Declares AUDIT_COMMENT_ASSOC, which ties a comment id to an audit entry identified by its audit
 * id and audit type. All three columns are required and together form the primary key.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

public class AuditCommentAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditCommentAssoc").setTableName("AUDIT_COMMENT_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField	AUDIT_ID		= FieldFactory.init(builder, "auditId", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final IntegerField	COMMENT_ID		= FieldFactory.init(builder,
			"commentId", "COMMENT_ID").setNullAllowed(false).asInteger();
	public static final LinkField		AUDIT_TYPE_ID	= FieldFactory.init(builder,
			"auditTypeId", "AUDIT_TYPE_ID").setNullAllowed(false).asSoftLink(TAuditTypeType.INSTANCE);

	static {
		// Since all three fields are in the key, one comment may attach to many audit entries and
		// one entry may have many comments, but each triple appears only once. The key index
		// follows this order, with audit id first.
		builder.addKey(AUDIT_ID);
		builder.addKey(AUDIT_TYPE_ID);
		builder.addKey(COMMENT_ID);
		builder.createIndexFromPk();
	}

}
