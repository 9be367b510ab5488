package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Frames type for {@link PortfolioType} fees associations management.
 */
@Screen
public class PortfolioFeesAssociationsFrameType {

    /**
     * The type name starts with a lowercase letter, unlike most sibling frame types. The name is
     * an identifier, so renaming it changes which type is looked up.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("portfolioFeesAssociationsFrame").setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public final static LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
			.setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    
    /**
     * Instantiates a new frame type with the given {@link PortfolioType} id
     * 
     * @param portfolioId the {@link PortfolioType} id
     * @return the new frame
     * 
     * @see #PORTFOLIO_ID
     */
	public static ManagedObject frameMo(Integer portfolioId) {
		// PORTFOLIO_ID allows null, so a null portfolioId gives a frame with no portfolio linked.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTFOLIO_ID, portfolioId)
				.getMo();
	}

}
