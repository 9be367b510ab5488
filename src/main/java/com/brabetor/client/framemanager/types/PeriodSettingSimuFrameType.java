/*
 * Describes a screen-only object type, kept out of the database by setNotInDatabase, whose objects
 * carry a link to a period setting and a MoSet stored as a blob; frameMo fills both fields on a
 * new object in one call.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.period.PeriodSettingType;

/**
 * Frames type for {@link PeriodSettingType} simulation management.
 */
@Screen
public class PeriodSettingSimuFrameType {

    /**
     * Must stay above the fields: static initializers run in textual order and each field passes
     * builder to FieldFactory.init, so builder would still be null if it were declared later.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PeriodSettingSimuFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
	
	public final static LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID")
			.setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);
	
	public final static BlobField<MoSet> MO_SET = FieldFactory.init(builder, "moSet", "MO_SET")
			.setNullAllowed(true).asBlob(MoSet.class);
	
	/**
	 * Either argument may be null as far as the field declarations go, since both fields are
	 * marked setNullAllowed(true).
	 */
	public static ManagedObject frameMo(Integer periodSettingId, MoSet moSet) {
		return ManagedObjectBuilder.init(INSTANCE)
			.set(PERIOD_SETTING_ID, periodSettingId)
			.set(MO_SET, moSet)
			.getMo();
	}
}
