package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * <b>Object Type description of a graphical portfolio life period, used in the creation and edition
 * of portfolio life periods.</b>
 * 
 */

class GraphicalPortfolioLifePeriodType
{
    /** ObjectTypeBuilder instance. */
	static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalPortfolioLifePeriod");
    
    /** Instance. */
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /** The graphical life period id. */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false)
            .asInteger();

    /** The portfolio id. */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);

    /** The life period beginning date. */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
            .setNullAllowed(false)
            .asDate();

    /** The life period ending date */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
            .asDate();
    
    
    static {
    
        // The key is the synthetic id alone, unlike the persisted life period, which is keyed by
        // portfolio id and begin date.
        builder.addKey(ID);
    }

}
