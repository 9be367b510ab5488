/*
 * Screen-only object type for editing a portfolio, carrying its id, its type id, a flag to focus
 * the strategy tab and a unit right. The right is not passed in: frameMo derives it from the type
 * id through getTechUnitRight, so the stored right always follows the stored type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

@Screen
public class PortfolioFrameEditionType {

	public final static String OBJECT_TYPE_NAME = "portfolioFrameEdition";

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
	public final static BlobField<TechUnitRightType.MoTechUnitRight> TECH_UNIT_RIGHT = FieldFactory.init(builder, "techUnitRight", "TECH_UNIT_RIGHT")
			.asBlob(TechUnitRightType.MoTechUnitRight.class);

	public final static LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID")
			.asLink(PortfolioType.INSTANCE);

	public final static LinkField PORTF_TYPE_ID = FieldFactory.init(builder, "portfTypeId", "PORTF_TYPE_ID")
			.asLink(TPortfolioTypeType.INSTANCE);

	public final static BooleanField FOCUS_STRATEGY_TAB = FieldFactory.init(builder, "focusStrategyTab", "FOCUS_STRATEGY_TAB")
			.asBoolean();
	
	/**
	 * Convenience overload that leaves the strategy tab unfocused by passing false.
	 */
	public static ManagedObject frameMo(Integer ptfId, Integer ptfTypeId) {
		return frameMo(ptfId, ptfTypeId, false);
	}
	
	/**
	 * The right is computed from the same ptfTypeId that is then stored in PORTF_TYPE_ID, so the
	 * two fields cannot disagree.
	 */
	public static ManagedObject frameMo(Integer ptfId, Integer ptfTypeId, boolean focusStrategyTab) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(TECH_UNIT_RIGHT, getTechUnitRight(ptfTypeId))
				.set(PORTF_ID, ptfId)
				.set(PORTF_TYPE_ID, ptfTypeId)
				.set(FOCUS_STRATEGY_TAB, focusStrategyTab)
				.getMo();
	}

	/**
	 * Public so that callers can learn the right for a type without building a frame. For example,
	 * ptfTypeId 2 gives GIPS_COMPOSITE_DATA, while 5 or any other value not equal to 2 gives
	 * PORTFOLIO_DATA.
	 */
	public static TechUnitRightType.MoTechUnitRight getTechUnitRight(Integer ptfTypeId) {
		// portfolio type 2 is a composite
		return Utils.equals(ptfTypeId, Integer.valueOf(2))
				? TechUnitRightType.GIPS_COMPOSITE_DATA : TechUnitRightType.PORTFOLIO_DATA;
	}

}
