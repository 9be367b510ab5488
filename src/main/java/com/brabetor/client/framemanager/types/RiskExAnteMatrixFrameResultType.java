/*
 * Describes the screen object that presents an ex-ante risk matrix result: the result object, a
 * frequency link for the period, a calculation step id and a simulation flag. frameMo writes its
 * four arguments in one builder chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.TFrequencyType;

@Screen
public class RiskExAnteMatrixFrameResultType {
    /**
     * Public like its counterpart in RiskExAnteMatrixFrameMatrixManagementType, so the type can be
     * referred to by name while the builder stays private.
     */
    public static final String OBJECT_TYPE_NAME = "RiskExAnteMatrixFrameResult";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Holds the whole result object as a blob, in place of the portfolio, configuration and date
     * kept by the matrix-management type.
     */
    public static final BlobField<ManagedObject> RESULT_MO = FieldFactory.init(builder, "resultMo", "RESULT_MO").asBlob(
            ManagedObject.class);
    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    public static final IntegerField CALCULATION_STEP_ID = FieldFactory.init(builder, "calculationStepId", "CALCULATION_STEP_ID")
            .asInteger();
    public static final BooleanField IS_SIMULATION = FieldFactory.init(builder, "isSimulation", "IS_SIMULATION").asBoolean();

    /**
     * isSimulation is a boxed Boolean, and none of the four fields is marked setNullAllowed(true).
     */
    public static ManagedObject frameMo(final ManagedObject resultMo, final Integer periodId, final Integer calculationStepId,
            final Boolean isSimulation) {
        return ManagedObjectBuilder.init(INSTANCE).set(RESULT_MO, resultMo).set(PERIOD_ID, periodId)
                .set(CALCULATION_STEP_ID, calculationStepId).set(IS_SIMULATION, isSimulation).getMo();
    }
}
