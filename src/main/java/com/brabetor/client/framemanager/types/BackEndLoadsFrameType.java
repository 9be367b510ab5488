/*
 * Defines a frame object type holding a single nullable link to a back-end load, and builds one
 * from an id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.BackEndLoadType;

@Screen
public class BackEndLoadsFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BackEndLoadsFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField BACK_END_LOAD_ID = FieldFactory.init(builder, "backEndLoadId", "BACK_END_LOAD_ID").setNullAllowed(true).asLink(BackEndLoadType.INSTANCE);

	/**
	 * A null backEndLoadId is passed to set unchanged; the field was declared with
	 * setNullAllowed(true), so null is a permitted value for it.
	 */
	public static ManagedObject frameMo(Integer backEndLoadId) {
		return ManagedObjectBuilder.init(INSTANCE).set(BACK_END_LOAD_ID, backEndLoadId).getMo();
	}
}
