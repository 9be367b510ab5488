/*
 * Defines the IndexReturnsFrame object type, which is given a table name rather than marked
 * not-in-database and carries no @Screen annotation. Its only field holds a CompositeIndex as a
 * nullable blob, filled by frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.model.drim.CompositeIndex;

public class IndexReturnsFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndexReturnsFrame").setTableName("INDEX_RETURNS_FRAME");

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields

	public static final BlobField<CompositeIndex> INDEX = FieldFactory.init(builder, "index", "INDEX").setNullAllowed(true)
			.asBlob(CompositeIndex.class);

	// frame mo
	public static ManagedObject frameMo(CompositeIndex index) {
		return ManagedObjectBuilder.init(INSTANCE).set(INDEX, index).getMo();
	}
}
