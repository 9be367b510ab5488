/*
 * Declares the index check treatment type, which targets either one composite index or an index
 * lot over a date range, and registers it when the class is initialised. Two signatures share the
 * type: 152 takes an index and 153 takes an index lot, each with begin and end dates. The public
 * createTreatmentMo picks one of two private builders by its isLot flag, and each builder stamps
 * the matching signature id.
 */
package com.brabetor.treatments.repository.checks.index;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IndexCheckTreatmentType {

    // register this type
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("indexCheckTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    // declare fields
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    public static final LinkField INDEX_LOT_ID = FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink(IndexLotType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

        // Unlike the single-field form, this functor is given both the index field and the
        // index-lot field, in step with the two signatures registered below.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(INDEX_ID, INDEX_LOT_ID, TechUnitRightType.LAUNCH_INDEX_CHECK, TreatmentDefinitionInstances.MO_CHECK_INDEX, false));


        TreatmentsUtils.registerNewSignature(152, INSTANCE)
                .registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(153, INSTANCE)
                .registerParam(INDEX_LOT_ID, TreatmentParameterInstances.INDEX_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);


    }

    /**
     * entityId is read as an index-lot id when isLot is true and as an index id otherwise.
     * Example: createTreatmentMo(7, b, e, true) returns a signature 153 object with INDEX_LOT_ID 7
     * and INDEX_ID null.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createIndexLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createIndexTreatmentMo(entityId, beginDate, endDate);
        }

    }


    /**
     * Builds the signature 152 object, in which only INDEX_ID carries a value. INDEX_LOT_ID is set
     * to null explicitly, so an object from these builders never holds both ids. The (Integer)
     * cast tells the compiler which set overload the bare null goes to.
     */
    private static ManagedObject createIndexTreatmentMo(int indexId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 152)
                .set(INDEX_ID, indexId).set(INDEX_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .getMo();

    }

    /**
     * Mirror of the index builder for signature 153: INDEX_ID is nulled and INDEX_LOT_ID carries
     * the id.
     */
    private static ManagedObject createIndexLotTreatmentMo(int indexLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 153)
                .set(INDEX_ID, (Integer) null).set(INDEX_LOT_ID, indexLotId)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .getMo();

    }

}
