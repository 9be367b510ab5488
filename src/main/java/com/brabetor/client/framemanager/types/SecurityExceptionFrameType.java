/*
 * Describes the "SecurityExceptionFrame" object type, which holds one nullable integer link to an
 * instrument. frameMo builds a ManagedObject of that type from the given id.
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
public class SecurityExceptionFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SecurityExceptionFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Private, so frameMo is the only way to set the instrument id from outside the class; a null
	 * id is permitted.
	 */
	private static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);

	public static ManagedObject frameMo(Integer instrId) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTR_ID, instrId).getMo();
	}
}
