/*
 * Turns a treatment definition into the object types shown as columns, an optional second set of
 * object types, a column split mode and a list of entity ids to leave out. A caller hands an
 * instance to a treatment definition as its Visitor. The visit method that runs overwrites some or
 * all of the four fields, and the getters then return whatever the last visit left. Most visits
 * share their layouts through initForPortfolio, initForComposite or a call to another visit. A
 * field that a visit does not assign keeps its initial value or the value from an earlier visit,
 * so a new instance per definition keeps results from mixing.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.tech.processes.utils.ColumnFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.DIStreamType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.impact.ValuationResultImpactType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Renvoie les types d'objets affiches en colonne en fonction d'une definition de traitement.
 * Elle remplit le champ object type et column functor pour chaque traitement visite.
 */
public class TreatmentDefColumnVisitor 
		implements TreatmentDefinitionType.Visitor {

	/**
	 *  Les object e afficher en colonne
	 */
	private ObjectType [] objectTypes = new ObjectType[0];
	
	/**
	 * Les object supplementaires eventuels
	 */
	private ObjectType [] additionalObjectTypes = new ObjectType[0];
	
	
	/**
	 * Mode de decoupage des colonnes (periode, date ou aucun)
	 */
	private ColumnFunctor columnFunctor;
	
	/**
	 * Liste des entites a ne pas afficher
	 */
	private List nonLoadedEntities = Collections.EMPTY_LIST;
	
	/**
	 * Portfolio columns split by period. Like every initForPortfolio caller, this leaves
	 * additionalObjectTypes and nonLoadedEntities untouched.
	 */
	public void visitEquity() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	/**
	 * Same portfolio layout as visitEquity, but split by date instead of by period.
	 */
	public void visitIntegrationFuture() {
		initForPortfolio(ColumnFunctor.DATE);
	}

	
	public void visitIntegrationInstrument() {
		// Instrument references are the only column type, split by date.
		objectTypes = new ObjectType[]{ATTRInstrRefType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;
		// Both ALL_INSTRUMENTS_ID and OFF_PORTFOLIO_SECURITY_ID are listed as entities not to
		// load. Arrays.asList gives a fixed-size list, so a caller that tries to add or remove an
		// entry gets UnsupportedOperationException.
		nonLoadedEntities = Arrays.asList(new Integer[]{InstrumentType.ALL_INSTRUMENTS_ID,
				InstrumentType.OFF_PORTFOLIO_SECURITY_ID});
	}
	
	public void visitAssimilationInstrument() {
		objectTypes = new ObjectType[]{ATTRInstrRefType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;
		// Unlike visitIntegrationInstrument, only ALL_INSTRUMENTS_ID is excluded here, and the
		// singleton list is immutable.
		nonLoadedEntities = Collections.singletonList(InstrumentType.ALL_INSTRUMENTS_ID);
	}
	public void visitControlSMSBond() {
		initForPortfolio(ColumnFunctor.PERIOD);
		
	}

	
	public void visitControlSMSShare() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	/**
	 * visitBenchmarkValorisation, visitCheckBenchmarkValorisation and
	 * visitCheckBenchmarkConsistency each set the same single benchmark type with a date split, so
	 * a change to one has to be made in all three to keep them alike.
	 */
	public void visitBenchmarkValorisation() {
		objectTypes = new ObjectType[]{BenchmarkType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;
	}

	
	public void visitCheckBenchmarkValorisation() {
		objectTypes = new ObjectType[]{BenchmarkType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;
	}

	
	public void visitCheckBenchmarkConsistency() {
		objectTypes = new ObjectType[]{BenchmarkType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;		
	}

	
	/**
	 * Assigns nothing. On a new instance the visit leaves objectTypes and additionalObjectTypes as
	 * empty arrays, columnFunctor as null and nonLoadedEntities as the empty list.
	 */
	public void visitIntegrationOption() {
		
	}

	
	public void visitControlNetValue() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitControlSMS() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitIntegrationCashSMSAdjustment() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}
	
	/**
	 * Initialise la classe pour traiter une famille d'entite
	 * @param functor
	 */
	private void initForPortfolio(ColumnFunctor functor) {
		// Only objectTypes and columnFunctor are replaced. For example, on an instance that first
		// ran visitAssetBreakdown, a later portfolio visit still returns the two segment types
		// from getAdditionalObjectTypes.
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE};
		columnFunctor = functor;
	}

	
	public void visitIntegrationCashCreate() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitIntegrationCashMissingHolding() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitIntegrationCash() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitRiskExAnte() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitRiskExPost() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitRiskAmpere() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	/**
	 * Composite indices split by period, with ALL_INDICES_ID_5 as the single entry not to load.
	 */
	public void visitIntegrationIndexCoefficient() {
		objectTypes = new ObjectType[]{CompositeIndexType.INSTANCE};
		columnFunctor = ColumnFunctor.PERIOD;
		nonLoadedEntities = Collections.singletonList(CompositeIndexType.ALL_INDICES_ID_5);
	}

	
	public void visitFixedIncome() {
		initForPortfolio(ColumnFunctor.PERIOD);

	}

	
	/**
	 * Portfolios and their share classes, split by date. visitBackfill sets the same pair and
	 * split.
	 */
	public void visitIntegrationOstNav100() {
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioShareClassType.INSTANCE};
		columnFunctor = ColumnFunctor.DATE;
		
	}

	
	public void visitBackfill() {
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE,
		       PortfolioShareClassType.INSTANCE};
			columnFunctor = ColumnFunctor.DATE;		
		
		
	}

	
	/**
	 * Portfolio and asset breakdown settings are the main column types. The two segment types go
	 * into additionalObjectTypes, which getAdditionalObjectTypes returns separately from the main
	 * ones.
	 */
	public void visitAssetBreakdown() {
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE,
				AssetBreakdownSettingType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{
				UdSegmentType.INSTANCE,
				UdSegmentLgType.INSTANCE};

		columnFunctor = ColumnFunctor.DATE;		
		
		
	}

	
	/**
	 * Same pattern as visitAssetBreakdown, with asset allocation report settings in place of asset
	 * breakdown settings.
	 */
	public void visitAssetAllocation() {
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE,
				AssetAllocationReportSettingType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{
				UdSegmentType.INSTANCE,
				UdSegmentLgType.INSTANCE
				};

		columnFunctor = ColumnFunctor.DATE;		
		
		
	}

	
	public void visitExternalPerf() {
		// Five column types in this order. The trailing comma inside the initializer adds no sixth
		// element. visitTotalReturnAndKIID, visitKIID and visitRecomputeTotalReturnAfterImpact
		// repeat this exact list with a date split.
		objectTypes = new ObjectType[]{
			PortfolioType.INSTANCE,
			SettingGroupType.INSTANCE,
			PortfolioShareClassType.INSTANCE,
			BenchmarkType.INSTANCE,
			CompositeIndexType.INSTANCE,
		};
		columnFunctor=ColumnFunctor.DATE;
	}


	
	/**
	 * Empty like the other no-op visits, so a definition routed here yields whatever the instance
	 * already holds.
	 */
	public void visitDefault() {
	}

	
	public void visitCheckMissingIndexLevel() {
		// Index plus index lot, split by period. visitCheckIndexConstituentConsistency,
		// visitCheckIndexAbsoluteReturn and visitIndexReturnReconciliation set the same pair.
		objectTypes = new ObjectType[]{CompositeIndexType.INSTANCE,
				               IndexLotType.INSTANCE};
		columnFunctor = ColumnFunctor.PERIOD;				
		
		
	}

	
	public void visitCheckMissingHoldings() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}


	public void visitCheckAssetCashflow() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitCheckClassificationChanges() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitEqaCheckPtfPerfReconciliation() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitFiaCheckPtfPerfReconciliation() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitEqaCheckPtfTotalReturnVsDecomposedReturn() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitFiaCheckPtfTotalReturnVsDecomposedReturn() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitCheckDayByDayPtfReturn() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitCheckPortfolio() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitCheckFirm() {
    	// The firm type alone, split by period. visitCheckUnassignedPtfInFirm sets the same
    	// values.
    	objectTypes =  new ObjectType[]{GipsFirmType.INSTANCE};
     	columnFunctor= ColumnFunctor.PERIOD;	
	}

	
	public void visitCheckComposite() {
    	initForComposite();		
	}


	/**
	 * The composite index type alone, without the index lot type that the other index checks add.
	 */
	public void visitCheckIndex() {
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;							
	}


	
	public void visitCheckMissingPtfNav() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	
	public void visitCheckIndexConstituentConsistency() {
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE,
				IndexLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;								
	}

	
	public void visitCheckIndexAbsoluteReturn() {
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE,
				IndexLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;								
		
	}

	
	public void visitIndexReturnReconciliation() {
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE,
				IndexLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     
		
	}

	
	public void visitCheckPortfoliosAssociations() {
		// Portfolio plus portfolio lot, split by period. The three portfolio returns checks and
		// visitCheckPortfolioNotAssignedToFirm use the same pair.
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
	}

	
	public void visitCheckUnassignedPtfInFirm() {
		objectTypes =  new ObjectType[]{GipsFirmType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
		
	}

	
	public void visitDispersionBetweenCompositePortfolios() {
		initForComposite();
	}
	
	private void initForComposite() {
		// Unlike initForPortfolio, this also replaces additionalObjectTypes, so a composite visit
		// drops any secondary types left by an earlier visit. nonLoadedEntities is still left as
		// it was.
		objectTypes = new ObjectType[]{GipsCompositeType.INSTANCE,
				CompositeLotType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{PortfolioType.INSTANCE};
    	columnFunctor=ColumnFunctor.PERIOD;		
	}
	

	
	public void visitDispersionBetweenBenchmarkPortfolios() {
		initForComposite();
	}

	
	public void visitDispersionBetweenCompositeBenchmarks() {
		initForComposite();
	}

	
	public void visitDispersionSpreadOfReturn() {
		initForComposite();
	}

	
	public void visitMinMaxAccountSize() {
		initForComposite();
	}

	
	public void visitCompositeWithoutBenchmark() {
		initForComposite();
	}

	
	/**
	 * The impact analysis entity type by period. The purger visit below uses the dependency type
	 * instead.
	 */
	public void visitIaDependencyEntityResolver() {		
		objectTypes =  new ObjectType[]{ImpactAnalysisEntityType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     				
	}

	
	public void visitIaDependencyEntityPurger() {
		objectTypes =  new ObjectType[]{ImpactAnalysisDependencyType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     				
	}

	
	public void visitInstrVolatilityEffect() {
		objectTypes =  new ObjectType[]{ATTRInstrRefType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
		// Same exclusion as visitAssimilationInstrument, but split by period.
		// visitPurgeVolatilityDuration sets the same type and split without any exclusion.
		nonLoadedEntities = Collections.singletonList(InstrumentType.ALL_INSTRUMENTS_ID);
	}

	
	public void visitPurgeVolatilityDuration() {
		objectTypes =  new ObjectType[]{ATTRInstrRefType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     				
	}

	
	public void visitPurgeVolatilitySurface() {
		// Currency type by period, the same values that visitCheckMissingFxRates sets.
		objectTypes =  new ObjectType[]{TCurrencyType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     				
		
	}

	
	public void visitIaRecomputeValuations() {
		objectTypes =  new ObjectType[]{ValuationResultImpactType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     						
	}


	
	public void visitUnassignedComposite() {
		initForComposite();
		
	}

	
	public void visitCompositionsChanges() {
		initForComposite();
	}

	
	/**
	 * visitGeneration, visitDelivery and visitRetryGeneration assign nothing, so they return the
	 * initial or previous field values.
	 */
	public void visitGeneration() {

	}

	
	public void visitDelivery() {

	}

	
	public void visitRetryGeneration() {

	}

	
	public void visitReportFromTemplate() {
		// Four column types with the no-split mode that the columnFunctor field describes.
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,CompositeIndexType.INSTANCE,BenchmarkType.INSTANCE,RepTemplateType.INSTANCE};
     	columnFunctor= ColumnFunctor.NONE;		
	}

	
	public void visitChangeClosePeriod() {
		// Portfolio columns, but with no split, unlike the other initForPortfolio callers.
		initForPortfolio(ColumnFunctor.NONE);
	}

	
	public void visitPortfolioRevaluation() {
		initForPortfolio(ColumnFunctor.DATE);
	}

	
	public void visitHoldingsSimulation() {
		initForPortfolio(ColumnFunctor.DATE);
	}

	
	public void visitPortfolioDoubleCounting() {
		// Same shape as initForComposite, but with the firm type in place of the composite lot
		// type. Portfolios still go into the additional set.
		objectTypes = new ObjectType[]{GipsCompositeType.INSTANCE,
				GipsFirmType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{PortfolioType.INSTANCE};
    	columnFunctor=ColumnFunctor.PERIOD;
	}

	
	public void visitPurgeCrossHoldings() {
		// Identical to visitPortfolioDoubleCounting.
		objectTypes = new ObjectType[]{GipsCompositeType.INSTANCE,
		GipsFirmType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{PortfolioType.INSTANCE};
   	 columnFunctor=ColumnFunctor.PERIOD;
		
	}

	
	public void visitPriceRevaluationPreparation() {
		objectTypes =  new ObjectType[]{ATTRInstrRefType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;
        // Like visitAssimilationInstrument, ALL_INSTRUMENTS_ID is the single excluded id.
        nonLoadedEntities = Collections.singletonList(InstrumentType.ALL_INSTRUMENTS_ID);
	}

	
	public void visitComputePortfolioReturns() {
		// Portfolio, composite and firm, split by period. visitRecomputePtfReturnAfterImpact
		// delegates here.
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE, 
				GipsCompositeType.INSTANCE,
				GipsFirmType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;
	}

	
	public void visitPurgeCompositeData() {
		objectTypes = new ObjectType[]{PortfolioType.INSTANCE, 
				GipsCompositeType.INSTANCE,
				GipsFirmType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;
	}

	
	public void visitComputeResults() {
		// Composite and firm with portfolios as additional types.
		// visitRecomputeCompositeResultAfterImpact delegates here.
		objectTypes = new ObjectType[]{
				GipsCompositeType.INSTANCE,
				GipsFirmType.INSTANCE};
		additionalObjectTypes = new ObjectType[]{PortfolioType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;
	}

	
	public void visitPurgeCompositeResults() {
		// Same three assignments as visitComputeResults.
		objectTypes = new ObjectType[]{
				GipsCompositeType.INSTANCE,
				GipsFirmType.INSTANCE};
				additionalObjectTypes = new ObjectType[]{PortfolioType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;
	}

	
	public void visitComputeAUM() {
		// Firm only, by period. visitRecomputeFirmAUMAfterImpact delegates here.
		objectTypes = new ObjectType[]{
				GipsFirmType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;		
	}

	
	public void visitPurgeAUMResults() {
		objectTypes = new ObjectType[]{
				GipsFirmType.INSTANCE};
		columnFunctor=ColumnFunctor.PERIOD;		
		
	}

	/**
	 * @return the columnFunctor
	 */
	ColumnFunctor getColumnFunctor() {
		// Null on an instance where no visit has assigned a mode yet, for example after only no-op
		// visits. Package-private, like the other getters except getObjectTypes.
		return columnFunctor;
	}

	/**
	 * @return the nonLoadedEntities
	 */
	List getNonLoadedEntities() {
		// Returns the stored list itself. The default empty list, the singleton lists and the
		// Arrays.asList list built by the visits all throw UnsupportedOperationException when a
		// caller tries to add an entry.
		return nonLoadedEntities;
	}


	/**
	 * @return the objectTypes
	 */
	public ObjectType[] getObjectTypes() {
		// Returns the array itself and not a copy. A write by a caller changes what later reads
		// see, until the next visit assigns a new array.
		return objectTypes;
	}


	/**
	 * @return the additionalObjectTypes
	 */
	ObjectType[] getAdditionalObjectTypes() {
		// Empty unless a visit that fills the secondary set has run, such as visitAssetAllocation
		// or any initForComposite caller.
		return additionalObjectTypes;
	}


	public void visitPortfolioReturnsMarketValuesCheck() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
	}


	public void visitPortfolioReturnsCheck() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
		
	}


	public void visitPortfolioReturnsBmkCheck() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     		
		
	}


	public void visitTotalReturnAndKIID() {
		objectTypes = new ObjectType[]{
				PortfolioType.INSTANCE,
				SettingGroupType.INSTANCE,
				PortfolioShareClassType.INSTANCE,
				BenchmarkType.INSTANCE,
				CompositeIndexType.INSTANCE,
		};
		columnFunctor=ColumnFunctor.DATE;		
	}


	public void visitKIID() {
		objectTypes = new ObjectType[]{
				PortfolioType.INSTANCE,
				SettingGroupType.INSTANCE,
				PortfolioShareClassType.INSTANCE,
				BenchmarkType.INSTANCE,
				CompositeIndexType.INSTANCE,
		};
		columnFunctor=ColumnFunctor.DATE;				
	}


	public void visitRecomputeTotalReturnAfterImpact() {
		objectTypes = new ObjectType[]{
				PortfolioType.INSTANCE,
				SettingGroupType.INSTANCE,
				PortfolioShareClassType.INSTANCE,
				BenchmarkType.INSTANCE,
				CompositeIndexType.INSTANCE,
		};
		columnFunctor=ColumnFunctor.DATE;						
	}


	public void visitRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitPurgeRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);				
	}


	public void visitCheckMgtComment() {
		initForPortfolio(ColumnFunctor.DATE);		
	}


	public void visitCheckAnalyticsRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);
		
	}


	public void visitCheckPricesRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitCheckYieldCurvesRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitCheckExchangeRatesRiskExAnteMultiFactor() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	/**
	 * Delegating keeps this visit identical to visitComputeAUM. The same holds for the two
	 * recompute visits below and the visits they call.
	 */
	public void visitRecomputeFirmAUMAfterImpact() {
		visitComputeAUM();		
	}


	public void visitRecomputePtfReturnAfterImpact() {
		visitComputePortfolioReturns();
	}


	public void visitRecomputeCompositeResultAfterImpact() {
		visitComputeResults();		
	}


	public void visitRunWorkflow() {
		// The workflow process type by period, with no exclusion, unlike visitPurgeWorkflow.
		objectTypes = new ObjectType[]{
				WFProcessType.INSTANCE
		};
		columnFunctor=ColumnFunctor.PERIOD;								
	}


	/**
	 * visitTriggerWorkflow and visitCheckWorkflow assign nothing.
	 */
	public void visitTriggerWorkflow() {		
	}


	
	public void visitCheckWorkflow() {
		
	}

	
	public void visitPurgeAssetBreakdown() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}


	public void visitPurgeAssetAllocation() {
		initForPortfolio(ColumnFunctor.PERIOD);
		
	}


	public void visitPurgeRiskExPost() {
		initForPortfolio(ColumnFunctor.PERIOD);
		
	}


	public void visitPurgeRiskExAnte() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitPurgeRiskAmpere() {
		initForPortfolio(ColumnFunctor.PERIOD);				
	}


	public void visitPurgeWorkflow() {
		objectTypes = new ObjectType[]{
				WFProcessType.INSTANCE
		};
		columnFunctor=ColumnFunctor.PERIOD;								
		// ALL_WORKFLOW_PROCESS is the only entity not to load.
		nonLoadedEntities = Collections.singletonList(WFProcessType.ALL_WORKFLOW_PROCESS);
	}


	public void visitPurgeChecksResults() {
		// Five column types across portfolios, indices, firms, composites and benchmarks, split by
		// period.
		objectTypes = new ObjectType[]{
				PortfolioType.INSTANCE,
				CompositeIndexType.INSTANCE,
				GipsFirmType.INSTANCE, GipsCompositeType.INSTANCE, 
				BenchmarkType.INSTANCE  };
		columnFunctor=ColumnFunctor.PERIOD;								
	}


	public void visitRunAdditionnalProcess() {
		 // The treatment definition type itself is the only column type, and columns are not
		 // split.
		 objectTypes = new ObjectType[]{TreatmentDefinitionType.INSTANCE};
	     columnFunctor= ColumnFunctor.NONE;		
	}


	public void visitGuiseIndicator() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				SettingGroupType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;		
	}


	public void visitCheckFilteredIndex() {
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;		
	}


	public void visitCheckClassification() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
		CompositeIndexType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;		
		
	}


	public void visitDataImport() {
		objectTypes =  new ObjectType[]{DIFormatType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;				
	}


	public void visitPurgeTreatementInfo() {
		// Treatment definition and its Lg type, split by date.
		objectTypes =  new ObjectType[]{TreatmentDefinitionType.INSTANCE,
				TreatmentDefinitionLgType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;						
	}


	public void visitPurgeEquityResults() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}


	public void visitPurgeInspectionResults() {
		// UdSegmentType appears here among the main column types, not in additionalObjectTypes as
		// it does in the breakdown and allocation visits.
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				CompositeIndexType.INSTANCE,
				UdSegmentType.INSTANCE,
				BenchmarkType.INSTANCE,
				YieldCurveType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;								
	}


	public void visitPurgeTotalReturnResults() {
		// Same five types as visitTotalReturnAndKIID, but split by period instead of by date.
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				SettingGroupType.INSTANCE,
				PortfolioShareClassType.INSTANCE,
				BenchmarkType.INSTANCE,
				CompositeIndexType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;										
	}


	public void visitPurgeFIAResults() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}


	public void visitPurgeDataImport() {
		objectTypes =  new ObjectType[]{DIStreamType.INSTANCE,
				DISessionType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;										
	}


	public void visitYieldCurveGeneration() {
		objectTypes =  new ObjectType[]{YieldCurveType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;												
	}


	public void visitSequence() {
		 // Assigns a fresh empty array, so objectTypes is empty even after an earlier visit filled
		 // it. additionalObjectTypes and nonLoadedEntities are not reset.
		 objectTypes = new ObjectType[0];
	     columnFunctor= ColumnFunctor.NONE;		
	}


	public void visitManualValidation() {
		 // Five column types with no split.
		 objectTypes = new ObjectType[]{PortfolioType.INSTANCE,
				 CompositeIndexType.INSTANCE,
				 BenchmarkType.INSTANCE,
				 GipsCompositeType.INSTANCE,
				 GipsFirmType.INSTANCE};
	     columnFunctor= ColumnFunctor.NONE;		
	}


	public void visitPtfValuationAdjustment() {
		initForPortfolio(ColumnFunctor.DATE);		
	}


	public void visitLinkedFundValuation() {
		initForPortfolio(ColumnFunctor.DATE);				
	}


	public void visitRimesValidation() {
		// A single type. The trailing comma adds no element.
		objectTypes =  new ObjectType[]{CompositeIndexType.INSTANCE,
				};
		
	     columnFunctor= ColumnFunctor.NONE;						
	}


	public void visitDataExtract() {
		// Data extract template, delivery type and the three delivery kinds, with no split.
		objectTypes =  new ObjectType[]{DETemplateType.INSTANCE,
				TDeliveryTypeType.INSTANCE,
				RepDeliveryFileSystemType.INSTANCE,
				RepDeliveryMailType.INSTANCE,
				RepDeliveryPrinterType.INSTANCE
				};
		
	     columnFunctor= ColumnFunctor.NONE;										
	}


	public void visitFiaDataControl() {
		initForPortfolio(ColumnFunctor.DATE);						
	}


	public void visitPurgeFiaDataControl() {
		initForPortfolio(ColumnFunctor.DATE);								
	}


	public void visitIrr() {
		initForPortfolio(ColumnFunctor.PERIOD);												
	}


	public void visitPurgeIrrResults() {
		initForPortfolio(ColumnFunctor.PERIOD);														
	}


	public void visitCheckMissingCompositeBenchmarkValuations() {
		initForComposite();		
	}


	public void visitCheckMissingFxRates() {	
		objectTypes =  new ObjectType[]{TCurrencyType.INSTANCE};
     	columnFunctor= ColumnFunctor.PERIOD;											
	}


	public void visitCheckMissingRiskFreeRates() {
		// Currency and composite index, split by period.
		objectTypes =  new ObjectType[]{TCurrencyType.INSTANCE,CompositeIndexType.INSTANCE};
     	columnFunctor= ColumnFunctor.PERIOD;													
	}


	public void visitCheckPortfolioNotAssignedToFirm() {
		objectTypes =  new ObjectType[]{PortfolioType.INSTANCE,
				PortfolioLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     					
	}


	public void visitCheckPortfolioWithSignificantCashflow() {
		initForComposite();											
	}


	public void visitCheckCompositeWithoutPortfolio() {
		initForComposite();																
	}


	public void visitCheckCurrencyMissingFxRates() {
		// Currency plus currency lot, split by period.
		objectTypes =  new ObjectType[]{TCurrencyType.INSTANCE,
				CurrencyLotType.INSTANCE};
		columnFunctor= ColumnFunctor.PERIOD;                                     									
	}


	public void visitCheckInstrumentData() {
		// Instrument check templates by date. visitPurgeInstrumentDataChecks sets the same values.
		objectTypes =  new ObjectType[]{InstrumentCheckTemplateType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;		
	}


	public void visitPurgeInstrumentDataChecks() {
		objectTypes =  new ObjectType[]{InstrumentCheckTemplateType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;				
	}


	public void visitMixedSourcesAnalyticsGeneration() {
		objectTypes =  new ObjectType[]{TEntityTypeType.INSTANCE};
		columnFunctor= ColumnFunctor.DATE;	
        // The literal -1 is autoboxed to an Integer and is the only excluded entry.
        nonLoadedEntities = Collections.singletonList(-1);						
	}


	public void visitLaunchChaining() {
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitPurgeChainingResults() {		
		initForPortfolio(ColumnFunctor.PERIOD);		
	}


	public void visitUpdateFactsetPortfolioFlag() {
		initForPortfolio(ColumnFunctor.PERIOD);				
	}


	public void visitPortfolioInternalReturns() {
		initForPortfolio(ColumnFunctor.PERIOD);
		
	}


	public void visitCalendarGeneration() {
		objectTypes =  new ObjectType[]{CalendarType.INSTANCE};
     	columnFunctor= ColumnFunctor.PERIOD;														
        // The literal -1000 is the only excluded entry. visitPurgeCalendarDays uses the same
        // value.
        nonLoadedEntities = Collections.singletonList(-1000);						
	}


	public void visitPurgePortfolioDecomposedPerformanceResults() {
		initForPortfolio(ColumnFunctor.PERIOD);
	}

	public void visitPurgeCalendarDays() {
		// Calendar and calendar days, split by period.
		objectTypes =  new ObjectType[]{CalendarType.INSTANCE, CalendarDaysType.INSTANCE};
	     columnFunctor= ColumnFunctor.PERIOD;												
	    // Same single excluded entry as visitCalendarGeneration.
	    nonLoadedEntities = Collections.singletonList(-1000);
		
	}

}
