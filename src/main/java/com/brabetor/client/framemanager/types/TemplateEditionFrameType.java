/*
 * Describes the "TemplateEditionFrame" object type, which has a Key blob and a template name
 * string. frameMo sets both on a new ManagedObject of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class TemplateEditionFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TemplateEditionFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Neither KEY nor TEMPLATE_NAME is declared with setNullAllowed, unlike the single-field frame
	 * types around it.
	 */
	public static final BlobField<Key> KEY = FieldFactory.init(builder, "key", "KEY").asBlob(Key.class);
	public static final StringField TEMPLATE_NAME = FieldFactory.init(builder, "templateName", "TEMPLATE_NAME").asString();

	public static ManagedObject frameMo(final Key key, final String templateName) {
		return ManagedObjectBuilder.init(INSTANCE).set(KEY, key).set(TEMPLATE_NAME, templateName).getMo();
	}
}
