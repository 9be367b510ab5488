/*
 * Defines the "ReporterPanelFrame" screen object type, which pairs an ObjectType with an integer
 * id, and builds instances through frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class ReporterPanelFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReporterPanelFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Neither field calls setNullAllowed, unlike the id/type pairs on the query and report frame
	 * types.
	 */
	public static final BlobField<ObjectType> OBJECT_TYPE = FieldFactory.init(builder, "objectType", "OBJECT_TYPE").asBlob(ObjectType.class);
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	/**
	 * Takes the id first even though OBJECT_TYPE is declared first; frameMo(7, t) sets ID to 7 and
	 * OBJECT_TYPE to t.
	 */
	public static ManagedObject frameMo(Integer id, ObjectType objectType) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set((Field) ID, id)

		.set(OBJECT_TYPE, objectType)

		.getMo();
	}

}
