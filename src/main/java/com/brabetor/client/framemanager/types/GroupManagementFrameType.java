/*
 * Defines the GroupManagementFrame object type, which carries a single group Key as a blob.
 * frameMo writes the key into a frame ManagedObject, and getKey reads it back from one.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class GroupManagementFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GroupManagementFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<Key> GROUP_KEY = FieldFactory.init(builder,
			"groupKey", "GROUP_KEY").setNullAllowed(true).asBlob(Key.class);

	// frame mo
	public static ManagedObject frameMo(Key group) {
		return ManagedObjectBuilder.init(INSTANCE).set(GROUP_KEY, group)
				.getMo();
	}

	/**
	 * Returns the value frameMo stored under GROUP_KEY, which can be null because the field allows
	 * null.
	 */
	public static Key getKey(ManagedObject frameMo) {
		return frameMo.get(GROUP_KEY);
	}
}
