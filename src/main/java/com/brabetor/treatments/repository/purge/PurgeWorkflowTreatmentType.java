/*
 * Defines the workflow purge treatment type, whose target process is given either by PROCESS_ID
 * (signature 157) or by PROCESS_CODE (signature 273), together with a date range and two purge
 * flags. The static block registers a functor whose entity id prefers a lookup by code, then both
 * signatures, then a sequence pre-processor. When neither a code nor a specific process is given,
 * the pre-processor expands the request into one child treatment per workflow process, each built
 * by createTreatmentMo with the parent's dates and flags.
 */
package com.brabetor.treatments.repository.purge;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.workflow.WFProcessType;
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

@Processes
public class PurgeWorkflowTreatmentType {
    /**
     * Must stay above INSTANCE and the fields, since Java runs static initialisers in textual
     * order and they all read builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeWorkflowTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").asLink(WFProcessType.INSTANCE);
    /**
     * Sized to the maximum length of WFProcessType.CODE so any stored process code fits this
     * parameter.
     */
    public static final StringField PROCESS_CODE = FieldFactory.init(builder, "processCode", "PROCESS_CODE").asString(WFProcessType.CODE.getMaxLength());
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    public static final BooleanField PURGE_WORKFLOW_EXEC = FieldFactory.init(builder, "purgeWorkflowExec", "PURGE_WORKFLOW_EXEC").asBoolean();
    public static final BooleanField PURGE_WORKFLOW_KPI = FieldFactory.init(builder, "purgeWorkflowKPI", "PURGE_WORKFLOW_KPI").asBoolean();

    static {
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PROCESS_ID, TechUnitRightType.PURGE_WORKFLOW, TreatmentDefinitionInstances.MO_PURGE_WORKFLOW) {
            @Override
            public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                // A non-empty code wins over PROCESS_ID; if the code is empty or matches no
                // process, the inherited lookup configured with PROCESS_ID is used instead.
                String processCode = treatmentMo.get(PROCESS_CODE);
                if(StringUtils.isNotEmpty(processCode)) {
                    ManagedObject processMo = db
                            .getQueryBuilder(WFProcessType.INSTANCE, Constraints.equal(WFProcessType.CODE, processCode))
                            .select(WFProcessType.ID).getQuery()
                            .executeAsMoList().getFirstOrNull();
                    if (processMo != null)
                        return processMo.get(WFProcessType.ID);
                }
                return super.getEntityId(treatmentMo, db);
            }
        });
        // Signature for callers that identify the process by id; the entity id then comes from
        // PROCESS_ID.
        TreatmentsUtils.registerNewSignature(157, INSTANCE)
                .registerParam(PROCESS_ID, TreatmentParameterInstances.PROCESS_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(PURGE_WORKFLOW_EXEC, TreatmentParameterInstances.WF_PURGE_EXEC_MO)
                .registerParam(PURGE_WORKFLOW_KPI, TreatmentParameterInstances.WF_PURGE_KPI_MO);
        // Signature for callers that identify the process by code; it has no PROCESS_ID parameter,
        // so getEntityId resolves the process through the code query.
        TreatmentsUtils.registerNewSignature(273, INSTANCE)
                .registerParam(PROCESS_CODE, TreatmentParameterInstances.PROCESS_CODE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(PURGE_WORKFLOW_EXEC, TreatmentParameterInstances.WF_PURGE_EXEC_MO)
                .registerParam(PURGE_WORKFLOW_KPI, TreatmentParameterInstances.WF_PURGE_KPI_MO);
        // Without a specific process, splits the purge into one treatment per workflow process
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SequencePreProcessorFactory() {
            @Override
            public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector msgCollector) {
                return new SequencePreProcessor() {
                    @Override
                    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int workerId) throws MessageException {
                        Integer processId = treatmentParentMo.get(PROCESS_ID);
                        String processCode = treatmentParentMo.get(PROCESS_CODE);
                        // A named process is never split, even if PROCESS_ID also holds the
                        // all-processes value.
                        if (StringUtils.isNotEmpty(processCode)) {
                            return null;
                        }

                        // Comparing intValue() avoids reference comparison of boxed Integers. For
                        // example, processId 5 returns null here, while null or
                        // ALL_WORKFLOW_PROCESS falls through to the split.
                        if (!(processId == null || processId.intValue() == WFProcessType.ALL_WORKFLOW_PROCESS.intValue())) {
                            return null;
                        }

                        // No constraint is applied, so every process present at resolve time gets
                        // a child; with no processes the sequence is returned empty.
                        MoList moList = db
                                .getQueryBuilder(WFProcessType.INSTANCE)
                                .select(WFProcessType.ID)
                                .getQuery().executeAsMoList();

                        // The sequence is tied to the parent treatment and its task execution id.
                        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);

                        // Three processes yield three children in query order. Each child carries
                        // a concrete process id, so when it is resolved in turn it returns null at
                        // the check above, unless its id equals ALL_WORKFLOW_PROCESS.
                        for (ManagedObject processMo : moList) {
                            sequencialTreatments.addTreatment(createTreatmentMo(
                                    processMo.get(WFProcessType.ID),
                                    treatmentParentMo.get(BEGIN_DATE),
                                    treatmentParentMo.get(END_DATE),
                                    treatmentParentMo.get(PURGE_WORKFLOW_EXEC),
                                    treatmentParentMo.get(PURGE_WORKFLOW_KPI)
                            ));
                        }

                        return sequencialTreatments.get();
                    }
                };
            }
        });
    }

    /**
     * Builds a signature 157 request; the boxed flags allow a parent's unset flag to be copied
     * through as null.
     */
    public static ManagedObject createTreatmentMo(int processId,
                                                  Date beginDate,
                                                  Date endDate,
                                                  Boolean purgeExec,
                                                  Boolean purgeKPI) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 157)
                .set(PROCESS_ID, processId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(PURGE_WORKFLOW_EXEC, purgeExec)
                .set(PURGE_WORKFLOW_KPI, purgeKPI)
                .getMo();
    }

    /**
     * Builds a signature 273 request with PROCESS_ID left unset; a non-empty code makes resolve
     * return null, so the request is not split.
     */
    public static ManagedObject createTreatmentMoWithCode(String processCode,
                                                          Date beginDate,
                                                          Date endDate,
                                                          boolean purgeExec,
                                                          boolean purgeKpi) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 273)
                .set(PROCESS_CODE, processCode)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(PURGE_WORKFLOW_EXEC, purgeExec)
                .set(PURGE_WORKFLOW_KPI, purgeKpi)
                .getMo();
    }
}
