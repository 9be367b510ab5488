/*
 * Describes the screen object type for viewing portfolio manager assignations, which carries the
 * portfolio ManagedObject in a blob field that frameMo fills.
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
public class ViewPortfolioManagerAssignationFrameType {
	/**
	 * Declared before INSTANCE and PORTF_MO, which read it as the class initializes in textual
	 * order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewPortfolioManagerAssignationFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * Marked as allowing null, unlike the field of the same name in the composite-assignation
	 * frame.
	 */
	public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").setNullAllowed(true).asBlob(ManagedObject.class);
	
	public static ManagedObject frameMo(ManagedObject portfMo) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTF_MO, portfMo)
				.getMo();
	}
}
