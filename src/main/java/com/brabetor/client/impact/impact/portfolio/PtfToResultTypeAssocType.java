/*
 * Declares an in-memory object type that pairs a portfolio with an impact result type. The tree
 * builder uses it as the middle level of its hierarchy and labels it by result type. Its two
 * required fields together form the object's key.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * ObjectTypes declaration
 */
class PtfToResultTypeAssocType {

    /**
     * Marked as not in the database, so instances exist only in the MoSet that builds the tree.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PtfToResultTypeAssoc").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A link to PortfolioType, which lets the hierarchy join each of these objects to its
     * portfolio through this field.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);

    public static final IntegerField RESULT_TYPE_ID = FieldFactory.init(builder, "resultTypeId", "RESULT_TYPE_ID").setNullAllowed(false).asInteger();

    static {
        // Both fields are added as keys, so the pair (portfolio, result type) identifies an
        // instance.
        builder.addKey(PORTFOLIO_ID);
        builder.addKey(RESULT_TYPE_ID);
    }
}
