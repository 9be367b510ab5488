/*
 * Describes the screen object type for a volatility duration view, which pairs a date with a
 * data-provider ManagedObject held in a blob field. It builds the frame object from those two
 * values.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class ViewVolatilityDurationFrameType {
	/**
	 * Declared ahead of INSTANCE and both fields, because static initializers run in textual order
	 * and each of them reads it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewVolatilityDurationFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();
	public static final BlobField<ManagedObject> DATA_PROVIDER_MO = FieldFactory.init(builder, "dataProviderMo", "DATA_PROVIDER_MO").asBlob(ManagedObject.class);
	
	/**
	 * Sets the date first and then the provider; neither of these fields is marked as allowing
	 * null.
	 */
	public static ManagedObject frameMo(Date date, ManagedObject dataProviderMo) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(DATE, date)
				.set(DATA_PROVIDER_MO, dataProviderMo)
				.getMo();
	}
}
