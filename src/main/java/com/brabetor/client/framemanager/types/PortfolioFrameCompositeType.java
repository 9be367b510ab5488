/*
 * Screen-only object type that gathers portfolio settings: firm, manager, administrative flag,
 * share NAV valuation type, entity group, portfolio type and pooled fund type, plus a unit right.
 * frameMo is the single entry point and fills every field at once. None of the fields is declared
 * with setNullAllowed(true).
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;

@Screen
public class PortfolioFrameCompositeType {

	/**
	 * Public so that other code can refer to this type by name; the builder below is created from
	 * the same constant, which keeps the two in step.
	 */
	public final static String OBJECT_TYPE_NAME = "portfolioFrameComposition";
	
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
	/**
	 * Holds a unit right object as a blob; frameMo always puts PORTFOLIO_DATA here, whatever the
	 * portfolio type, whereas PortfolioFrameEditionType picks a right from the type id.
	 */
	public final static BlobField<TechUnitRightType.MoTechUnitRight> TECH_UNIT_RIGHT = FieldFactory.init(builder, "techUnitRight", "TECH_UNIT_RIGHT")
			.asBlob(TechUnitRightType.MoTechUnitRight.class);

	public final static IntegerField PORTFOLIO_MANAGER_ID = FieldFactory.init(builder, "portfolioManagerId", "PORTFOLIO_MANAGER_ID")
			.asInteger();

	public final static LinkField PORTFOLIO_TYPE_ID = FieldFactory.init(builder, "portfolioTypeId", "PORTFOLIO_TYPE_ID")
			.asLink(TPortfolioTypeType.INSTANCE);
	
	public final static BooleanField IS_ADMINISTRATIVE = FieldFactory.init(builder, "isAdministrative", "IS_ADMINISTRATIVE").asBoolean();

	public final static IntegerField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asInteger();
	
	public final static LinkField SHARE_NAV_VALUATION_TYPE_ID = FieldFactory.init(builder, "shareNavValuationTypeId", "SHARE_NAV_VALUATION_TYPE_ID")
			.asLink(TShareNavValuationType.INSTANCE);

	public final static IntegerField ENTITY_GROUP_ID = FieldFactory.init(builder, "entityGroupId", "ENTITY_GROUP_ID").asInteger();

	public final static LinkField POOLED_FUND_TYPE_ID = FieldFactory.init(builder, "pooledFundTypeId", "POOLED_FUND_TYPE_ID")
			.asLink(TPooledFundTypeType.INSTANCE);

	
	/**
	 * The seven parameters map one-to-one onto the fields, but not in declaration order. Callers
	 * must pass firm, manager, administrative flag, NAV valuation type, entity group, portfolio
	 * type and pooled fund type, in that order. Since six of them are Integer, a swapped pair
	 * still compiles and lands in the wrong field.
	 */
	public static ManagedObject frameMo(Integer firmId, Integer portfolioManagerId, boolean isAdministrative,
			Integer shareNavValuationTypeId, Integer entityGroupId, Integer portfolioTypeId, Integer pooledFundTypeId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(TECH_UNIT_RIGHT, TechUnitRightType.PORTFOLIO_DATA)
				.set(FIRM_ID, firmId)
				.set(PORTFOLIO_MANAGER_ID, portfolioManagerId)
				.set(IS_ADMINISTRATIVE, isAdministrative)
				.set(SHARE_NAV_VALUATION_TYPE_ID, shareNavValuationTypeId)
				.set(ENTITY_GROUP_ID, entityGroupId)
				.set(PORTFOLIO_TYPE_ID, portfolioTypeId)
				.set(POOLED_FUND_TYPE_ID, pooledFundTypeId)
				.getMo();
	}

}
