/*
 * Screen-only object type, kept out of the database, whose single nullable field links to a
 * portfolio. frameMo builds an instance with that link set, in the same shape as the
 * fees-associations frame.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

@Screen
public class PortfolioLifePeriodFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioLifePeriodFrame").setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public final static LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
			.setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    
	/**
	 * portfolioId may be null, because the link is declared with setNullAllowed(true).
	 */
	public static ManagedObject frameMo(Integer portfolioId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTFOLIO_ID, portfolioId)
				.getMo();
	}

}
