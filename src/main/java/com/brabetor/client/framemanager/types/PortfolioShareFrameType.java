/*
 * Defines an in-memory screen object type for a portfolio share frame and builds instances of it.
 * A builder named "PortfolioShareFrame", marked with setNotInDatabase, yields INSTANCE and two
 * fields, and frameMo fills both fields on a new ManagedObject.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

@Screen
public class PortfolioShareFrameType {

	/**
	 * Static initializers run in textual order, so builder must stay above INSTANCE and the field
	 * constants; if it were declared below them, it would still be null when they use it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioShareFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").asBlob(ManagedObject.class);
	/**
	 * Only the share link is nullable, so a frame can be built for a portfolio with no share
	 * chosen.
	 */
	public static final LinkField SHARE_ID = FieldFactory.init(builder, "shareId", "SHARE_ID").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);

	public static ManagedObject frameMo(ManagedObject portfMo, Integer shareId) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(PORTF_MO, portfMo)

		.set((Field) SHARE_ID, shareId)

		.getMo();
	}

}
