/*
 * Describes a screen object type for a yield curve affect frame that declares no fields, so
 * frameMo builds an object with nothing set.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class YieldCurveAffectFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveAffectFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Takes no arguments because the type has no fields to fill.
	 */
	public static ManagedObject frameMo() {
		return ManagedObjectBuilder.init(INSTANCE).getMo();
	}
}
