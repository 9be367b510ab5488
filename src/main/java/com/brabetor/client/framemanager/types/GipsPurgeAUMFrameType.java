/*
 * Defines the GipsPurgeAUMFrame object type, with a factory that packs a whole firm ManagedObject,
 * stored as a blob, together with a date range into one frame ManagedObject.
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
public class GipsPurgeAUMFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsPurgeAUMFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final BlobField<ManagedObject> FIRM_MO = FieldFactory
			.init(builder, "firmMo", "FIRM_MO").asBlob(ManagedObject.class);

	public static final DateField FROM_DATE = FieldFactory
			.init(builder, "fromDate", "FROM_DATE").asDate();

	public static final DateField TO_DATE = FieldFactory
			.init(builder, "toDate", "TO_DATE").asDate();

	// frame mo
	public static ManagedObject frameMo(ManagedObject firmMo, Date beginDate,	Date endDate) {
		// The parameters are named beginDate and endDate but are written to FROM_DATE and TO_DATE
		// respectively, so readers of the frame must use the FROM/TO fields.
		return ManagedObjectBuilder.init(INSTANCE).set(FIRM_MO, firmMo).set(FROM_DATE, beginDate).set(TO_DATE, endDate).getMo();
	}

}
