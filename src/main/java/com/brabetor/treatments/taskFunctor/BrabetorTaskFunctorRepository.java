/*
 * Keeps a static registry that maps each treatment type to exactly one task functor, and answers
 * lookups against it. The registry is filled once, in the static initializer, when the class
 * loads. The private register method rejects a second functor for a treatment type that is already
 * taken. getTaskFunctor is a direct map lookup. getTreatmentTypeCompliant and getTreatmentTypes
 * both scan every registered functor, keep those whose workflow types include the given process
 * template type (checked by isCompliantWithWorkflow), and then resolve the treatment definition
 * through TreatmentsUtils.getFunctor. PROVIDER exposes getTreatmentTypeCompliant as a
 * TaskFunctorRepository, so callers can resolve functors without naming this class.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.additional.AdditionalProcessTaskFunctor;
import com.brabetor.treatments.taskFunctor.assetallocation.AssetAllocationTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.EquityAttribTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.FixedIncomeAttribTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.GuiseIndicatorsTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactAnalysisDependencyEntityResolverTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactAnalysisDependencyPurgerTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactRecomputeAUMTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactRecomputeCompositeTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactRecomputePortfolioReturnsTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactRecomputeTotalReturnTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.ImpactRecomputeValuationsTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.IrrTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.KIIDPortfolioTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.RiskAmpereTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.RiskExAnteMultiFactorTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.RiskExAnteTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.RiskExPostTaskFunctor;
import com.brabetor.treatments.taskFunctor.attrib.TotalReturnTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.CheckWorkflowTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.attrib.FIADataControlTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.benchmark.BenchmarkConsistencyTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.benchmark.CheckBenchmarkValorizationTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.classification.CheckClassificationIndexTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.classification.CheckClassificationPtfTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.classification.ClassificationChangesTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.currency.MissingFxRatesTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.exantemultifactor.AnalyticsCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.exantemultifactor.ExchangeRatesCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.exantemultifactor.PricesCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.exantemultifactor.YieldCurvesCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsBenchmarkPortfoliosDispersionTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsCompositeBenchmarkDispersionTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsCompositePortfoliosDispersionTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsCompositeWithoutBenchmarkTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsCompositesWithoutPortfolioTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsCompositionsChangesTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsMinMaxAccountSizeTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsMissingCompositeBenchmarkValuationsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsMissingFxRatesTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsMissingRiskFreeRatesTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPortfoliosAssociationsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPortfoliosNotAssignedToFirmTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPortfoliosWithSignificantCashFlowTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPtfReturnsBmkCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPtfReturnsCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsPtfReturnsMarketValuesCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsSpreadOfReturnDispersionTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.gips.GipsUnassignedPortfoliosInFirmTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.index.CheckFilteredIndexCoefTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.index.IndexConstituentsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.index.IndexReturnReconciliationTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.index.IndexSignificantReturnsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.index.MissingIndexLevelsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.FIAPortfolioElementaryReturnReconciliationCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.FIAPortfolioSignificantReturnTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.MissingHoldingsTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.MissingPortfolioNAVTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.NetValueControlTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.PortfolioElementaryReturnReconciliationCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.PortfolioSignificantReturnTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.PtfValoAdjustTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.SignificantSubscriptionRedemptionTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.SmsBondControlTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.SmsShareControlTaskFunctor;
import com.brabetor.treatments.taskFunctor.checks.portfolio.TransactionConsistencyTaskFunctor;
import com.brabetor.treatments.taskFunctor.dataextract.DataExtractTaskFunctor;
import com.brabetor.treatments.taskFunctor.dataimport.ChangeClosedPeriodTaskFunctor;
import com.brabetor.treatments.taskFunctor.dataimport.DataImportTaskFunctor;
import com.brabetor.treatments.taskFunctor.dataimport.RimesValidationTaskFunctor;
import com.brabetor.treatments.taskFunctor.datamgt.CalendarGenerationTaskFunctor;
import com.brabetor.treatments.taskFunctor.gips.GipsComputeAUMTaskFunctor;
import com.brabetor.treatments.taskFunctor.gips.GipsComputeInputsTaskFunctor;
import com.brabetor.treatments.taskFunctor.gips.GipsComputeResultsTaskFunctor;
import com.brabetor.treatments.taskFunctor.instrument.InstrumentCheckTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.BackfillTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.DerivativeAdjustmentTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationCashCreateTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationCashMissingHoldingTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationCashSmsTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationIndexCoefTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationInfoCentreTaskFunctor;
import com.brabetor.treatments.taskFunctor.integration.IntegrationOSTTaskFunctor;
import com.brabetor.treatments.taskFunctor.internalperf.PortfolioInternalReturnsTaskFunctor;
import com.brabetor.treatments.taskFunctor.linkedfund.LinkedFundValuationTaskFunctor;
import com.brabetor.treatments.taskFunctor.mixedsources.MixedSourcesAnalyticsGenerationTaskFunctor;
import com.brabetor.treatments.taskFunctor.plm.UpdateFactsetPortfolioFlagTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.BenchmarkValorizationOnBmkTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.BenchmarkValorizationTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.DoubleCountingTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.HoldingsSimulationTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.InstrVolatilityEffectTaskFunctor;
import com.brabetor.treatments.taskFunctor.precalculation.PriceRevaluationPreparationTaskFunctor;
import com.brabetor.treatments.taskFunctor.reporting.AssetBreakdownTaskFunctor;
import com.brabetor.treatments.taskFunctor.reporting.CheckManagementCommentTaskFunctor;
import com.brabetor.treatments.taskFunctor.reporting.ReportDeliveryTaskFunctor;
import com.brabetor.treatments.taskFunctor.reporting.ReportFromTemplateTaskFunctor;
import com.brabetor.treatments.taskFunctor.reporting.ReportGenerationTaskFunctor;
import com.brabetor.treatments.taskFunctor.validation.ManualValidationTaskFunctor;
import com.brabetor.treatments.taskFunctor.validation.TriggerWorkflowTaskFunctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the repository for Brabetor task functors
 */
