/*
 * Describes the screen object type for a series view whose whole context is one
 * ViewSeriesContextProvider stored as a blob, and wraps a provider into a ManagedObject.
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
public class ViewSeriesFrameType {
	/**
	 * Must come before INSTANCE and PROVIDER, which read it during static initialization in
	 * textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewSeriesFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * Holds the provider object itself rather than the values it returns, so the dates,
	 * identifiers and method are read through the interface.
	 */
	public static final BlobField<ViewSeriesContextProvider> PROVIDER =	FieldFactory.init(builder, "provider", "PROVIDER").asBlob(ViewSeriesContextProvider.class);
	
	public static ManagedObject frameMo(ViewSeriesContextProvider provider)
	{
		return ManagedObjectBuilder.init(INSTANCE).set(PROVIDER, provider).getMo();
	}

}
