/*
 * Defines a frame object type with one nullable link to an instrument and builds it from an
 * instrument id in one call.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.InstrumentType;

@Screen
public class CashFlowsFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CashFlowsFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * setNullAllowed(true) lets frameMo accept a null instrId; the link targets
	 * InstrumentType.INSTANCE, the same type that AuditTauxFrameType links to.
	 */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);

	public static ManagedObject frameMo(Integer instrId) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTR_ID, instrId).getMo();
	}
}
