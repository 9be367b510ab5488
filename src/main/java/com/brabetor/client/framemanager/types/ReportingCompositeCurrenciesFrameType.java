/*
 * Defines the "ReportingCompositeCurrenciesFrame" screen object type, which holds optional links
 * to a GIPS firm and a GIPS composite, and builds instances through frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;

@Screen
public class ReportingCompositeCurrenciesFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingCompositeCurrenciesFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Both links are nullable, so a frame can name a firm alone, a composite alone, or neither.
	 */
	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").setNullAllowed(true).asLink(GipsFirmType.INSTANCE);
	public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(true).asLink(GipsCompositeType.INSTANCE);

	public static ManagedObject frameMo(Integer firmId, Integer compositeId) {
		// The casts to Field let the Integer ids go through the untyped setter; each id is stored
		// as the link value for its field.
		return ManagedObjectBuilder.init(INSTANCE)

		.set((Field) FIRM_ID, firmId)

		.set((Field) COMPOSITE_ID, compositeId)

		.getMo();
	}

}
