/*
 * Describes the "sourceSettingFrame" object type, which has one nullable link to a data provider
 * record. frameMo stores the given id in a new ManagedObject of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.TDataProviderType;

@Screen
public class SourceSettingFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("sourceSettingFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * Private, so frameMo is its only setter. FieldFactory.init gets a single name here, whereas
	 * the sibling frame types pass two.
	 */
	private static final LinkField SOURCE_SETTING_ID = FieldFactory.init(builder, "sourceSettingId").setNullAllowed(true).asLink(
			TDataProviderType.INSTANCE);

	public static ManagedObject frameMo(final Integer sourceId) {
		return ManagedObjectBuilder.init(INSTANCE).set(SOURCE_SETTING_ID, sourceId).getMo();
	}
}