public class BrabetorTaskFunctorRepository {

    /** registered task functors by treatment type */
    private static final Map<ObjectType, TaskFunctor> taskFunctorsByTreatmentType = new HashMap<>();

    /** Provider resolving the task functor for a treatment definition and a workflow type */
    public static final TaskFunctorRepository PROVIDER = BrabetorTaskFunctorRepository::getTreatmentTypeCompliant;

    static {
        // Static members initialize in textual order, so the map declared above already exists
        // when these calls run; moving the map declaration below this block would leave it null
        // here. An IllegalArgumentException thrown by register propagates out of the initializer,
        // so the class fails to load (ExceptionInInitializerError on first use,
        // NoClassDefFoundError after that).
        register(DerivativeAdjustmentTaskFunctor.INSTANCE);
        register(SmsBondControlTaskFunctor.INSTANCE);
        // BenchTasks
        register(BenchmarkValorizationTaskFunctor.INSTANCE);
        // Every functor registered in this block must report a treatment type that no other
        // registered functor reports. Adding a new functor whose getTreatmentType repeats an
        // existing one makes class loading fail, not just the later lookups.
        register(BenchmarkValorizationOnBmkTaskFunctor.INSTANCE);
        register(EquityAttribTaskFunctor.INSTANCE);
        register(IntegrationIndexCoefTaskFunctor.INSTANCE);
        register(AssetBreakdownTaskFunctor.INSTANCE);

        // check Bench task
        register(CheckBenchmarkValorizationTaskFunctor.INSTANCE);
        register(BenchmarkConsistencyTaskFunctor.INSTANCE);
        register(CheckClassificationPtfTaskFunctor.INSTANCE);
        register(CheckClassificationIndexTaskFunctor.INSTANCE);
        register(CheckFilteredIndexCoefTaskFunctor.INSTANCE);

        // 2 Models Tasks
        register(FixedIncomeAttribTaskFunctor.INSTANCE);
        register(GuiseIndicatorsTaskFunctor.INSTANCE);

        // Integration
        register(IntegrationCashMissingHoldingTaskFunctor.INSTANCE);
        register(IntegrationCashSmsTaskFunctor.INSTANCE);
        register(IntegrationCashCreateTaskFunctor.INSTANCE);
        register(IntegrationOSTTaskFunctor.INSTANCE);
        register(BackfillTaskFunctor.INSTANCE);
        register(PtfValoAdjustTaskFunctor.INSTANCE);

        // Valo
        register(SmsShareControlTaskFunctor.INSTANCE);
        register(NetValueControlTaskFunctor.INSTANCE);
        register(TotalReturnTaskFunctor.INSTANCE);
        register(KIIDPortfolioTaskFunctor.INSTANCE);

        // Reportings
        register(ManualValidationTaskFunctor.INSTANCE);
        register(ReportGenerationTaskFunctor.INSTANCE);
        register(ReportDeliveryTaskFunctor.INSTANCE);
        register(ReportFromTemplateTaskFunctor.INSTANCE);

        // Imports
        register(DataImportTaskFunctor.INSTANCE);
        register(RimesValidationTaskFunctor.INSTANCE);
        register(AdditionalProcessTaskFunctor.INSTANCE);

        // Controls
        register(MissingIndexLevelsTaskFunctor.INSTANCE);
        register(SignificantSubscriptionRedemptionTaskFunctor.INSTANCE);
        register(ClassificationChangesTaskFunctor.INSTANCE);
        register(PortfolioSignificantReturnTaskFunctor.INSTANCE);
        register(FIAPortfolioSignificantReturnTaskFunctor.INSTANCE);
        register(PortfolioElementaryReturnReconciliationCheckTaskFunctor.INSTANCE);
        register(FIAPortfolioElementaryReturnReconciliationCheckTaskFunctor.INSTANCE);
        register(TransactionConsistencyTaskFunctor.INSTANCE);
        register(MissingPortfolioNAVTaskFunctor.INSTANCE);
        register(IndexConstituentsTaskFunctor.INSTANCE);
        register(MissingHoldingsTaskFunctor.INSTANCE);
        register(MissingFxRatesTaskFunctor.INSTANCE);
        register(IndexReturnReconciliationTaskFunctor.INSTANCE);
        register(IndexSignificantReturnsTaskFunctor.INSTANCE);
        register(FIADataControlTaskFunctor.INSTANCE);
        register(IntegrationInfoCentreTaskFunctor.INSTANCE);
        register(TriggerWorkflowTaskFunctor.INSTANCE);
        register(CheckWorkflowTaskFunctor.INSTANCE);
        register(ChangeClosedPeriodTaskFunctor.INSTANCE);

        // Risk & VaR
        register(RiskExAnteTaskFunctor.INSTANCE);
        register(RiskExPostTaskFunctor.INSTANCE);
        register(RiskAmpereTaskFunctor.INSTANCE);
        register(RiskExAnteMultiFactorTaskFunctor.INSTANCE);

        // PreCalculation
        register(HoldingsSimulationTaskFunctor.INSTANCE);
        register(PriceRevaluationPreparationTaskFunctor.INSTANCE);

        // GIPS
        register(GipsPortfoliosAssociationsTaskFunctor.INSTANCE);
        register(GipsUnassignedPortfoliosInFirmTaskFunctor.INSTANCE);
        register(GipsCompositionsChangesTaskFunctor.INSTANCE);
        register(GipsPtfReturnsMarketValuesCheckTaskFunctor.INSTANCE);
        register(GipsPtfReturnsCheckTaskFunctor.INSTANCE);
        register(GipsPtfReturnsBmkCheckTaskFunctor.INSTANCE);
        register(GipsComputeAUMTaskFunctor.INSTANCE);
        register(GipsComputeInputsTaskFunctor.INSTANCE);
        register(GipsComputeResultsTaskFunctor.INSTANCE);
        register(GipsMinMaxAccountSizeTaskFunctor.INSTANCE);
        register(GipsCompositeWithoutBenchmarkTaskFunctor.INSTANCE);
        register(GipsBenchmarkPortfoliosDispersionTaskFunctor.INSTANCE);
        register(GipsCompositePortfoliosDispersionTaskFunctor.INSTANCE);
        register(GipsCompositeBenchmarkDispersionTaskFunctor.INSTANCE);
        register(GipsSpreadOfReturnDispersionTaskFunctor.INSTANCE);

        // This registration sits outside any heading, but it behaves exactly like the others: its
        // treatment type must simply be unique across the whole block.
        register(CheckManagementCommentTaskFunctor.INSTANCE);

        // Multi Source
        register(AnalyticsCheckTaskFunctor.INSTANCE);
        register(PricesCheckTaskFunctor.INSTANCE);
        register(YieldCurvesCheckTaskFunctor.INSTANCE);
        register(ExchangeRatesCheckTaskFunctor.INSTANCE);

        //Impact Analysis
        register(ImpactAnalysisDependencyEntityResolverTaskFunctor.INSTANCE);
        register(ImpactRecomputePortfolioReturnsTaskFunctor.INSTANCE);
        register(ImpactRecomputeCompositeTaskFunctor.INSTANCE);
        register(ImpactRecomputeAUMTaskFunctor.INSTANCE);
        register(ImpactAnalysisDependencyPurgerTaskFunctor.INSTANCE);
        register(ImpactRecomputeTotalReturnTaskFunctor.INSTANCE);
        register(InstrVolatilityEffectTaskFunctor.INSTANCE);
        register(ImpactRecomputeValuationsTaskFunctor.INSTANCE);
        register(LinkedFundValuationTaskFunctor.INSTANCE);
        register(DoubleCountingTaskFunctor.INSTANCE);
        register(DataExtractTaskFunctor.INSTANCE);
        register(IrrTaskFunctor.INSTANCE);
        register(AssetAllocationTaskFunctor.INSTANCE);

        // gips check
        register(GipsMissingCompositeBenchmarkValuationsTaskFunctor.INSTANCE);
        register(GipsMissingFxRatesTaskFunctor.INSTANCE);
        register(GipsMissingRiskFreeRatesTaskFunctor.INSTANCE);
        register(GipsPortfoliosNotAssignedToFirmTaskFunctor.INSTANCE);
        register(GipsPortfoliosWithSignificantCashFlowTaskFunctor.INSTANCE);
        register(GipsCompositesWithoutPortfolioTaskFunctor.INSTANCE);

        // Instrument check
        register(InstrumentCheckTaskFunctor.INSTANCE);

        // The final registrations, like all the others, are added only when the class first
        // initializes. A functor added anywhere in this block becomes visible to all three lookup
        // methods with no other change.
        register(MixedSourcesAnalyticsGenerationTaskFunctor.INSTANCE);
        register(UpdateFactsetPortfolioFlagTaskFunctor.INSTANCE);
        register(PortfolioInternalReturnsTaskFunctor.INSTANCE);
        register(CalendarGenerationTaskFunctor.INSTANCE);
    }

