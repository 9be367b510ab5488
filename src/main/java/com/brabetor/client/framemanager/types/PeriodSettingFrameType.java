/*
 * Defines a non-database screen type with one nullable link to a period setting. frameMo builds a
 * frame object holding the given id.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.period.PeriodSettingType;

@Screen
public class PeriodSettingFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PeriodSettingFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Linked to PeriodSettingType, so the Integer passed to frameMo is taken as that type's id. A
     * null id is allowed and leaves the link empty.
     */
    public static final LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID").setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);

    public static ManagedObject frameMo(Integer periodSettingId) {
        return ManagedObjectBuilder.init(INSTANCE).
        set(PERIOD_SETTING_ID, periodSettingId).
        getMo();
    }

}
