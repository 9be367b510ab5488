/*
 * Describes the BOND_WKF_STATUS table, which records a status and a workflow process execution for
 * a customer entity on a given audit date and bond service. There is no separate identifier: the
 * four fields registered as key in the static block (audit date, entity id, entity type and bond
 * service) together identify a row.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

/**
 * Workflow globale of customer bond actions in bond front-end by portfolio and investors
 */
public class BondWorkflowStatusType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BondWorkflowStatus").setTableName("BOND_WKF_STATUS");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Audit date
	 */
	public static final DateField AUDIT_DATE = FieldFactory.init(builder, "auditDate", "AUDIT_DATE").setNullAllowed(false).asDate();

	/**
	 * ID of customer concerned by the action
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();

	/**
	 * Customer type
	 */
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE")
			.setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);

	/**
	 * Bond service
	 */
	public static final LinkField BOND_SERVICE_ID = FieldFactory.init(builder, "bondServiceId", "BOND_SERVICE_ID")
			.asSoftLink(TBondServiceType.INSTANCE);

	/**
	 * Status
	 */
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statutId", "STATUS_ID").asLink(TStatusType.INSTANCE);

	/**
	 * ID process
	 */
	public static final LinkField EXEC_ID = FieldFactory.init(builder, "execId", "EXEC_ID").asSoftLink(WFProcessExecType.INSTANCE);

	static {
		// Key fields are added in this order, so the key reads (AUDIT_DATE, ENTITY_ID,
		// ENTITY_TYPE, BOND_SERVICE_ID). Two rows for the same customer, customer type and service
		// on the same audit date share a key, so the table holds at most one status per such
		// combination and date.
		builder.addKey(AUDIT_DATE);
		builder.addKey(ENTITY_ID);
		builder.addKey(ENTITY_TYPE);
		builder.addKey(BOND_SERVICE_ID);
		builder.createIndexFromPk();
	}
}
