/*
 * Describes the screen object type for a volatility surface view: a date plus two ManagedObjects,
 * a data provider and a currency, each in its own blob field. It has the same date and
 * data-provider fields as the duration view, with the currency added.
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
public class ViewVolatilitySurfaceFrameType {
	/**
	 * Must precede INSTANCE and the three fields, since they all read it as the class initializes
	 * top to bottom.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ViewVolatilitySurfaceFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();
	public static final BlobField<ManagedObject> DATA_PROVIDER_MO = FieldFactory.init(builder, "dataProviderMo", "DATA_PROVIDER_MO").asBlob(ManagedObject.class);
	public static final BlobField<ManagedObject> CURRENCY_MO = FieldFactory.init(builder, "currencyMo", "CURRENCY_MO").asBlob(ManagedObject.class);
	
	/**
	 * Fills all three fields in one chain, with the arguments in the same order as the field
	 * declarations.
	 */
	public static ManagedObject frameMo(Date date, ManagedObject dataProviderMo, ManagedObject currencyMo) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(DATE, date)
				.set(DATA_PROVIDER_MO, dataProviderMo)
				.set(CURRENCY_MO, currencyMo)
				.getMo();
	}
}
