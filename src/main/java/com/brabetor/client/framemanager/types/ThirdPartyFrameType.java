/*
 * Describes the "ThirdPartyFrame" object type, which has one nullable link to a third party
 * record. frameMo returns a new ManagedObject of that type carrying the given id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.ThirdPartyType;

@Screen
public class ThirdPartyFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ThirdPartyFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Links to ThirdPartyType.INSTANCE, so the stored Integer refers to a record of that type;
	 * null is allowed.
	 */
	public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID").setNullAllowed(true).asLink(
			ThirdPartyType.INSTANCE);

	public static ManagedObject frameMo(Integer thirdPartyId) {
		return ManagedObjectBuilder.init(INSTANCE).set(THIRD_PARTY_ID, thirdPartyId).getMo();
	}
}
