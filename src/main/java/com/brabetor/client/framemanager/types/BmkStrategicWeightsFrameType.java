/*
 * Defines a frame object type that wraps a portfolio managed object in a blob field and builds it
 * in one call. Unlike the other frame types here, its builder gives a table name instead of
 * calling setNotInDatabase, and the class carries no Screen annotation.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class BmkStrategicWeightsFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BmkStrategicWeightsFrame").setTableName("BMK_STRATEGIC_WEIGHTS_FRAME");
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").asBlob(ManagedObject.class);

	public static ManagedObject frameMo(ManagedObject portfMo) {
		return ManagedObjectBuilder.init(INSTANCE).set(PORTF_MO, portfMo).getMo();
	}
}
