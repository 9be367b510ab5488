package com.brabetor.metamodel.dataextract;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * The DE Format holds the XML definition used by Data Extract, organized in
 * folders and secured by DE Groups.
 * 
 */
public class DETemplateType {

	/**
	 * Static metamodel descriptor for DE_FORMAT, holding the XML definition of each format.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEFormat").setTableName("DE_FORMAT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Identifier of the format (PK)
	 */
	public static final IntegerField ID = FieldFactory.init(
			builder, "id", "FORMAT_ID").setNullAllowed(false).asInteger();

	/**
	 * Name of the format, used as its naming field.
	 */
	public static final StringField NAME = FieldFactory.init(
			builder, "name", "NAME").setNullAllowed(false).asString(80);
	
	/**
	 * Code of the format
	 * 
	 * This code is also the functional key of this template
	 */
	public static final StringField CODE = FieldFactory.init(
			builder, "code", "CODE").setNullAllowed(false).asString(40);
	
	

	/**
	 * Description of the format, for informative purposes.
	 */
	public static final StringField DESCRIPTION = FieldFactory.init( 
			builder, "description", "DESCRIPTION").asString(512);

	/**
	 * Note about the lock of the format (see field IS_LOCKED).
	 */
	public static final StringField LOCK_NOTE = FieldFactory.init(
			builder, "lockNote", "LOCK_NOTE").setNullAllowed(true).asString(512);

	/**
	 * Indicates if the format is locked.
	 */
	public static final BooleanField IS_LOCKED = FieldFactory.init(
			builder, "isLocked", "IS_LOCKED").asBoolean();

	/**
	 * Folder where the element is.
	 */
	public static final LinkField FOLDER_ID = FieldFactory.init(
			builder, "folderId", "FOLDER_ID").asLink(FolderType.INSTANCE);

	/***
	 * Security group of the element, the shared group by default.
	 */
	public static final LinkField GROUP_ID = FieldFactory.init(
			builder, "groupId", "GROUP_ID").setDefaultValue(SecurityGroupUtils.SHARED_GROUP_ID).asLink(DEGroupType.INSTANCE);

	/**
	 * XML that contains the definition of the format
	 */
	public static final StringField XML = FieldFactory.init( 
			builder, "xml", "XML").setNullAllowed(false).asXml();


	static {
		// ID is the technical primary key, while CODE is registered separately as the functional
		// key, so the two identify a format in different ways.
		builder.addKey(ID);
		builder.createIndexFromPk();
		// NAME is used when a format is displayed and CODE when its code is asked for.
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);
		// GROUP_ID is registered as the security group field, so access to a format follows its DE
		// group. It defaults to SHARED_GROUP_ID, which DEGroupType creates as a built-in row.
		SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, GROUP_ID);
		// CODE is declared not null and is limited to 40 characters.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);
	}

}
