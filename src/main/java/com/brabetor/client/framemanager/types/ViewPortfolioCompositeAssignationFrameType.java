/*
 * Describes the screen object type for viewing portfolio composite assignations. The portfolio
 * itself travels as a ManagedObject inside a blob field, and frameMo wraps it.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class ViewPortfolioCompositeAssignationFrameType {
	/**
	 * Must precede INSTANCE and PORTF_MO, since static initializers run top to bottom and both of
	 * them read it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewPortfolioCompositeAssignationFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Not marked as allowing null, whereas the manager-assignation frame's field of the same name
	 * is.
	 */
	public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").asBlob(ManagedObject.class);
	
	public static ManagedObject frameMo(ManagedObject portfMo) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTF_MO, portfMo)
				.getMo();
	}
}
