/*
 * Defines an object type marked as not in the database, describing a fee association row. The row
 * links a fee and fee category to a share, portfolio or portfolio type from a begin date. Each
 * field registers itself on the shared builder as its static initializer runs, and the static
 * block then declares the key.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

public class AssocType
{
    /**
     * Must come first because Java runs static initializers in textual order, so every field below
     * and the static block need the builder to exist already.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssocType").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").asLink(FeeType.INSTANCE);
    public static final LinkField SHARE_ID = FieldFactory.init(builder, "shareId", "SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_TYPE = FieldFactory
            .init(builder, "portfolioType", "PORTFOLIO_TYPE")
            .asLink(TPortfolioTypeType.INSTANCE);
    
    /**
     * Null is refused and -1 is the default, so this key component always holds a value.
     */
    public static final LinkField FEE_CATEGORY_ID = FieldFactory
            .init(builder, "feeCategoryId", "FEE_CATEGORY_ID")
            .setNullAllowed(false)
            .setDefaultValue(-1)
            .asLink(TFeeCategoryType.INSTANCE);

    /**
     * Runs after all field initializers, so the key fields already exist. The key is share, begin
     * date, fee and fee category, which leaves portfolio and portfolio type outside it.
     */
    static
    {
        builder  .addKey(SHARE_ID)
                .addKey(BEGIN_DATE)
                .addKey(FEE_ID)
                .addKey(FEE_CATEGORY_ID);
    }

}
