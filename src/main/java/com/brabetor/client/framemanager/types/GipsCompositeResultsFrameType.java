/*
 * Defines the "GipsCompositeResultsFrame" object type, which links to a portfolio through
 * COMPOSITE_ID and also holds a composite group id and an optional end date. frameMo builds one
 * frame object from those three values.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GipsCompositeResultsFrameType {

    /**
     * Exposed as a public constant and reused for the builder, so the type name is written in one
     * place.
     */
    public static final String OBJECT_TYPE_NAME = "GipsCompositeResultsFrame";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * asLink(PortfolioType.INSTANCE) ties this field to the portfolio object type, yet frameMo
     * sets it from a plain Integer, so the link field holds an id value.
     */
    public static final LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").asLink(PortfolioType.INSTANCE);
    /**
     * Unlike COMPOSITE_ID, this id is a plain integer field and is not linked to any object type.
     */
    public static final IntegerField COMPOSITE_GROUP_ID = init(builder, "compositeGroupId", "COMPOSITE_GROUP_ID").asInteger();
    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

    /**
     * Per the field definitions, only endDate is null-allowed; compositeId and compositeGroupId
     * are declared without setNullAllowed(true).
     */
    public static ManagedObject frameMo(Integer compositeId, Integer compositeGroupId, Date endDate) {
        return init(INSTANCE)
                .set(COMPOSITE_ID, compositeId)
                .set(COMPOSITE_GROUP_ID, compositeGroupId)
                .set(END_DATE, endDate)
                .getMo();
    }

}