    /**
     * Declares IllegalArgumentException for readers even though it is unchecked. Example: if two
     * functors both return the same ObjectType from getTreatmentType, the first call stores it and
     * the second call throws. The message names the simple class name of the functor being
     * rejected, not the one already stored.
     */
    private static void register(TaskFunctor taskFunctor) throws IllegalArgumentException {
        // Uses get() != null rather than containsKey, so the test only passes for an existing key
        // whose stored value is non-null. Because register always stores a non-null functor, the
        // two tests agree here.
        if (taskFunctorsByTreatmentType.get(taskFunctor.getTreatmentType()) != null) {
            throw new IllegalArgumentException(
                    "TreatmentType :" + taskFunctor.getTreatmentType() + " is already registered to functor "
                            + taskFunctor.getClass().getSimpleName());
        }

        // The put runs only after the duplicate check passes, so the first functor registered for
        // a treatment type wins and is never overwritten.
        taskFunctorsByTreatmentType.put(taskFunctor.getTreatmentType(), taskFunctor);
    }

    /**
     * @param treatmentType the treatment type
     * @return the task functor registered for the treatment type, or null
     */
    public static TaskFunctor getTaskFunctor(ObjectType treatmentType) {
        // A constant-time hash lookup that depends on ObjectType's equals and hashCode. It returns
        // null for any treatment type that no functor registered.
        return taskFunctorsByTreatmentType.get(treatmentType);
    }

