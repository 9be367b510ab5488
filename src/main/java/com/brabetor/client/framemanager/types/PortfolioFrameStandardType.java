/*
 * Screen-only object type holding the JURIDIDICAL_FORM_ID, share NAV valuation type, entity group
 * and portfolio type of a standard portfolio frame, together with a unit right. frameMo fills all
 * five fields in one call, always with the PORTFOLIO_DATA right. None of the fields is declared
 * with setNullAllowed(true).
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;

@Screen
public class PortfolioFrameStandardType {

	public final static String OBJECT_TYPE_NAME = "PortfolioFrameStandard";

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
	/**
	 * frameMo fills this with PORTFOLIO_DATA regardless of the portfolio type passed in, unlike
	 * the type-dependent choice in PortfolioFrameEditionType.getTechUnitRight.
	 */
	public final static BlobField<TechUnitRightType.MoTechUnitRight> TECH_UNIT_RIGHT = FieldFactory.init(builder, "techUnitRight", "TECH_UNIT_RIGHT")
			.asBlob(TechUnitRightType.MoTechUnitRight.class);

	public final static LinkField PORTFOLIO_TYPE_ID = FieldFactory.init(builder, "portfolioTypeId", "PORTFOLIO_TYPE_ID")
			.asLink(TPortfolioTypeType.INSTANCE);
	
	public final static IntegerField JURIDIDICAL_FORM_ID = FieldFactory.init(builder, "jurididicalFormId", "JURIDIDICAL_FORM_ID").asInteger();

	public final static LinkField SHARE_NAV_VALUATION_TYPE_ID = FieldFactory.init(builder, "shareNavValuationTypeId", "SHARE_NAV_VALUATION_TYPE_ID")
			.asLink(TShareNavValuationType.INSTANCE);

	public final static IntegerField ENTITY_GROUP_ID = FieldFactory.init(builder, "entityGroupId", "ENTITY_GROUP_ID").asInteger();

	
	/**
	 * The parameter order differs from the field declaration order, with portfolioTypeId last. All
	 * four parameters are Integer, so a swapped pair of arguments compiles and silently lands in
	 * the wrong field.
	 */
	public static ManagedObject frameMo(Integer jurididicalFormId, Integer shareNavValuationTypeId,
			 Integer entityGroupId, Integer portfolioTypeId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(TECH_UNIT_RIGHT, TechUnitRightType.PORTFOLIO_DATA)
				.set(JURIDIDICAL_FORM_ID, jurididicalFormId)
				.set(SHARE_NAV_VALUATION_TYPE_ID, shareNavValuationTypeId)
				.set(ENTITY_GROUP_ID, entityGroupId)
				.set(PORTFOLIO_TYPE_ID, portfolioTypeId)
				.getMo();
	}

}
