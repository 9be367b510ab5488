/*
 * Defines the "FundUniverseAnalysisManagementFrame" object type, built with setNotInDatabase, that
 * has one nullable ManagedObject blob. frameMo wraps a given object into an instance of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class FundUniverseAnalysisManagementFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundUniverseAnalysisManagementFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared with setNullAllowed(true), so a frame object may be built without an object in this
     * field.
     */
    public static final BlobField<ManagedObject> FUND_UNIVERSE_ANALYSIS_MO = init(builder, "fundUniverseAnalysisMo", "FUND_UNIVERSE_ANALYSIS_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * The returned frame object holds exactly what was passed in FUND_UNIVERSE_ANALYSIS_MO, null
     * included, since the field permits null.
     */
    public static ManagedObject frameMo(ManagedObject fundUniverseAnalysisMo) {
        return init(INSTANCE)
                .set(FUND_UNIVERSE_ANALYSIS_MO, fundUniverseAnalysisMo)
                .getMo();
    }

}
