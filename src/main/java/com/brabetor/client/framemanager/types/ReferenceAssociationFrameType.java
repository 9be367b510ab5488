/*
 * Defines the "ReferenceAssociationFrame" screen object type, which carries a composite
 * ManagedObject and two integer ids. frameMo copies its three arguments into the matching fields.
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
public class ReferenceAssociationFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReferenceAssociationFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Holds the whole composite object as a blob, not as a link.
	 */
	public static final BlobField<ManagedObject> COMPOSITE_MO = FieldFactory.init(builder, "compositeMo", "COMPOSITE_MO").asBlob(ManagedObject.class);
	/**
	 * Both ids are plain IntegerFields rather than links, and neither calls setNullAllowed.
	 */
	public static final IntegerField GIPS_REF_ASSOC_ID = FieldFactory.init(builder, "gipsRefAssocId", "GIPS_REF_ASSOC_ID").asInteger();
	public static final IntegerField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").asInteger();

	public static ManagedObject frameMo(ManagedObject compositeMo, Integer gipsRefAssocId, Integer referenceSlotId) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(COMPOSITE_MO, compositeMo)

		.set((Field) GIPS_REF_ASSOC_ID, gipsRefAssocId)

		.set((Field) REFERENCE_SLOT_ID, referenceSlotId)

		.getMo();
	}

}
