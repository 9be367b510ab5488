/*
 * Defines a screen object type for the process main frame, with one field holding a workflow
 * ManagedObject, and builds instances through frameMo.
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
public class ProcessMainFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ProcessMainFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The field is stored as a blob of the whole ManagedObject rather than as a link id, and it is
	 * nullable, so frameMo accepts a null workflow.
	 */
	public static final BlobField<ManagedObject> WORKFLOW_MO = FieldFactory.init(builder, "workflowMo", "WORKFLOW_MO").setNullAllowed(true).asBlob(ManagedObject.class);

	public static ManagedObject frameMo(ManagedObject workflowMo) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(WORKFLOW_MO, workflowMo)

		.getMo();
	}

}
