package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

/**
 * Table of audit records for modification of website configuration elements.
 */
public class BondConfUpdateType {

	/**
	 * The typed fields below are registered in declaration order before the static block adds the
	 * key, so the key must refer to fields already initialised.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BondConfUpdate").setTableName("BOND_CONF_UPDATE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Update identifier
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "UPDATE_ID").setNullAllowed(false).asInteger();

	/**
	 * Refers to the user's technical account concerned by the change.
	 */
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

	/**
	 * Identifies the type of business element that has been modified (in a generic way)
	 */
	public static final IntegerField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asInteger();

	/**
	 * Identifies the modified business element (in a generic way)
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

	/**
	 * Modification date - systematically updated at each modification
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setAuditable(false).asModificationDate();

	/**
	 * Type of configuration element that has been updated
	 */
	public static final LinkField TARGET_TYPE = FieldFactory.init(builder, "targetType", "TARGET_TYPE_ID")
			.setNullAllowed(false).asSoftLink(TBondConfUpdateType.INSTANCE);

	/**
	 * Workflow process execution linked to the update
	 */
	public static final LinkField WF_PROCESS_EXEC = FieldFactory.init(builder, "wfProcessExecId", "WF_PROCESS_EXEC_ID")
			.setNullAllowed(true).asSoftLink(WFProcessExecType.INSTANCE);

	static {
		// UPDATE_ID is the sole key, and BondConfUpdateDetailType links to this type through its
		// UPDATE_ID column, giving one update many detail rows.
		builder.addKey(ID);
		builder.createIndexFromPk();
	}
}
