/*
 * Describes the screen object for Brinson attribution restitution and provides three factories
 * that fill it. Each factory stores the same result object, attribution parameters and unit-right
 * object. They differ only in the Screen value they write, so SCREEN is the one field that tells
 * the three kinds of object apart. All four fields are blobs on one object type built with
 * setNotInDatabase().
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

/**
 * The annotation is written fully qualified because the nested enum below is also named Screen,
 * and inside this class the simple name resolves to the enum.
 */
@com.brabetor.core.metamodel.metadescription.Screen
public class RestitutionBrinsonFrameType {

    /**
     * Each factory stores one of these in SCREEN: CLASSIF by classifView, PERIOD by periodView and
     * MULTI_PERIOD by multiPeriodView.
     */
    public enum Screen{
        CLASSIF,
        PERIOD,
        MULTI_PERIOD
    }

    /**
     * All three factories build objects of this single type, whatever their Screen value.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RestitutionBrinsonClassifFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * RESULT_MO and UNIT_RIGHT hold whole managed objects rather than ids, and none of the four
     * fields sets a nullability flag.
     */
    public static final BlobField<ManagedObject> RESULT_MO = FieldFactory.init(builder, "resultMo", "RESULT_MO").asBlob(ManagedObject.class);
    public static final BlobField<AttributionParameters> PARAMETERS = FieldFactory.init(builder, "parameters", "PARAMETERS").asBlob(AttributionParameters.class);
    public static final BlobField<ManagedObject> UNIT_RIGHT = FieldFactory.init(builder, "unitRight", "UNIT_RIGHT").asBlob(ManagedObject.class);
    public static final BlobField<Screen> SCREEN = FieldFactory.init(builder, "screen", "SCREEN").asBlob(Screen.class);

    /**
     * Each factory hard-codes its own Screen constant, so a new constant needs a matching factory
     * before any object can carry it.
     */
    public static ManagedObject classifView(final ManagedObject resultMo, final AttributionParameters parameters, final ManagedObject unitRightMo){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(RESULT_MO, resultMo)
                .set(PARAMETERS, parameters)
                .set(UNIT_RIGHT, unitRightMo)
                .set(SCREEN, Screen.CLASSIF)
                .getMo();
    }

    public static ManagedObject periodView(final ManagedObject resultMo, final AttributionParameters parameters,final ManagedObject unitRightMo){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(RESULT_MO, resultMo)
                .set(PARAMETERS, parameters)
                .set(UNIT_RIGHT, unitRightMo)
                .set(SCREEN, Screen.PERIOD)
                .getMo();
    }

    /**
     * Same chain as the two factories above, with SCREEN set to MULTI_PERIOD.
     */
    public static ManagedObject multiPeriodView(final ManagedObject resultMo, final AttributionParameters parameters,final ManagedObject unitRightMo){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(RESULT_MO, resultMo)
                .set(PARAMETERS, parameters)
                .set(UNIT_RIGHT, unitRightMo)
                .set(SCREEN, Screen.MULTI_PERIOD)
                .getMo();
    }
}
