/*
 * Defines a non-database screen type holding a long link to a treatment execution, a link to a
 * treatment definition, an array of further definition ids, and unit right and screen code objects
 * stored as blobs. frameMo sets all five nullable fields from its arguments in one chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

@Screen
public class MoFollowUpFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("moFollowUpFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * A long link, unlike TREATMENT_DEF_ID, because the execution id is a Long while definition
	 * ids are Integers, as frameMo's parameters show.
	 */
	public static final LongLinkField EXEC_ID = FieldFactory.init(builder, "execId", "EXEC_ID").setNullAllowed(true).asLongLink(TreatmentExecType.INSTANCE);

	public static final BlobField<ManagedObject> UNIT_RIGHT = FieldFactory.init(builder, "unitRight", "UNIT_RIGHT").setNullAllowed(true).asBlob(ManagedObject.class);

	public static final BlobField<ManagedObject> SCREEN_CODE = FieldFactory.init(builder, "screenCode", "SCREEN_CODE").setNullAllowed(true).asBlob(ManagedObject.class);

	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_DEF_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);

	/**
	 * The extra definition ids are held as an Integer array blob, not as links, so they are not
	 * tied to TreatmentDefinitionType the way TREATMENT_DEF_ID is.
	 */
	public static final BlobField<Integer[]> OTHER_TREATMENT_DEF_IDS = FieldFactory.init(builder, "otherTreatmentDefIds", "OTHER_TREATMENT_DEF_IDS").setNullAllowed(true).asBlob(Integer[].class);

    /**
     * Parameter order differs from field order: the unit right and screen code objects come last,
     * after the ids.
     */
    public static ManagedObject frameMo(Long execId, Integer treamentDefId, Integer[] otherTreatmentDefIds, ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		return ManagedObjectBuilder.init(INSTANCE).
				set(EXEC_ID, execId).
				set(TREATMENT_DEF_ID, treamentDefId).
				set(OTHER_TREATMENT_DEF_IDS, otherTreatmentDefIds).
				set(UNIT_RIGHT, unitRightMo).
				set(SCREEN_CODE, screenCodeMo).
				getMo();
	}

}
