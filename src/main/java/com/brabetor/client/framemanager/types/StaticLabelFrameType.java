/*
 * Describes the "StaticLabelFrame" object type, which holds one nullable link to a reporting item.
 * frameMo returns a new ManagedObject of that type carrying the given item id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;

@Screen
public class StaticLabelFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("StaticLabelFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Public, so callers can read the item id back from the frame object through this field; null
	 * is allowed.
	 */
	public static final LinkField ITEM_ID = FieldFactory.init(builder, "itemId", "ITEM_ID").setNullAllowed(true).asLink(ReportingItemType.INSTANCE);

	public static ManagedObject frameMo(Integer itemId) {
		return ManagedObjectBuilder.init(INSTANCE).set(ITEM_ID, itemId).getMo();
	}
}
