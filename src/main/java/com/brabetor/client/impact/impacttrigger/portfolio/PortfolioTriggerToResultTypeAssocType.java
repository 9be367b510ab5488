/*
 * Declares an object type that is not stored in the database and pairs a portfolio id with a
 * result type id. The tree builder creates these objects to place a node between a portfolio and
 * its results for each result type.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfolioType;

class PortfolioTriggerToResultTypeAssocType {

    /**
     * Declared first so that the builder exists before the static fields below register on it.
     */
    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("PtfTriggerToResultTypeAssoc").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PORTFOLIO_ID = FieldFactory
        .init(builder, "portfolioId", "PORTFOLIO_ID")
        .setNullAllowed(false)
        .asLink(PortfolioType.INSTANCE);

    public static final LinkField RESULT_TYPE_ID = FieldFactory
        .init(builder, "resultTypeId", "RESULT_TYPE_ID")
        .setDefaultValue(null).asSoftLink(TResultCursorType.INSTANCE);

    static {
        // Both fields form the key, so an association is identified by the pair of portfolio and
        // result type.
        builder.addKey(PORTFOLIO_ID);
        builder.addKey(RESULT_TYPE_ID);
    }
}
