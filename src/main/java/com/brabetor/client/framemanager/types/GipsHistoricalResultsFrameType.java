/*
 * Describes the GipsHistoricalResultsFrame object type and builds ManagedObject instances of it
 * that carry a composite link, an end date and a return-setting link. The builder, the type and
 * the three fields are static and are set up in declaration order when the class loads. The
 * builder must therefore stay above the fields that register on it, or FieldFactory.init would
 * receive null.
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
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class GipsHistoricalResultsFrameType {

	/**
	 * The same constant names the builder below, so the type name and any outside reference to
	 * OBJECT_TYPE_NAME stay in step.
	 */
	public static final String OBJECT_TYPE_NAME = "GipsHistoricalResultsFrame";

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			OBJECT_TYPE_NAME).setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField COMPOSITE_ID = FieldFactory
			.init(builder, "compositeId", "COMPOSITE_ID").asLink(
					PortfolioType.INSTANCE);

	public static final DateField END_DATE = FieldFactory
			.init(builder, "endDate", "END_DATE").setNullAllowed(true)
			.asDate();

	/**
	 * Unlike END_DATE, this field is declared not nullable, and it is a soft link to the
	 * return-setting type rather than a plain link.
	 */
	public static final LinkField RETURN_SETTING_ID = FieldFactory.init(
			builder, "returnSettingId", "RETURN_SETTING_ID")
			.setNullAllowed(false).asSoftLink(CompositeReturnSettingType.INSTANCE);

	// frame mo
	public static ManagedObject frameMo(Integer compositeId, Date endDate, Integer returnSettingId) {

		return ManagedObjectBuilder.init(INSTANCE).set(COMPOSITE_ID, compositeId)
				.set(END_DATE, endDate).set(RETURN_SETTING_ID, returnSettingId).getMo();
	}
}
