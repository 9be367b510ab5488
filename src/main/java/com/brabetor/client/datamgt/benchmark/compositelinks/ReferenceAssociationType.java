/*
 * Defines the ReferenceAssociation object type behind the benchmark composite-links table;
 * setNotInDatabase marks it as built only in memory and never stored.
 */
package com.brabetor.client.datamgt.benchmark.compositelinks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

class ReferenceAssociationType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReferenceAssociation").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each row's key is copied from the stored GIPS reference association ID, which lets a row
     * lead back to its association.
     */
    public static final IntegerField GIPS_REF_ASSOC_ID = FieldFactory.init(builder,
            "gipsRefAssocId", "GIPS_REF_ASSOC_ID").asInteger();

    public static final LinkField SLOT_ID = FieldFactory.init(builder, "slotId", "SLOT_ID").asLink(
            TConfigReferenceTypeType.INSTANCE);

    /**
     * Null is allowed here, and the link resolves to a portfolio.
     */
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId",
            "COMPOSITE_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate",
            "BEGIN_DATE").asMonthDate();

    /**
     * Null means no later association of the same composite and slot was found. Both dates are
     * month dates.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
            .setNullAllowed(true).asMonthDate();

    static {
        // Runs after all the field initializers above, so the key field already exists when it is
        // registered.
        builder.addKey(GIPS_REF_ASSOC_ID);
    }
}
