/*
 * Declares the comment-association table, where each row links a comment through COMMENT_ID to an
 * entity given by ENTITY_ID and ENTITY_TYPE_ID, with begin and end dates and an optional XML
 * condition. Link, entity and technical columns are marked non-auditable, leaving ID, the dates
 * and the condition as the only fields not excluded from audit. The static block keys the table on
 * ID, indexes ENTITY_ID, sets how an association is shown and attaches the audit mapping defined
 * in CommentAssocAuditInfo.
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
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class CommentAssocType {


	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentAssoc").setTableName("GIPS_DISCLOSURE_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	public static final LinkField COMMENT_ID = FieldFactory.init(builder, "commentId", "DISCLOSURE_ID").setAuditable(false).asLink(CommentType.INSTANCE);
	/**
	 * A plain non-null integer rather than a link; the type of entity it refers to is carried
	 * separately in ENTITY_TYPE_ID.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").setAuditable(false).setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityType", "ENTITY_TYPE_ID").setAuditable(false).asLink(TEntityTypeType.INSTANCE);
	public static final StringField CONDITION_XML = FieldFactory.init(builder, "conditionXml", "CONDITION_XML").setNullAllowed(true).asXml();
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	/**
	 * Both technical-user links default to -1 when no value is given.
	 */
	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);
	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		builder.createIndex("GIPS_DISCLOSURE_ASSOC_IDX").add(ENTITY_ID);
		// An association is displayed as the EXT_CODE of the comment it links to through
		// COMMENT_ID.
		TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(COMMENT_ID, new MoFieldStringifier(CommentType.EXT_CODE)));
		// Registering here is what makes the audit layer use CommentAssocAuditInfo for this type.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new CommentAssocAuditInfo());
	}
}
