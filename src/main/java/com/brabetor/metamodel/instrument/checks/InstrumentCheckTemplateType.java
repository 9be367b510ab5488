/*
 * Declares the persisted check-template type in table INSTR_CHECK_TEMPLATE, built the same way as
 * InstrumentCheckRuleType. The builder supplies id, code, name and XML, and a folder link is added
 * with no default value. The static block sets the key, unique code and name indexes, the display
 * fields and default audit information.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.XmlSettingsTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.misc.FolderType;

public class InstrumentCheckTemplateType {

	private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder("InstrumentCheckTemplate", false)
			.setTableName("INSTR_CHECK_TEMPLATE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** ID **/
	public static final IntegerField ID = builder.getIdField();

	/** CODE **/
	public static final StringField CODE = builder.getCodeField();

	/** NAME **/
	public static final StringField NAME = builder.getNameField();

	/** FOLDER_ID **/
	public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID").asLink(FolderType.INSTANCE);
	
	/** XML **/
	public static final StringField XML = builder.getXmlField();
	
	/**
	 * A boxed Integer constant; compare it with equals rather than == when matching ids.
	 */
	public static final Integer ALL_TEMPLATES = -1;
	
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Code and name must each be unique across templates.
		builder.createIndexUnique("IDX_CODE").add(CODE);
		builder.createIndexUnique("IDX_NAME").add(NAME);

		// NAME is the display label and CODE the code form for templates.
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);
		
		// Attaches AuditType's default audit info under AuditInfo.ID, as for check rules.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}
}
