package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;

/**
 * Disclosure definition (comment), belonging to a disclosure category.
 * 
 */
public class CommentType {

	/**
	 * Static metamodel descriptor for GIPS_DISCLOSURE. The fields below register themselves on
	 * this builder in declaration order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Comment").setTableName("GIPS_DISCLOSURE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Technical identifier of disclosure (Key)
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Identifier of disclosure category that this disclosure belongs to. A
	 * disclosure can only belong to one category.
	 */
	public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID")
			.setNullAllowed(false).asLink(CommentCategoryType.INSTANCE);

	/**
	 * Functional ext code of the disclosure, used as its naming field.
	 */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(120);

	/***
	 * Disclosure status
	 */
	public static final LinkField STATUS_ID = FieldFactory.init(
			builder, "commentStatusId", "COMMENT_STATUS_ID").setDefaultValue(-1).asLink(TCommentStatusType.INSTANCE);

	/**
	 * Date of creation of the record
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
			.setAuditable(false).asCreationDate();

	/**
	 * Date of last modification of the comment
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE")
			.setAuditable(false).asModificationDate();

	/**
	 * User that creates the MoComment (link to TECH_USER)
	 */
	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID")
			.setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);

	/**
	 * User that modifies the MoComment (link to TECH_USER)
	 */
	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF")
			.setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);
	
	/**
	 * User value type
	 */
	public static final StringField USER_VALUE_TYPE = FieldFactory.init(builder, "userValueType", "USER_VALUE_TYPE").setNullAllowed( true ).asString( 80 );

	/**
	 * User value
	 */
	public static final StringField USER_VALUE = FieldFactory.init(builder, "userValue", "USER_VALUE").setNullAllowed( true ).asString( 80 );

	/**
	 * Identifier of the undefined comment standing for all the comments
	 */
	public static final Integer ALL_COMMENT_ID = -1;
	
	/**
	 * A predefined comment row; the constructor adds itself to the builder, so simply creating one
	 * registers it with the type.
	 */
	static class MoCommentType extends WritableManagedObject {
		MoCommentType(Integer id, Integer categoryId, String extCode) {
			super(INSTANCE);
			set(ID, id);
			set(CATEGORY_ID, categoryId);
			set(EXT_CODE, extCode);
			// This registration happens inside the constructor, so any instance built here is
			// registered without any separate add call.
			builder.add(this);
		}
	}
	
	/**
	 * MO_UNDEFINED is assigned in the static block, after the key, index and naming field are set
	 * up.
	 */
	public static final MoCommentType MO_UNDEFINED;
	
	
	static {
		// ID is the single primary key field; ALL_COMMENT_ID (-1) is reserved for the undefined
		// row.
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField( builder, EXT_CODE);
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
		// Creating the undefined comment forces CommentCategoryType to initialize and reads
		// MO_A1's ID. The category must therefore not depend on CommentType while it is
		// initializing, or MO_A1 could still be null here.
		MO_UNDEFINED = new MoCommentType(ALL_COMMENT_ID, CommentCategoryType.MO_A1.get(CommentCategoryType.ID), "-");
	}
	
	
}
