/*
 * Declares AUDIT_COMMENT, which holds audit comment text keyed by a required comment id that
 * AuditCommentAssocType references through its own COMMENT_ID column.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class AuditCommentType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditComment").setTableName("AUDIT_COMMENT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField	COMMENT_ID		= FieldFactory.init(builder, "commentId", "COMMENT_ID").setNullAllowed(false).asInteger();
	/**
	 * Stored as unbounded text rather than a sized string, and the column is named AUDIT_COMMENT,
	 * not COMMENT.
	 */
	public static final StringField		COMMENT			= FieldFactory.init(builder, "comment", "AUDIT_COMMENT").setNullAllowed(false).asText();

	static {
		builder.addKey(COMMENT_ID);
		builder.createIndexFromPk();
	}

}
