/*
 * Describes the screen object type for a typology frame, which carries an integer id and an
 * ObjectType held in a blob field, and builds a ManagedObject for it in one call. Both fields are
 * marked as allowing null.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class TypologyFrameType {
	/**
	 * Must precede INSTANCE and the fields, which read it in textual order during static
	 * initialization.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TypologyFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	
	public static final IntegerField TYPO_ID=FieldFactory.init(builder, "typoId", "TYPO_ID").setNullAllowed(true).asInteger();
	/**
	 * Holds a whole ObjectType value in a blob field, typed by the class passed to asBlob.
	 */
	public static final BlobField<ObjectType> TYPE=FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);
	
	
	
	public static ManagedObject frameMo(Integer id,ObjectType type)
	{
		return ManagedObjectBuilder.init(INSTANCE).set(TYPO_ID, id).set(TYPE, type).getMo();
	}

}
