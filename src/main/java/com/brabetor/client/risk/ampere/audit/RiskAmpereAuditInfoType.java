/*
 * Declares an in-memory metamodel type, RiskAmpereAuditInfo, that setNotInDatabase marks as not
 * stored in the database. It holds a portfolio link, a portfolio configuration link and a
 * calculation date.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

class RiskAmpereAuditInfoType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereAuditInfo").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();

    static {
        // This static block runs after the static field initializers above, so PORTFOLIO_ID
        // already exists here; it is the type's only key field.
        builder.addKey(PORTFOLIO_ID);
    }
}
