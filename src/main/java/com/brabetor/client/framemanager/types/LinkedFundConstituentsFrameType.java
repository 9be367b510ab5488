/*
 * Defines a non-database screen type with one nullable link to a portfolio. frameMo builds a frame
 * object holding the given linked fund id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

@Screen
public class LinkedFundConstituentsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LinkedFundConstituentsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Links to PortfolioType, so the Integer given to frameMo is read as a portfolio id rather
     * than as a plain number.
     */
    public static final LinkField LINKED_FUND_ID = FieldFactory.init(builder, "linkFundId", "LINKED_FUND_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);

    public static ManagedObject frameMo(Integer linkFundId) {
        return ManagedObjectBuilder.init(INSTANCE).
        set(LINKED_FUND_ID, linkFundId).
        getMo();
    }

}
