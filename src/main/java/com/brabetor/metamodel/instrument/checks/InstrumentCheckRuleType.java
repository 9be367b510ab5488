/*
 * Declares the persisted check-rule type in table INSTR_CHECK_RULE. Its id, code, name and XML
 * fields come from the XML-settings builder, and a folder link is added with a default. The static
 * block sets the key and indexes, picks the display fields and attaches default audit information.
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

public class InstrumentCheckRuleType {

	private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder("InstrumentCheckRule", false)
			.setTableName("INSTR_CHECK_RULE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** ID **/
	public static final IntegerField ID = builder.getIdField();

	/** CODE **/
	public static final StringField CODE = builder.getCodeField();

	/** NAME **/
	public static final StringField NAME = builder.getNameField();

	/**
	 * The folder link defaults to -6 when none is set; it is not part of any index.
	 */
	public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId",
			"FOLDER_ID").setDefaultValue(-6).asLink(FolderType.INSTANCE);
	
	/** XML **/
	public static final StringField XML = builder.getXmlField();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Unique indexes on both CODE and NAME, so two rules may share neither a code nor a name.
		builder.createIndexUnique("IDX_INSTR_CHECK_RULE_CODE").add(CODE);
		builder.createIndexUnique("IDX_INSTR_CHECK_RULE_NAME").add(NAME);

		// NAME is the display label and CODE the code form wherever TypeStringifiers renders a
		// rule.
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);
		
		// Attaches AuditType's default audit info under AuditInfo.ID, the same setup
		// InstrumentCheckTemplateType uses.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	}
}
