/*
 * Builds, once per class load, one object-type repository from a fixed list of type singletons,
 * and marks the types it registers so they can be told apart later. The static block creates a
 * builder and feeds it each type's INSTANCE in the listed order. It then calls postInit, keeps the
 * repository the builder returns, and runs ScreenCodeUtils.initialise. Most types go through
 * register, which adds the type and also stores true under the IS_EXTENDED_TYPO key on the type
 * itself. isExtended later reads that same key back. The shared state is the static repository
 * field plus the per-type data written under that key, and a first call to get or isExtended makes
 * class initialization finish before either is read.
 */
package com.brabetor.metamodel;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.metamodel.assetAllocation.setting.TIndexWeightingOptionType;
import com.brabetor.metamodel.audit.TAuditEntityCategoryTypeType;
import com.brabetor.metamodel.audit.TAuditTypeType;
import com.brabetor.metamodel.di.TOverwriteModeType;
import com.brabetor.metamodel.functions.assetbreakdown.TSegmentationLevelType;
import com.brabetor.metamodel.functions.perf.IndexInternalPerfType;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TCompositeReturnManagementType;
import com.brabetor.metamodel.gips.TGipsCheckStatusTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.gips.TGipsIssueTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.gips.TSettingsReturnTypeType;
import com.brabetor.metamodel.gips.TStrategyAssocGroupType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.impact.TImpactStatusType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.impact.TTriggerType;
import com.brabetor.metamodel.index.TIndexFlagCompoType;
import com.brabetor.metamodel.index.TIndexLevelCopyFieldType;
import com.brabetor.metamodel.index.TIndexLevelMethodologyType;
import com.brabetor.metamodel.instrument.AttrInstrModificationType;
import com.brabetor.metamodel.misc.ScreenCodeUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.AggregatIndicatorType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.ClassifiedAggregatIndicatorType;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.results.audit.AttxKeyRatesAuditType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditResultsType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectLgType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;
import com.brabetor.metamodel.risk.TModifCounterPartyLgType;
import com.brabetor.metamodel.risk.TModifCounterPartyType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.tech.TechConnectionTypeType;
import com.brabetor.metamodel.tech.TechModuleOptionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizationDaysCountType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizedReturnMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationSortModeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationWeightingModeType;
import com.brabetor.metamodel.typology.internaltypology.TAttrLinkMethodType;
import com.brabetor.metamodel.typology.internaltypology.TBenchmarkTypeType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TCECalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCompositeCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TCompositeReferenceTypeType;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;
import com.brabetor.metamodel.typology.internaltypology.TContributionBreakdownType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCurrencyValuationType;
import com.brabetor.metamodel.typology.internaltypology.TCurveComputationModeType;
import com.brabetor.metamodel.typology.internaltypology.TDataControlStatusType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDayCountConventionType;
import com.brabetor.metamodel.typology.internaltypology.TDayType;
import com.brabetor.metamodel.typology.internaltypology.TDerivativeAnalysisModeType;
import com.brabetor.metamodel.typology.internaltypology.TDeviationMethodologyTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDiscountInterestType;
import com.brabetor.metamodel.typology.internaltypology.TDiscretionaryType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.metamodel.typology.internaltypology.TEntityAccessType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonExcessReturnType;
import com.brabetor.metamodel.typology.internaltypology.TFIABrinsonWeightType;
import com.brabetor.metamodel.typology.internaltypology.TFUACalculationsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAExcessReturnsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TFUAWeightingMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedDamOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedKrdReshapingEffectType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOffBmkBetsShiftType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedShiftCalculationType;
import com.brabetor.metamodel.typology.internaltypology.TFeePayingType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFeesManagementType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TFeesSignType;
import com.brabetor.metamodel.typology.internaltypology.TFiaBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockDriveSectorType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockLocalReturnType;
import com.brabetor.metamodel.typology.internaltypology.THedgeCapitalType;
import com.brabetor.metamodel.typology.internaltypology.THedgeWeightCalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.THypotheticalLoadOptionType;
import com.brabetor.metamodel.typology.internaltypology.TIndexFilteredMethodType;
import com.brabetor.metamodel.typology.internaltypology.TIndexRateMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TIndicatorFlagType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;
import com.brabetor.metamodel.typology.internaltypology.TIsAggregatedType;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamDefaultEffectType;
import com.brabetor.metamodel.typology.internaltypology.TKrdDamEffectCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMailDeliveryModeType;
import com.brabetor.metamodel.typology.internaltypology.TMainAlternateCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixManagmentModeType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixStorageModeType;
import com.brabetor.metamodel.typology.internaltypology.TMaturityType;
import com.brabetor.metamodel.typology.internaltypology.TMessageLevelType;
import com.brabetor.metamodel.typology.internaltypology.TMissingQuoteMethodType;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.internaltypology.TMultiFactorMBSPaydownModeType;
import com.brabetor.metamodel.typology.internaltypology.TOASLOASModelType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.internaltypology.TOptionOfficialNumbersType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioApprovalStatusType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioClassificationLevelType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRestructuringType;
import com.brabetor.metamodel.typology.internaltypology.TReturnOfCapitalTypeType;
import com.brabetor.metamodel.typology.internaltypology.TReturnsTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TStastisticsLevelType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TTaskRetryLevelType;
import com.brabetor.metamodel.typology.internaltypology.TTaxCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnFeesOptionType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnIrrSinceInceptionModeType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.metamodel.typology.internaltypology.TYieldCurveSourceTypeType;
import com.brabetor.metamodel.webportal.TBondConfUpdateType;
import com.brabetor.metamodel.webportal.TBondServiceType;
import com.brabetor.metamodel.workflow.TProcessEntityAssociationTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.metamodel.workflow.kpi.WFKpiResultType;
import com.brabetor.metamodel.workflow.utils.CategoryTreatmentDefLinkType;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;
import com.brabetor.treatments.repository.attrib.TElementaryResultsSaveType;

