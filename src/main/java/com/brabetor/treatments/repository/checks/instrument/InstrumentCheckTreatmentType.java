/*
 * Defines the treatment that runs instrument data checks for one check template on a calculation
 * date, optionally limited to a list of instruments. The static block registers a functor keyed on
 * the template link, a category, and two signatures: 448 takes the date and the template, and 449
 * adds the instrument id string. Each of the two factory methods builds a treatment object for one
 * signature by writing that signature's id into the signature field, so a caller picks the
 * signature by picking the method.
 */
package com.brabetor.treatments.repository.checks.instrument;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;
import java.util.List;

@Processes
public class InstrumentCheckTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("instrumentDataChecksTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();

    /**
     * Nullable because objects built with signature 448 never set it; only
     * createTreatmentMoWithInstrument fills it.
     */
    public static final StringField INSTRUMENT_IDS = FieldFactory.init(builder, "instrumentIds", "INSTRUMENT_IDS").setNullAllowed(true).asString();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(InstrumentCheckTemplateType.INSTANCE);

    static {
        TreatmentsUtils.registerFunctor(
                INSTANCE,
                new DefaultTreatmentFunctor(TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS,
                                            TreatmentDefinitionInstances.MO_CHECK_INSTRUMENT_DATA) {
                    @Override
                    public Integer getEntityType(ManagedObject treatmentMo) {
                        return 107;
                    }
                    @Override
                    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                        // The root treatment type answers All_TEMPLATES_ID, but this one reports
                        // the template linked on the object, under the same entity type 107.
                        return treatmentMo.get(TEMPLATE_ID);
                    }
                }
        );

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_INSTRUMENT_DATA, 3);
        // The factory methods below write these same signature ids, so a change to an id here
        // needs the same change there.
        TreatmentsUtils.registerNewSignature(448, INSTANCE)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO);
        TreatmentsUtils.registerNewSignature(449, INSTANCE)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO)
                .registerParam(INSTRUMENT_IDS, TreatmentParameterInstances.INSTRUMENT_IDS_MO);
    }


    /**
     * Builds a signature 448 object and leaves INSTRUMENT_IDS unset.
     */
    public static ManagedObject createTreatmentMo(Date calculDate, Integer templateId) {
        return ManagedObjectBuilder.init(INSTANCE)
                                 .set(INSTANCE.getSignatureIdField(), 448)
                                 .set(CALCUL_DATE, calculDate)
                                 .set(TEMPLATE_ID, templateId)
                                 .getMo();
    }


    public static ManagedObject createTreatmentMoWithInstrument(Date calculDate, Integer templateId, List<Integer> instrumentIds) {
        return ManagedObjectBuilder.init(INSTANCE)
                                 .set(INSTANCE.getSignatureIdField(), 449)
                                 .set(CALCUL_DATE, calculDate)
                                 .set(TEMPLATE_ID, templateId)
                                 .set(INSTRUMENT_IDS, TreatmentsUtils.getFormatedArray(instrumentIds))
                                 .getMo();
    }

}
