/*
 * Defines a screen object type named "processInProgressFrame" that has no fields, and builds an
 * empty instance of it.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class ProcessInProgressFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("processInProgressFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Sets no values, because the type declares no fields to fill.
	 */
	public static ManagedObject frameMo() {
		return ManagedObjectBuilder.init(INSTANCE)

		.getMo();
	}

}
