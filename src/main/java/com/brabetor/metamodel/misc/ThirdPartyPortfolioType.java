/*
 * Describes the THIRD_PARTY_PORTFOLIO table, which links third parties to portfolios. The two
 * links together form the key, so a given third party and portfolio pair appears at most once.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class ThirdPartyPortfolioType
{

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ThirdPartyPortfolio").setTableName("THIRD_PARTY_PORTFOLIO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Reading ThirdPartyType.INSTANCE and PortfolioType.INSTANCE here causes Java to initialize
     * those classes first if they are not yet loaded.
     */
    public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "THIRD_PARTY_ID").asLink(ThirdPartyType.INSTANCE);
    public static final LinkField PTF_ID = FieldFactory.init(builder, "portfolioId", "PTF_ID").asLink(PortfolioType.INSTANCE);

    static
    {
        builder.addKey(THIRD_PARTY_ID);
        builder.addKey(PTF_ID);
        builder.createIndexFromPk();
    }

}