/**
 * Has only static members and no declared constructor, so Java supplies a public no-argument one,
 * but an instance carries no state. All use goes through get, isExtended and the public key.
 * Touching any of these runs the static block below first, and for that class loader it runs only
 * once.
 */
public class ExtendedBrabetorTypeRepository {
    /**
     * Assigned exactly once, on the last builder step of the static block. Because it is static
     * final, the compiler rejects a second assignment and any path through the block that leaves
     * it unassigned. Nothing in this class replaces it afterwards, so get hands out the same
     * reference for the life of the class.
     */
    private static final ObjectTypesRepository repository;
    /**
     * Declared above the static block, and the order matters. Java runs static field initializers
     * and static blocks in textual order, so this key already holds the result of createKey before
     * the first register call uses it. If this declaration moved below the block, every register
     * call would run while the field was still null. It is typed Boolean, and register only ever
     * writes true under it.
     */
    public static final KeyInfo<Boolean> IS_EXTENDED_TYPO
        = TypeKeyInfoGenerator.createKey();

    static {
        // Every type must be added to this one builder before postInit and getRepository run at
        // the end of the block. A new type belongs in the list above the postInit call. Anything
        // placed after the repository field is read is not part of the sequence that builds it.
        ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init();
        // Each register call does two things in order: it adds the singleton to the builder, then
        // sets IS_EXTENDED_TYPO to true on it. So a type listed here through register is both in
        // the repository returned by get and reported true by isExtended. This call and the ones
        // after it run in the listed order.
        register(repositoryBuilder, TechModuleOptionType.INSTANCE);
        register(repositoryBuilder, TechUnitRightType.INSTANCE);
        register(repositoryBuilder, TOverwriteModeType.INSTANCE);
        // The three audit types from the results.audit package each get their own builder entry
        // and their own flag. A type's package plays no part in whether it is flagged; only going
        // through register does.
        register(repositoryBuilder, AttxKeyRatesAuditType.INSTANCE);
        register(repositoryBuilder, AttxSpreadAuditResultsType.INSTANCE);
        register(repositoryBuilder, AttxSpreadAuditType.INSTANCE);
        register(repositoryBuilder, DisplayedYieldCurvePointType.INSTANCE);
        register(repositoryBuilder, PortfolioClassificationType.INSTANCE);
        register(repositoryBuilder, IndexInternalPerfType.INSTANCE);
        // The plain and Lg variants are two separate singletons and are registered separately.
        // Adding one does not add the other, and each carries its own IS_EXTENDED_TYPO value.
        register(repositoryBuilder, TTransactionWeightingRuleType.INSTANCE);
        register(repositoryBuilder, TTransactionWeightingRuleLgType.INSTANCE);
        register(repositoryBuilder, TBrinsonArithmeticVersusGeometricType.INSTANCE);
        register(repositoryBuilder, TFactorBasedOptionType.INSTANCE);
        register(repositoryBuilder, TAttrLinkMethodType.INSTANCE);
        register(repositoryBuilder, TCurrencyValuationType.INSTANCE);
        register(repositoryBuilder, TTotalReturnFeesOptionType.INSTANCE);
        register(repositoryBuilder, TTotalReturnNetOrGrossShareValueType.INSTANCE);
        register(repositoryBuilder, TTotalReturnIrrSinceInceptionModeType.INSTANCE);
        register(repositoryBuilder, TVarConfidenceLevelType.INSTANCE);
        register(repositoryBuilder, TMissingQuoteMethodType.INSTANCE);
        register(repositoryBuilder, TPopulationSerieType.INSTANCE);
        register(repositoryBuilder, TStatisticsExcessReturnGeometricType.INSTANCE);
        register(repositoryBuilder, TLogarithmicReturnSerieType.INSTANCE);
        register(repositoryBuilder, TBrinsonMethodType.INSTANCE);
        register(repositoryBuilder, TInvestmentStyleType.INSTANCE);
        register(repositoryBuilder, TFactorBasedShiftCalculationType.INSTANCE);
        register(repositoryBuilder, TFactorBasedOffBmkBetsShiftType.INSTANCE);
        register(repositoryBuilder, TFactorBasedKrdReshapingEffectType.INSTANCE);
        register(repositoryBuilder, TFactorBasedDamOptionType.INSTANCE);
        register(repositoryBuilder, TContributionBreakdownType.INSTANCE);
        register(repositoryBuilder, TDerivativeAnalysisModeType.INSTANCE);
        register(repositoryBuilder, TFiaBrinsonMethodType.INSTANCE);
        register(repositoryBuilder, TFIABrinsonExcessReturnType.INSTANCE);
        register(repositoryBuilder, TFIABrinsonWeightType.INSTANCE);
        // CalcOptionType comes from the portfolio package, not the typology packages. register
        // treats it exactly like the typology types around it.
        register(repositoryBuilder, CalcOptionType.INSTANCE);
        register(repositoryBuilder, AttrInstrModificationType.INSTANCE);
        register(repositoryBuilder, WFGenericEntityType.INSTANCE);
        register(repositoryBuilder, TTaskCategoryType.INSTANCE);
        register(repositoryBuilder, CategoryTreatmentDefLinkType.INSTANCE);
        register(repositoryBuilder, TMaturityType.INSTANCE);
        // ScreenCodesType is added here, well before ScreenCodeUtils.initialise runs at the end of
        // the block. So by the time initialise runs, this type has been added and flagged,
        // postInit has run, and the repository field is set.
        register(repositoryBuilder, ScreenCodesType.INSTANCE);
        // The counterparty type and its Lg variant from the risk package are registered as a pair.
        // Each is flagged on its own, so isExtended answers for each separately.
        register(repositoryBuilder, TModifCounterPartyType.INSTANCE);
        register(repositoryBuilder, TModifCounterPartyLgType.INSTANCE);
        register(repositoryBuilder, AggregatedHoldingType.INSTANCE);
        register(repositoryBuilder, AggregatIndicatorType.INSTANCE);
        register(repositoryBuilder, ClassifiedAggregatIndicatorType.INSTANCE);
        register(repositoryBuilder, TAliveType.INSTANCE);
        register(repositoryBuilder, TCurveComputationModeType.INSTANCE);
        register(repositoryBuilder, TYieldCurveSourceTypeType.INSTANCE);
        register(repositoryBuilder, TDateSearchAlgorithmType.INSTANCE);
        register(repositoryBuilder, TMatrixManagmentModeType.INSTANCE);
        register(repositoryBuilder, TMatrixStorageModeType.INSTANCE);
        register(repositoryBuilder, TPortfolioClassificationLevelType.INSTANCE);
        register(repositoryBuilder, TXtremCaseType.INSTANCE);
        register(repositoryBuilder, TOptionBreakdownModeType.INSTANCE);
        register(repositoryBuilder, TAggregatedPtfCalculationModeType.INSTANCE);
        register(repositoryBuilder, TOptionOfficialNumbersType.INSTANCE);
        register(repositoryBuilder, TPortfolioTypeType.INSTANCE);
        register(repositoryBuilder, TGipsHistoricCharacTypeType.INSTANCE);
        // PortfolioCompoNodeType sits among typology types but comes from the portfolio package.
        // Its place in the list only sets when the builder receives it.
        register(repositoryBuilder, PortfolioCompoNodeType.INSTANCE);
        register(repositoryBuilder, TFeePayingType.INSTANCE);
        register(repositoryBuilder, TYesNoType.INSTANCE);
        register(repositoryBuilder, TRestructuringType.INSTANCE);
        register(repositoryBuilder, TDiscretionaryType.INSTANCE);
        register(repositoryBuilder, TFeesMethodologyType.INSTANCE);
        register(repositoryBuilder, TManagementFeesType.INSTANCE);
        register(repositoryBuilder, TReturnsTypeType.INSTANCE);
        register(repositoryBuilder, TReasonTypeType.INSTANCE);
        register(repositoryBuilder, TAnnualizedReturnMethodologyType.INSTANCE);
        register(repositoryBuilder, TDayCountConventionType.INSTANCE);
        register(repositoryBuilder, TSettingsReturnTypeType.INSTANCE);
        register(repositoryBuilder, TGipsReturnTypeType.INSTANCE);
        register(repositoryBuilder, TFeesSignType.INSTANCE);
        register(repositoryBuilder, TStastisticsLevelType.INSTANCE);
        register(repositoryBuilder, TCompositeFirmTypeType.INSTANCE);
        register(repositoryBuilder, THeadStockLocalReturnType.INSTANCE);
        register(repositoryBuilder, THeadStockDriveSectorType.INSTANCE);
        register(repositoryBuilder, GipsHierarchyChangeType.INSTANCE);
        register(repositoryBuilder, TAggregatModeType.INSTANCE);
        register(repositoryBuilder, TIsAggregatedType.INSTANCE);
        // The same pattern as the other Lg pairs applies here. The effect type, its Lg variant and
        // the result type from the line after are three separate registrations, each with its own
        // flag.
        register(repositoryBuilder, TRiskAmpereEffectType.INSTANCE);
        register(repositoryBuilder, TRiskAmpereEffectLgType.INSTANCE);
        register(repositoryBuilder, RiskAmpereResultType.INSTANCE);
        register(repositoryBuilder, TOffBenchmarkBetType.INSTANCE);
        register(repositoryBuilder, TFeeTypeType.INSTANCE);
        register(repositoryBuilder, TCompositeReturnManagementType.INSTANCE);
        register(repositoryBuilder, TAggregatedPortfolioMethodologyType.INSTANCE);
        register(repositoryBuilder, TOASLOASModelType.INSTANCE);
        register(repositoryBuilder, TSegmentationLevelType.INSTANCE);
        register(repositoryBuilder, TCommentCategoryTypeType.INSTANCE);
        // InstrumentHoldingType comes from the tablemodel package, outside metamodel. register
        // flags it all the same, so isExtended for it depends only on this call, not on where the
        // type is declared.
        register(repositoryBuilder, InstrumentHoldingType.INSTANCE);
        register(repositoryBuilder, TAnnualizationDaysCountType.INSTANCE);
        register(repositoryBuilder, TIndexRateMethodologyType.INSTANCE);
        register(repositoryBuilder, TIndexLevelMethodologyType.INSTANCE);
        register(repositoryBuilder, TKrdDamDefaultEffectType.INSTANCE);
        register(repositoryBuilder, TKrdDamEffectCategoryType.INSTANCE);
        register(repositoryBuilder, TEffectOverrideType.INSTANCE);
        register(repositoryBuilder, TKIIDFundTypeType.INSTANCE);
        register(repositoryBuilder, TProcessEntityAssociationTypeType.INSTANCE);
        register(repositoryBuilder, TSpecificSpreadManagementType.INSTANCE);
        register(repositoryBuilder, TSpecificSpreadSegmentType.INSTANCE);
        register(repositoryBuilder, TSpecificSpreadSegmentCategoryType.INSTANCE);
        register(repositoryBuilder, TRiskFactorTypeType.INSTANCE);
        register(repositoryBuilder, TMultiFactorMBSPaydownModeType.INSTANCE);
        register(repositoryBuilder, TAuditEntityCategoryTypeType.INSTANCE);
        register(repositoryBuilder, TEntityAccessType.INSTANCE);
        register(repositoryBuilder, TFundInFundSettingsNameTypeType.INSTANCE);
        register(repositoryBuilder, TDiscountInterestType.INSTANCE);
        register(repositoryBuilder, TMarReferenceType.INSTANCE);
        register(repositoryBuilder, TAnnualisationUnderOneYearType.INSTANCE);
        register(repositoryBuilder, TMainAlternateCurrencyType.INSTANCE);
        register(repositoryBuilder, TShareNavValuationType.INSTANCE);
        register(repositoryBuilder, TConfigurationFlagType.INSTANCE);
        // These three types come from the impact package. Being listed through register means get
        // exposes them alongside the typology types, and isExtended reports true for each.
        register(repositoryBuilder, TTriggerType.INSTANCE);
        register(repositoryBuilder, TImpactStatusType.INSTANCE);
        register(repositoryBuilder, TResultCursorType.INSTANCE);
        register(repositoryBuilder, TTaxCategoryType.INSTANCE);
        register(repositoryBuilder, THypotheticalLoadOptionType.INSTANCE);
        // The four FUA types on this and the next three lines are separate singletons. Each needs
        // its own register call to be both added and flagged.
        register(repositoryBuilder, TFUACalculationsType.INSTANCE);
        register(repositoryBuilder, TFUAModeType.INSTANCE);
        register(repositoryBuilder, TFUAWeightingMethodologyType.INSTANCE);
        register(repositoryBuilder, TFUAExcessReturnsType.INSTANCE);
        register(repositoryBuilder, TStaticDynamicTypeType.INSTANCE);
        register(repositoryBuilder, TInstrHedgedAssetStatusType.INSTANCE);
        register(repositoryBuilder, TTenorPointType.INSTANCE);
        register(repositoryBuilder, TExpiryPointType.INSTANCE);
        register(repositoryBuilder, TFeesManagementType.INSTANCE);
        register(repositoryBuilder, TPerfSettingValuationTypeType.INSTANCE);
        // WFKpiResultType is the only type in this block added straight to the builder rather than
        // through register. So this block adds it to the repository but stores no IS_EXTENDED_TYPO
        // value on it. isExtended gives true for it only if other code stores Boolean.TRUE under
        // that key. Switching this line to register would make isExtended report true for it.
        repositoryBuilder.add(WFKpiResultType.INSTANCE);
        register(repositoryBuilder, TBondServiceType.INSTANCE);
        register(repositoryBuilder, TBondConfUpdateType.INSTANCE);
        register(repositoryBuilder, TAumCalulationType.INSTANCE);
        // TElementaryResultsSaveType comes from the treatments package and is flagged through
        // register like the metamodel types. Where a type lives does not change what get or
        // isExtended see.
        register(repositoryBuilder, TElementaryResultsSaveType.INSTANCE);
        register(repositoryBuilder, TTaskRetryLevelType.INSTANCE);
        register(repositoryBuilder, TFolderTypeType.INSTANCE);
        register(repositoryBuilder, TBenchmarkTypeType.INSTANCE);
        // TAuditTypeType is from the audit package, like TAuditEntityCategoryTypeType registered
        // earlier. The two are unrelated entries for the builder, and each carries its own flag.
        register(repositoryBuilder, TAuditTypeType.INSTANCE);
        register(repositoryBuilder, TMailDeliveryModeType.INSTANCE);
        register(repositoryBuilder, TPShareType.INSTANCE);
        register(repositoryBuilder, TSettingTypeType.INSTANCE);
        register(repositoryBuilder, TCalcSettingTypeType.INSTANCE);
        register(repositoryBuilder, TGipsFirmTypeType.INSTANCE);
        register(repositoryBuilder, TMasRefDateType.INSTANCE);
        register(repositoryBuilder, TCECalculationMethodType.INSTANCE);
        register(repositoryBuilder, TIndexFilteredMethodType.INSTANCE);
        register(repositoryBuilder, THedgeWeightCalculationMethodType.INSTANCE);
        register(repositoryBuilder, THedgeCapitalType.INSTANCE);
        register(repositoryBuilder, TIndexLevelCopyFieldType.INSTANCE);
        register(repositoryBuilder, TIndexFlagCompoType.INSTANCE);
        // The data-control type on this line and the status type on the next are registered next
        // to each other. They do not depend on each other in this block: each call adds and flags
        // only its own singleton.
        register(repositoryBuilder, TControlDataTypeType.INSTANCE);
        register(repositoryBuilder, TDataControlStatusType.INSTANCE);
        register(repositoryBuilder, TechConnectionTypeType.INSTANCE);
        register(repositoryBuilder, TDayType.INSTANCE);
        register(repositoryBuilder, TMultiDatesLimitsType.INSTANCE);
        // The three GIPS check types on this and the next two lines are registered one after
        // another. Each is separately added and flagged like every other register call.
        register(repositoryBuilder, TGipsIssueTypeType.INSTANCE);
        register(repositoryBuilder, TGipsCheckStatusTypeType.INSTANCE);
        register(repositoryBuilder, TGipsCheckDataTypeType.INSTANCE);
        register(repositoryBuilder, TCalculatedEffectTypeType.INSTANCE);
        register(repositoryBuilder, TInstrumentFieldTypeType.INSTANCE);
        register(repositoryBuilder, TTypogenCharacteristicType.INSTANCE);
        register(repositoryBuilder, TDataProviderTypeType.INSTANCE);
        register(repositoryBuilder, TCompositeCalculationModeType.INSTANCE);
        register(repositoryBuilder, TCompositeReferenceTypeType.INSTANCE);
        register(repositoryBuilder, TLookThroughTypeType.INSTANCE);
        register(repositoryBuilder, TAssetAllocationWeightingModeType.INSTANCE);
        register(repositoryBuilder, TAssetAllocationValuationTypeType.INSTANCE);
        register(repositoryBuilder, TAssetAllocationSortModeType.INSTANCE);
        // This type is imported from com.brabetor.gips, not com.brabetor.metamodel.gips like the
        // other GIPS types. It is registered and flagged the same way.
        register(repositoryBuilder, TAssetAllocationComponentTypeType.INSTANCE);
        register(repositoryBuilder, TIndexWeightingOptionType.INSTANCE);
        register(repositoryBuilder, TStrategyAssocGroupType.INSTANCE);
        register(repositoryBuilder, TStrategyRuleTypeType.INSTANCE);
        register(repositoryBuilder, TMessageLevelType.INSTANCE);
        register(repositoryBuilder, TIndicatorFlagType.INSTANCE);
        register(repositoryBuilder, TReturnOfCapitalTypeType.INSTANCE);
        register(repositoryBuilder, TPortfolioApprovalStatusType.INSTANCE);
        register(repositoryBuilder, TPooledFundTypeType.INSTANCE);
        // Last type added before postInit. New types are appended here so they stay ahead of the
        // postInit and getRepository calls.
        register(repositoryBuilder, TDeviationMethodologyTypeType.INSTANCE);
        // Called after all 177 adds in this block and before getRepository. Keeping that order
        // means the field below captures what the builder returns after postInit has run, not
        // before.
        repositoryBuilder.postInit();
        // The only write to the repository field. If any add, registerAdditionalData or postInit
        // call above throws, this line is never reached and the JVM wraps the exception in
        // ExceptionInInitializerError. Later uses of this class on that loader then fail with
        // NoClassDefFoundError instead of seeing a null repository.
        repository = repositoryBuilder.getRepository();
        // Runs after the repository field is set. If anything this call reaches calls get on the
        // same thread, it sees the assigned repository, because the JVM lets the initializing
        // thread use the class before its static block ends. Moving this line above the assignment
        // would make such a call see null.
        ScreenCodeUtils.initialise();
    }

