/*
 * Defines the "CurrencyFrame" object type and a factory that builds one instance from three
 * values: a currency ManagedObject and an optional date range. Only CURRENCY_MO is public; the two
 * date fields are private, so other classes set them only through frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class CurrencyFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencyFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared without setNullAllowed, unlike both date fields below it.
     */
    public static final BlobField<ManagedObject> CURRENCY_MO = FieldFactory.init(builder, "currencyMo", "CURRENCY_MO").asBlob(ManagedObject.class);
    private static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").setNullAllowed(true).asDate();
    private static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").setNullAllowed(true).asDate();

    /**
     * Sets the currency object and both dates on a new frame object; either date may be passed as
     * null, in line with their null-allowed declarations.
     */
    public static ManagedObject frameMo(ManagedObject currencyMo, Date fromDate, Date toDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(CURRENCY_MO, currencyMo)
                .set(FROM_DATE, fromDate)
                .set(TO_DATE, toDate)
                .getMo();
    }

}
