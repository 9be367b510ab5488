/*
 * Declares a metamodel object type with two nullable links and two date fields, and a factory that
 * fills one managed object of that type from raw values. Static fields initialise top to bottom,
 * so builder must stay declared first, since every later field reads it, and moving it below them
 * would not compile as an illegal forward reference. frameMo starts from INSTANCE and sets all
 * four fields in one chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;

@Screen
public class AssetAllocationPurgeFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("assetAllocationPurgeFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * Both links pass setNullAllowed(true), while the two date fields make no such call and keep
	 * whatever nullability the factory gives by default.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	public static ManagedObject frameMo(Integer portfId, Date beginDate, Date endDate, Integer configId ) {
		return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).set(CONFIG_ID, configId).getMo();
	}
}
