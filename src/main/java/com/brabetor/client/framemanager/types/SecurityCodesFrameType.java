/*
 * Describes the "SecurityCodesFrame" object type, whose one nullable field stores an instrument
 * Key as a blob. frameMo puts the given key, or null, into a new ManagedObject of that type.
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
public class SecurityCodesFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SecurityCodesFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The key is kept whole as a blob object, unlike the integer link fields that several sibling
	 * frame types use.
	 */
	public static final BlobField<Key> INSTR_KEY = FieldFactory.init(builder, "instrKey", "INSTR_KEY").setNullAllowed(true).asBlob(Key.class);

	public static ManagedObject frameMo(Key instrKey) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTR_KEY, instrKey).getMo();
	}
}
