/*
 * Describes the "SecuritizationSettingsFrame" object type, which has a single CONTEXT field.
 * frameMo wraps a SecuritizationSettingsPanelContext in a new ManagedObject of that type.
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
public class SecuritizationSettingsFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SecuritizationSettingsFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Declared without setNullAllowed. SecuritizationSettingsPanelContext.NULL gives a context
	 * that is not null but whose setting id is null.
	 */
	public static final BlobField<SecuritizationSettingsPanelContext> CONTEXT = FieldFactory.init(builder, "context", "CONTEXT").asBlob(
			SecuritizationSettingsPanelContext.class);

	public static ManagedObject frameMo(final SecuritizationSettingsPanelContext context) {
		return ManagedObjectBuilder.init(INSTANCE).set(CONTEXT, context).getMo();
	}
}
