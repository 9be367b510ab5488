/*
 * Declares a frame object type with no fields, so frameMo goes through ManagedObjectBuilder.init
 * and getMo with no set calls in between.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class BatchControlFrameType {

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("BatchControlFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static ManagedObject frameMo() {
		return ManagedObjectBuilder.init(INSTANCE).getMo();
	}
}