    /**
     * @param treatmentDefId the treatment definition ID
     * @param templateTypeId the process template type ID
     * @return the task functor related to both the treatment and workflow type, or null if none is found
     */
    public static TaskFunctor getTreatmentTypeCompliant(Integer treatmentDefId, Integer templateTypeId) {
        // A linear scan over all registered functors, in HashMap iteration order. If more than one
        // functor passed both tests below, which one is returned would depend on that order, not
        // on the order of registration.
        for (TaskFunctor taskFunctor : taskFunctorsByTreatmentType.values()) {
            // Functors that are not tied to the requested process template type are skipped before
            // any treatment definition is resolved for them.
            if (isCompliantWithWorkflow(taskFunctor, templateTypeId)) {
                //taskFunctor is compliant with processTemplate
                TreatmentFunctor f = TreatmentsUtils.getFunctor(taskFunctor.getTreatmentType());

                // A treatment type with no TreatmentFunctor known to TreatmentsUtils cannot be
                // matched against the requested definition, so its functor is skipped.
                if (f != null) {
                    ManagedObject treatmentDef = f.getTreatmentDef();

                    // Compares the stored definition ID with treatmentDefId using equals on the
                    // stored value. By the equals contract, a null treatmentDefId never matches,
                    // so the scan falls through to null.
                    if (treatmentDef.get(TreatmentDefinitionType.ID).equals(treatmentDefId)) {
                        return taskFunctor;
                    }
                }
            }

        }

        // Reached when no functor both belongs to the workflow type and resolves to the requested
        // definition. This includes the case where either argument is null, or where no functor
        // lists that template type at all.
        return null;
    }

