/*
 * Defines the GipsPurgeCompositeResultsFrame object type, whose frame targets either a firm or a
 * composite over a begin/end date range. The two factories share the date fields, but each sets
 * just one of the two link fields, and both links are declared nullable. In each resulting
 * ManagedObject the other link stays unset.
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
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.Date;

@Screen
public class GipsPurgeCompositeResultsFrameType {
	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsPurgeCompositeResultsFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField FIRM_ID = FieldFactory
			.init(builder, "firmId", "FIRM_ID")
			.setNullAllowed(true)
			.asLink(GipsFirmType.INSTANCE);
	public static final LinkField COMPOSITE_ID = FieldFactory
			.init(builder, "compositeId", "COMPOSITE_ID")
			.setNullAllowed(true)
			.asLink(GipsCompositeType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder,
			"beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder,
			"endDate", "END_DATE").asDate();


	// frame mo
	public static ManagedObject frameMoForFirm(Integer firmId,
			Date beginDate, Date endDate) {
		// Firm variant: COMPOSITE_ID is not set here, so a frame built by this method carries a
		// firm link and no composite link.
		return ManagedObjectBuilder.init(INSTANCE).set(FIRM_ID, firmId)
				.set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}

	/**
	 * Composite variant and mirror of frameMoForFirm: FIRM_ID is left unset, and only COMPOSITE_ID
	 * plus the two dates are filled.
	 */
	public static ManagedObject frameMoForComposite(Integer compositeId,
			Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(COMPOSITE_ID, compositeId)
				.set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}
}
