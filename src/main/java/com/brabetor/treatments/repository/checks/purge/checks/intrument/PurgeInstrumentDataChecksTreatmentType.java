/*
 * Defines a purge treatment for instrument data checks over a start and end date. It can target
 * one check template, given either by id (signature 450) or by code (signature 469). The
 * registered functor turns a code into a template id by querying the template table, and otherwise
 * uses the inherited resolution. The sequence pre-processor expands a run that has no code and
 * either no template or the all-templates marker into one child treatment per template. Each child
 * is built with createTreatmentMo, so it always carries a concrete template id.
 */
package com.brabetor.treatments.repository.checks.purge.checks.intrument;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_PURGE_INSTRUMENT_DATA_CHECKS;
import static com.brabetor.metamodel.tech.TechUnitRightType.LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;

@Processes
public class PurgeInstrumentDataChecksTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeInstrumentDataChecksTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final DateField START_DATE = init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    public static final LinkField TEMPLATE_ID = init(builder, "templateId", "TEMPLATE_ID").asLink(InstrumentCheckTemplateType.INSTANCE);

    /**
     * Sized to the template CODE column's maximum length, so any stored template code fits in this
     * parameter.
     */
    public static final StringField TEMPLATE_CODE = init(builder, "templateCode", "TEMPLATE_CODE").asString(InstrumentCheckTemplateType.CODE.getMaxLength());

    static {
        // Keyed on TEMPLATE_ID, with getEntityId overridden so that the code signature can still
        // resolve to a template id.
        registerFunctor(INSTANCE, new DefaultTreatmentFunctor(TEMPLATE_ID, LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS, MO_PURGE_INSTRUMENT_DATA_CHECKS) {
            @Override
            public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                String templateCode = treatmentMo.get(TEMPLATE_CODE);
                // A null or empty code skips the query and goes straight to the inherited
                // resolution.
                if(StringUtils.isNotEmpty(templateCode)) {
                    // Selects only the template ID where CODE equals the given code, and keeps the
                    // first row, or null when none matches.
                    ManagedObject processMo = db.getQueryBuilder(InstrumentCheckTemplateType.INSTANCE, equal(InstrumentCheckTemplateType.CODE, templateCode))
                            .select(InstrumentCheckTemplateType.ID)
                            .getQuery()
                            .executeAsMoList()
                            .getFirstOrNull();
                    // An unknown code falls through to the inherited resolution, just as a missing
                    // code does.
                    if (processMo != null) {
                        return processMo.get(InstrumentCheckTemplateType.ID);
                    }
                }
                return super.getEntityId(treatmentMo, db);
            }
        });

        // Id-based signature, also used for the children created by the pre-processor below.
        registerNewSignature(450, INSTANCE)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(TEMPLATE_ID, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_MO);

        // Code-based signature; it has no TEMPLATE_ID parameter, so any id comes from the lookup
        // in getEntityId.
        registerNewSignature(469, INSTANCE)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(TEMPLATE_CODE, TreatmentParameterInstances.DATA_CONTROL_TEMPLATE_CODE_MO);

        // Without a code and with no template or "all templates", one treatment is queued per existing template
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SequencePreProcessorFactory() {
            public SequencePreProcessor create(ManagedObject treatmentMo,
                                               ServicesRepository servicesRepository,
                                               Db db,
                                               TaskFunctorRepository provider,
                                               TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                                               MessageCollector messageCollector) {

                return new SequencePreProcessor() {
                    public Sequence resolve(ManagedObject treatmentParentMo,
                                            Long taskExecId,
                                            int userId) throws MessageException {

                        Integer templateId = treatmentParentMo.get(TEMPLATE_ID);
                        String templateCode = treatmentParentMo.get(TEMPLATE_CODE);

                        // A run that names a code is not expanded, and this returns null instead
                        // of a sequence.
                        if (StringUtils.isNotEmpty(templateCode)) {
                            return null;
                        }
                        // Example: with no code, a null id or ALL_TEMPLATES goes on to expansion,
                        // while any other specific id returns null. That check also stops a child
                        // from expanding again, as long as its id is not ALL_TEMPLATES.
                        if (templateId != null && templateId.intValue() != InstrumentCheckTemplateType.ALL_TEMPLATES.intValue()) {
                            return null;
                        }

                        // No constraint is applied, so every template row is read, with only its
                        // ID selected.
                        MoList moList = db.getQueryBuilder(InstrumentCheckTemplateType.INSTANCE)
                                .select(InstrumentCheckTemplateType.ID)
                               .getQuery()
                               .executeAsMoList();

                        // The sequence is attached to the parent treatment and its task execution
                        // id.
                        SequencialTreatments sequencialTreatments = SequenceBuilder
                            .init("Sequence", treatmentParentMo, taskExecId);

                        // One child is added per template row, each copying the parent's dates; if
                        // there are no templates, the sequence has no treatments.
                        for (ManagedObject processMo : moList) {
                            sequencialTreatments.addTreatment(PurgeInstrumentDataChecksTreatmentType.createTreatmentMo(processMo.get(InstrumentCheckTemplateType.ID),
                                                          treatmentParentMo.<Date>get(START_DATE),
                                                          treatmentParentMo.<Date>get(END_DATE)));
                        }

                        return sequencialTreatments.get();
                    }
                };
            }
        });
    }


    /**
     * The beginDate argument is stored in START_DATE, since this type names its first date field
     * that way.
     */
    public static ManagedObject createTreatmentMo(Integer templateId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 450)
                            .set(TEMPLATE_ID, templateId)
                            .set(START_DATE, beginDate)
                            .set(END_DATE, endDate)
                            .getMo();
    }

    /**
     * Uses signature 469, so the template id is left unset and resolved from the code when the
     * treatment runs.
     */
    public static ManagedObject createTreatmentMoWithCode(String templateCode, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 469)
                .set(TEMPLATE_CODE, templateCode)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