    /**
     * Keeps adding and flagging together, so no type passed here is added without being flagged.
     * The add comes first. If it throws, the flag is never set and class initialization fails as
     * described above. The method is private and is called only from the static block.
     */
    private static void register(final ObjectTypeRepositoryBuilder repositoryBuilder, final ObjectType objectType) {
        repositoryBuilder.add(objectType);
        // Stores Boolean true, autoboxed from the literal, on the type object itself, not in the
        // repository. This lets isExtended answer from the type alone, without looking anything up
        // in the repository.
        objectType.registerAdditionalData(IS_EXTENDED_TYPO, true);
    }

    /**
     * Returns the one repository built in the static block, and every call returns the same
     * reference. A first call from another class triggers class initialization, so it returns only
     * after the list above has been added, postInit has run and the field is set. The one
     * exception is a call made on the same thread from inside that initialization.
     */
    public static ObjectTypesRepository get() {
        return repository;
    }

    /**
     * Answers from the flag stored on the type, not by looking the type up in the repository.
     * Boolean.TRUE.equals gives true only for a stored Boolean true. A stored false, a null
     * result, or any value of another type all give false, and the comparison itself throws no
     * NullPointerException on null. Example: register(b, TYesNoType.INSTANCE) stored true, so
     * isExtended(TYesNoType.INSTANCE) is true.
     */
    public static boolean isExtended(ObjectType objectType) {
        // Being a static method of this class, a call here also forces class initialization first.
        // So the flags written by register are in place before this read, apart from calls made on
        // the initializing thread while the block is still running.
        return Boolean.TRUE.equals(IS_EXTENDED_TYPO.getAdditionalData(objectType));
    }
}
