/*
 * Defines the "ReportingTagDisclosureAssociationFrame" screen object type, whose single field
 * stores a ReportingTag, and builds instances through frameMo.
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
public class ReportingTagDisclosureAssociationFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingTagDisclosureAssociationFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The enum constant is stored as a blob value. The field does not call setNullAllowed, so
	 * callers are expected to pass a ReportingTag constant.
	 */
	public static final BlobField<ReportingTag> REPORTING_TAG = FieldFactory.init(builder, "reportingTag", "REPORTING_TAG").asBlob(ReportingTag.class);

	public static ManagedObject frameMo(ReportingTag reportingTag) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(REPORTING_TAG, reportingTag)

		.getMo();
	}

}
