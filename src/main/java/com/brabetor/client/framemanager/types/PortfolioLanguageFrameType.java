/*
 * Screen-only object type, kept out of the database, that carries a portfolio link and a composite
 * flag for a portfolio language frame; frameMo sets both on a new instance. It has the same two
 * fields and the same factory signature as the first frameMo of PortfCompositionViewFrameType, but
 * no composition key.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

@Screen
public class PortfolioLanguageFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLanguageFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
	
	public final static BooleanField IS_COMPOSITE = FieldFactory.init(builder, "isComposite", "IS_COMPOSITE ")
			.setNullAllowed(true).asBoolean();
	
	public final static LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID")
			.setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	
	/**
	 * isComposite is a primitive, so the value handed to the nullable field is never null.
	 */
	public static ManagedObject frameMo(boolean isComposite, Integer portfId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(IS_COMPOSITE, isComposite)
				.set(PORTF_ID, portfId)
				.getMo();
	}
	
}
