/*
 * Defines the GipsPortfolioReturnsResultsFrame object type, with a portfolio link and a from/to
 * date pair, and a factory that fills one ManagedObject of that type.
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
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class GipsPortfolioReturnsResultsFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsPortfolioReturnsResultsFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField PORTFOLIO_ID = FieldFactory
			.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(
					PortfolioType.INSTANCE);

	/**
	 * FROM_DATE and TO_DATE call no setNullAllowed, so they keep whatever null rule FieldFactory
	 * gives by default.
	 */
	public static final DateField FROM_DATE = FieldFactory
			.init(builder, "fromDate", "FROM_DATE").asDate();

	public static final DateField TO_DATE = FieldFactory
			.init(builder, "toDate", "TO_DATE").asDate();

	// frame mo
	public static ManagedObject frameMo(Integer portfolioId, Date fromDate, Date toDate) {

		// The arguments map in order: portfolioId goes to PORTFOLIO_ID, then the two dates go to
		// FROM_DATE and TO_DATE.
		return ManagedObjectBuilder.init(INSTANCE).set(PORTFOLIO_ID, portfolioId)
				.set(FROM_DATE, fromDate).set(TO_DATE, toDate).getMo();
	}
}
