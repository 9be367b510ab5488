/*
 * Defines the HoldingMainFrame object type, whose frame can point at a portfolio, a share class or
 * a portfolio group and may carry a from/to date range. It also holds an InitialisationMode blob
 * that records which of these forms the frame was built for. The one factory here builds the dated
 * portfolio/share-class form.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class HoldingMainFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"HoldingMainFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField PORTF_ID = FieldFactory
			.init(builder, "portfId", "PORTF_ID").setNullAllowed(true)
			.asLink(PortfolioType.INSTANCE);

	public static final LinkField SHARE_ID = FieldFactory
			.init(builder, "shareId", "SHARE_ID").setNullAllowed(true)
					.asLink(PortfolioShareClassType.INSTANCE);

	public static final LinkField PORTF_GROUP_ID =  FieldFactory
			.init(builder, "portfGroupId", "PORTF_GROUP_ID")
			.setNullAllowed(true)
			.asLink(PortfolioLotType.INSTANCE);

	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();

	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

	/**
	 * Nullable, so a frame may carry no mode. The enum values name the portfolio, share,
	 * portfolio-group and dated forms.
	 */
	public static final BlobField<InitialisationMode> INITIALISATION_MODE = FieldFactory.init(builder, "initialisationMode", "INITIALISATION_MODE")
			.setNullAllowed(true).asBlob(InitialisationMode.class);

	// frame mo

	public static ManagedObject frameMoWithDates(Integer portfId, Integer shareId, Date fromDate, Date toDate) {
		// Sets PORTF_ID and SHARE_ID together with the dates and fixes the mode to WITH_DATES,
		// leaving PORTF_GROUP_ID unset. Either id may be null since both fields allow null, while
		// the date fields declare no null rule.
		return ManagedObjectBuilder
				.init(INSTANCE)
				.set(PORTF_ID, portfId)
				.set(SHARE_ID, shareId)
				.set(FROM_DATE, fromDate)
				.set(TO_DATE, toDate)
				.set(INITIALISATION_MODE, InitialisationMode.WITH_DATES)
				.getMo();
	}

	public enum InitialisationMode {
		PORTF_ONLY,
		SHARE_ONLY,
		PORTF_GROUP,
		WITH_DATES;
	}

}
