/*
 * Defines a screen object type for the report generator main frame, with an optional id and an
 * optional ObjectType, and builds instances through frameMo.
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
public class ReportGeneratorMainFrameType {

	/**
	 * The registered name is "ReportGeneratorMain", without the Frame suffix that the class name
	 * has.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportGeneratorMain").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Both fields are nullable, so null can be passed for either argument of frameMo.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(true).asInteger();
	public static final BlobField<ObjectType> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);

	public static ManagedObject frameMo(Integer id, ObjectType type) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set((Field) ID, id)

		.set(TYPE, type)

		.getMo();
	}

}
