/*
 * Defines a non-database screen type holding an entity key, a begin date, an end date and a screen
 * kind, and builds frame objects from them. All four fields are nullable and registered on one
 * static builder in declaration order, and frameMo sets each of them from its arguments.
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
public class LaunchGipsComputePortfolioReturnsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchGipsComputePortfolioReturnsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<Key> ENTITY_KEY = FieldFactory.init(builder, "entityKey", "ENTITY_KEY").setNullAllowed(true).asBlob(Key.class);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
    /**
     * Holds the nested ScreenType enum as a blob; the field is nullable, so a frame may carry no
     * screen kind.
     */
    public static final BlobField<ScreenType> SCREEN_TYPE = FieldFactory.init(builder, "screenType", "SCREEN_TYPE").setNullAllowed(true).asBlob(ScreenType.class);


    /**
     * Values for SCREEN_TYPE. This enum is a separate type from the same-named enum in the purge
     * frame type, so constants of one cannot be stored in the other's field.
     */
    public static enum ScreenType {
        PORTFOLIO,
        PORTFOLIO_LOT,
        DATES_ONLY
    }

    public static ManagedObject frameMo(Key entityKey, Date beginDate, Date endDate, ScreenType screenType) {
        return ManagedObjectBuilder.init(INSTANCE).
                set(ENTITY_KEY, entityKey).
        set(BEGIN_DATE, beginDate).
        set(END_DATE, endDate).
        set(SCREEN_TYPE, screenType).
        getMo();
    }

}
