/*
 * Bundles the data for a multi-factor calculation-option info dialog into one in-memory screen
 * object: a list of option-value objects, the portfolio object and an MoAccess. frameMo takes them
 * in that order and writes each to its blob field.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;

@Screen
public class RiskMFCalculOptionInfoDialogType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskMFCalculOptionInfoDialog").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The whole MoList is stored as one blob. None of the three fields is marked nullable.
     */
    public static final BlobField<MoList> CALC_OPTION_VALUES = FieldFactory.init(builder, "calcOptionValues", "CALC_OPTION_VALUES")
            .asBlob(MoList.class);

    public static final BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO").asBlob(
            ManagedObject.class);

    public static final BlobField<MoAccess> MO_ACCESS = FieldFactory.init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);

    /**
     * The argument selectedPortfMo is what ends up under PORTF_MO.
     */
    public static ManagedObject frameMo(final MoList calcOptionValueMos, final ManagedObject selectedPortfMo,
            final MoAccess moAccess) {
        return ManagedObjectBuilder.init(INSTANCE).set(CALC_OPTION_VALUES, calcOptionValueMos).set(PORTF_MO, selectedPortfMo)
                .set(MO_ACCESS, moAccess).getMo();
    }
}
