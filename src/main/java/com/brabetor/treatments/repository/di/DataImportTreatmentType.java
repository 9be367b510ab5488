/*
 * Defines the data-import treatment type and wires it into the treatment framework. Its fields are
 * created through one shared builder, then a static block registers a category, a functor, two
 * parameter signatures (7 and 8) and a preprocessor factory. Callers build treatment objects
 * through the three static factories, and each factory stamps the signature id. When a treatment
 * is expanded, the nested factory reads that id back and hands the work to TreatmentsService.
 * Static initializers run top to bottom, so the builder is ready before any field and every field
 * exists before the static block registers it.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.PreprocessorContext;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

@Processes
public class DataImportTreatmentType {
  /**
   * Must stay above every field, because each FieldFactory.init call below uses it; declared
   * lower, it would still be null when those initializers run and they would fail.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("dataImportOnSessionTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").asLink(DISessionType.INSTANCE);
  public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").asLink(DIFormatType.INSTANCE);
  public static final IntegerField STEP_ID = FieldFactory.init(builder, "stepId", "STEP_ID").asInteger();
  /**
   * Only signature 8 maps this field to a parameter, and only createTreatmentMoWithSpecificXml
   * fills it.
   */
  public static final StringField XML = FieldFactory.init(builder, "xml", "XML").asXml();
  /**
   * Only createTreatmentMoForWorkflow sets this to true; the other two factories leave the default
   * false.
   */
  public static final BooleanField FOR_WORKFLOW = FieldFactory.init(builder, "forWorkflow", "FOR_WORKFLOW").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

  /**
   * Both signatures map this field to ALLOW_PARALLEL_RUNS_MO, the same parameter that
   * AllowParallelRuns looks up for each execution when deciding which running processes to ignore.
   */
  public static final BooleanField ALLOWS_PARALLEL_RUNS = FieldFactory.init(builder, "allowsParallelRuns", "ALLOWS_PARALLEL_RUNS").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
  /**
   * This field is not passed to either signature, and the workflow factory never sets it, so
   * workflow treatments always carry false.
   */
  public static final BooleanField LAUNCH_RECOMPUTE_VALUATION = FieldFactory.init(builder, "launchRecomputeValuation", "LAUNCH_RECOMPUTE_VALUATION").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
  /**
   * Cannot be null, so every factory method must be given an execution mode.
   */
  public static final BlobField<DIExecutionMode> EXECUTION_MODE = FieldFactory.init(builder, "executionMode", "EXECUTION_MODE").setNullAllowed(false).asBlob(DIExecutionMode.class);
  /**
   * None of the factories here set this, so each treatment they build keeps false.
   */
  public static final BooleanField IS_SUB_TREATMENT = FieldFactory.init(builder, "isSubTreatment", "IS_SUB_TREATMENT").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

  /**
   * No default is set here, unlike the other boolean flags, and the factories always set it
   * explicitly.
   */
  public static final BooleanField IS_INSTRUMENT_DATA_IMPORT = FieldFactory.init(builder, "isInstrumentDataImport", "IS_INSTRUMENT_DATA_IMPORT").asBoolean();

  static {
    // Runs only after all the static fields above are initialized, so every field handed to the
    // registrations below is non-null.
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_DATA_IMPORT, 2);

    TreatmentsUtils.registerFunctor(INSTANCE, new DataImportTreatmentFunctor());
    // Signature 7 describes an import by session, format and step; createTreatmentMo and
    // createTreatmentMoForWorkflow both write this id.
    TreatmentsUtils.registerNewSignature(7, INSTANCE)
                   .registerParam(SESSION_ID, TreatmentParameterInstances.DI_SESSION_MO)
                   .registerParam(FORMAT_ID, TreatmentParameterInstances.DI_FORMAT_MO)
                   .registerParam(STEP_ID, TreatmentParameterInstances.STEP_ID_MO)
                   .registerParam(ALLOWS_PARALLEL_RUNS, TreatmentParameterInstances.ALLOW_PARALLEL_RUNS_MO)
                   .registerParam(IS_INSTRUMENT_DATA_IMPORT, TreatmentParameterInstances.IS_INSTRUMENT_DATA_IMPORT)
                   .registerParam(FOR_WORKFLOW, TreatmentParameterInstances.FOR_WORKFLOW_MO);

    // Signature 8 carries the format content as XML instead of a session and step;
    // createTreatmentMoWithSpecificXml writes this id.
    TreatmentsUtils.registerNewSignature(8, INSTANCE)
                   .registerParam(FORMAT_ID, TreatmentParameterInstances.DI_FORMAT_MO)
                   .registerParam(ALLOWS_PARALLEL_RUNS, TreatmentParameterInstances.ALLOW_PARALLEL_RUNS_MO)
                   .registerParam(IS_INSTRUMENT_DATA_IMPORT, TreatmentParameterInstances.IS_INSTRUMENT_DATA_IMPORT)
                   .registerParam(XML, TreatmentParameterInstances.DI_FORMAT_CONTENT_MO);

    // Imports are expanded before running by a preprocessor chosen from the treatment's signature.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
  }

  private static class PreProcessorFactory implements SequencePreProcessorFactory {
    /**
     * Called with the treatment to expand; the signature stored on it by a factory selects the
     * expansion path.
     */
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
      // The signature id decides how TreatmentsService builds the preprocessor, so signatures 7
      // and 8 can expand differently.
      int signature = treatmentMo.get(DataImportTreatmentType.INSTANCE.getSignatureIdField());
      // The service is looked up from the repository on each call instead of being held by the
      // factory, and all other arguments pass through unchanged.
      return servicesRepository.get(TreatmentsService.class).create(treatmentMo, signature, db, provider, taskFunctorFactoryRepository, messageCollector);
    }
  }

  /**
   * Workflow variant: FOR_WORKFLOW is forced to true and no session or step is set.
   */
  public static ManagedObject createTreatmentMoForWorkflow(Integer formatId, PreprocessorContext preprocessorContext, DIExecutionMode executionMode, boolean allowsParallelRuns, boolean isInstrumentDataImport) {
    // Uses signature 7 even though SESSION_ID and STEP_ID stay unset, so those mapped parameters
    // are empty for workflow imports. LAUNCH_RECOMPUTE_VALUATION also keeps its default.
    return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 7)
                               .set(FORMAT_ID, formatId)
                               .set(INSTANCE.getPreprocessorContextBlobField(), preprocessorContext)
                               .set(EXECUTION_MODE, executionMode)
                               .set(FOR_WORKFLOW, true)
                               .set(IS_INSTRUMENT_DATA_IMPORT, isInstrumentDataImport)
                               .set(ALLOWS_PARALLEL_RUNS, allowsParallelRuns)
                               .getMo();
  }

  /**
   * FOR_WORKFLOW is not set here, so it keeps its default of false.
   */
  public static ManagedObject createTreatmentMo(Integer sessionId, Integer formatId, Integer stepId, PreprocessorContext preprocessorContext,
                                                DIExecutionMode executionMode, boolean allowsParallelRuns, boolean isInstrumentDataImport, boolean launchRecomputeValuation) {
    // Fills every field that signature 7 maps. For example, a call with sessionId 12, formatId 3,
    // stepId 1 and allowsParallelRuns true gives signature 7 with those three links,
    // ALLOWS_PARALLEL_RUNS true and FOR_WORKFLOW false.
    return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 7)
                               .set(SESSION_ID, sessionId)
                               .set(FORMAT_ID, formatId)
                               .set(STEP_ID, stepId)
                               .set(INSTANCE.getPreprocessorContextBlobField(), preprocessorContext)
                               .set(EXECUTION_MODE, executionMode)
                               .set(IS_INSTRUMENT_DATA_IMPORT, isInstrumentDataImport)
                               .set(ALLOWS_PARALLEL_RUNS, allowsParallelRuns)
                               .set(LAUNCH_RECOMPUTE_VALUATION, launchRecomputeValuation)
                               .getMo();
  }

  /**
   * Uses signature 8, so the XML passed here is what the import runs on rather than a session.
   */
  public static ManagedObject createTreatmentMoWithSpecificXml(Integer formatId, String xml, PreprocessorContext preprocessorContext, DIExecutionMode executionMode, boolean allowsParallelRuns,
                                                               boolean isInstrumentDataImport, boolean launchRecomputeValuation) {
    // SESSION_ID and STEP_ID are left unset here because signature 8 does not map them; the format
    // link and the XML are what identify the import.
    return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 8)
                               .set(FORMAT_ID, formatId)
                               .set(XML, xml)
                               .set(INSTANCE.getPreprocessorContextBlobField(), preprocessorContext)
                               .set(EXECUTION_MODE, executionMode)
                               .set(IS_INSTRUMENT_DATA_IMPORT, isInstrumentDataImport)
                               .set(ALLOWS_PARALLEL_RUNS, allowsParallelRuns)
                               .set(LAUNCH_RECOMPUTE_VALUATION, launchRecomputeValuation)
                               .getMo();
  }
}
