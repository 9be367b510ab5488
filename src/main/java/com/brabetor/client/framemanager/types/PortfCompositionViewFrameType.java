/*
 * Screen-only object type for a portfolio composition view, holding a composite flag, a portfolio
 * link and an optional composition Key stored as a blob. Two factories build its objects: one
 * takes the flag from the caller and leaves the key unset, the other always marks the object
 * composite and stores the given key.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

@Screen
public class PortfCompositionViewFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfCompositionViewFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
	
	public final static BooleanField IS_COMPOSITE = FieldFactory.init(builder, "isComposite", "IS_COMPOSITE ")
			.setNullAllowed(true).asBoolean();

	public final static LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID")
			.setNullAllowed(true).asLink(PortfolioType.INSTANCE);

	public final static BlobField<Key> COMPO_KEY = FieldFactory.init(builder, "compoKey", "COMPO_KEY")
			.setNullAllowed(true).asBlob(Key.class);

	
	/**
	 * COMPO_KEY is not set here, and the primitive isComposite is boxed into the nullable Boolean
	 * field exactly as given.
	 */
	public static ManagedObject frameMo(boolean isComposite, Integer portfId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(IS_COMPOSITE, isComposite)
				.set(PORTF_ID, portfId)
				.getMo();
	}

	/**
	 * Supplying a composition key implies a composite, so IS_COMPOSITE is forced to true here
	 * instead of being taken as a parameter.
	 */
	public static ManagedObject frameMo(Integer portfId, Key compoKey) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(IS_COMPOSITE, true)
				.set(PORTF_ID, portfId)
				.set(COMPO_KEY, compoKey)
				.getMo();
	}
}