    /**
     * Return true if the task functor is compliant with the workflow
     *
     * @param taskFunctor           the task functor
     * @param processTemplateTypeId the process template type ID
     * @return true if one of the functor's workflow types has the given ID
     */
    @SuppressWarnings("boxing")
    private static boolean isCompliantWithWorkflow(final TaskFunctor taskFunctor, Integer processTemplateTypeId) {
        // A functor whose getWorkflowTypes yields no elements is never compliant. Example: for a
        // functor listing workflow types with IDs 3 and 7, a request for 7 returns true on the
        // second element, while a request for 5 exhausts the loop and returns false.
        for (ManagedObject tptType : taskFunctor.getWorkflowTypes()) {
            // The ID is read from each workflow-type object and compared with equals, so a null
            // processTemplateTypeId matches no workflow type and makes the method return false.
            if (tptType.get(TProcessTemplateTypeType.ID).equals(processTemplateTypeId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the list of treatments for the parameters
     *
     * @param processTemplateTypeId Process Template Type on which the treatment is to be executed
     * @param categoryId            TreatmentDefinitionType category on which the treatment is to be executed
     * @return the list of treatments defined for the parameters
     */
    public static List<TreatmentDefinitionInstances.MoTreatmentDefinitionType> getTreatmentTypes(Integer processTemplateTypeId, Integer categoryId) {
        // A new list is built on every call, so callers receive an empty list, never null, when
        // nothing qualifies.
        List<TreatmentDefinitionInstances.MoTreatmentDefinitionType> treatmentDefMosCompliant = new ArrayList<>();

        for (TaskFunctor taskFunctor : taskFunctorsByTreatmentType.values()) {
            // The TreatmentFunctor is resolved first so that the null check in the condition below
            // can short-circuit before its treatment definition is used.
            TreatmentFunctor treatmentFunctor = TreatmentsUtils.getFunctor(taskFunctor.getTreatmentType());

            // The && operands run left to right: a missing functor stops evaluation before
            // getTreatmentDef is called, and the workflow test runs before the category lookup.
            // The category is fetched from TreatmentsUtils.getCategory using the treatment
            // definition's ID, then compared with categoryId through Utils.equals.
            if (treatmentFunctor != null && isCompliantWithWorkflow(taskFunctor, processTemplateTypeId) &&
                    (Utils.equals(TreatmentsUtils.getCategory(treatmentFunctor.getTreatmentDef().getId()), categoryId))) {
                // Resolves the functor a second time for the same treatment type. The definition
                // added to the result comes from this second lookup, and the null check below
                // guards it separately from the one in the condition above.
                TreatmentFunctor f = TreatmentsUtils.getFunctor(taskFunctor.getTreatmentType());

                if (f != null) {
                    // Only the treatment definition object is collected, not the task functor.
                    // Callers that need the functor can map the definition back to one through
                    // getTreatmentTypeCompliant.
                    treatmentDefMosCompliant.add(f.getTreatmentDef());
                }
            }

        }

        // Entries appear in HashMap iteration order, not in registration order, and there is at
        // most one entry per registered functor, because each treatment type holds a single
        // functor.
        return treatmentDefMosCompliant;
    }
}
