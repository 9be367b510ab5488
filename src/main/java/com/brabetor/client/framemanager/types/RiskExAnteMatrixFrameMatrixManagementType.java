/*
 * Describes the screen object for managing an ex-ante risk matrix. It holds the portfolio and
 * configuration as whole objects, the matrix date, a frequency link for the period, a calculation
 * step id and a simulation flag. frameMo takes all six values and writes them in one builder
 * chain. PERIOD_ID, CALCULATION_STEP_ID and IS_SIMULATION are declared the same way as in
 * RiskExAnteMatrixFrameResultType.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

@Screen
public class RiskExAnteMatrixFrameMatrixManagementType {
    /**
     * The type name is public, unlike the builder, so other code can refer to this object type by
     * name without reaching its fields.
     */
    public static final String OBJECT_TYPE_NAME = "RiskExAnteMatrixFrameMatrixManagement";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").asBlob(ManagedObject.class);
    public static final BlobField<ManagedObject> CONFIG_MO = FieldFactory.init(builder, "configMo", "CONFIG_MO")
            .asBlob(ManagedObject.class);
    public static final DateField MATRIX_DATE = FieldFactory.init(builder, "matrixDate", "MATRIX_DATE").asDate();
    /**
     * Links to the frequency type by an Integer id. No field in this class is marked nullable.
     */
    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    public static final IntegerField CALCULATION_STEP_ID = FieldFactory.init(builder, "calculationStepId", "CALCULATION_STEP_ID")
            .asInteger();
    public static final BooleanField IS_SIMULATION = FieldFactory.init(builder, "isSimulation", "IS_SIMULATION").asBoolean();

    /**
     * periodId and calculationStepId are both Integer, so swapping them at a call site compiles
     * without error. isSimulation is a boxed Boolean rather than a primitive.
     */
    public static ManagedObject frameMo(final ManagedObject portfMo, final ManagedObject configMo, final Date matrixDate,
            final Integer periodId, final Integer calculationStepId, final Boolean isSimulation) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_MO, portfMo).set(CONFIG_MO, configMo).set(MATRIX_DATE, matrixDate)
                .set(PERIOD_ID, periodId).set(CALCULATION_STEP_ID, calculationStepId).set(IS_SIMULATION, isSimulation).getMo();
    }
}
