/*
 * Defines a non-database screen type with the same four nullable fields as the compute-returns
 * frame: an entity key, begin and end dates, and a screen kind. Fields are registered on one
 * static builder, and frameMo copies its four arguments into a new object of this type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class LaunchGipsPurgePortfolioReturnsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchGipsPurgePortfolioReturnsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<Key> ENTITY_KEY = FieldFactory.init(builder, "entityKey", "ENTITY_KEY").setNullAllowed(true).asBlob(Key.class);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
    /**
     * Typed by this class's own nested ScreenType, so values from the compute-returns frame's enum
     * cannot be stored here.
     */
    public static final BlobField<ScreenType> SCREEN_TYPE = FieldFactory.init(builder, "screenType", "SCREEN_TYPE").setNullAllowed(true).asBlob(ScreenType.class);


    public static enum ScreenType {
        PORTFOLIO,
        PORTFOLIO_LOT,
        DATES_ONLY
    }

    /**
     * Arguments are set in field declaration order, and each may be null because every field here
     * is declared nullable.
     */
    public static ManagedObject frameMo(Key entityKey, Date beginDate, Date endDate, ScreenType screenType) {
        return ManagedObjectBuilder.init(INSTANCE).
        set(ENTITY_KEY, entityKey).
        set(BEGIN_DATE, beginDate).
        set(END_DATE, endDate).
        set(SCREEN_TYPE, screenType).
        getMo();
    }

}
