/*
 * Metamodel type for rows of the ProductionDateExecType table, one per process and non-null
 * production date; those two fields together form the key.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.workflow.WFProcessType;

class ProductionDateExecType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ProductionDateExecType")
			.setTableName("ProductionDateExecType");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final DateField PRODUCTION_DATE = FieldFactory.init(builder, "productionDate", "PRODUCTION_DATE")
			.setNullAllowed(false).asDate();
	public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "WF_PROCESS_ID").asLink(WFProcessType.INSTANCE);

	static {
		// The keys are added in this static block because static initialisers run in textual
		// order, so both fields already exist here.
		builder.addKey(PRODUCTION_DATE);
		builder.addKey(PROCESS_ID);
	}

}
