/*
 * Defines the result cursor typology: named integer ids for kinds of result, registered on an
 * internal typology builder. It also dispatches an id to one call on ResultTypeVisitor.
 * getResultObjectType runs that dispatch with a private visitor that records the object type for
 * that kind of result, and getResultType maps back for only two of those object types. Static
 * fields and the static block run in declaration order, so the builder exists before INSTANCE, ID
 * and EXT_CODE are read from it and before the typology entries are created. A new id needs a
 * constant, a registration, a visitor method, a switch case and an object type mapping before
 * every path here handles it.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TResultCursorType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TResultCursorType");
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Ids are not contiguous: 1 and 2 are not defined. ALL_SETTINGS is registered in the typology
	 * but has no case in visitResultType, so passing -1 there throws InvalidCodeException.
	 */
	public static final int ALL_SETTINGS = -1;
	public static final int BRINSON_RESULT = 0;
	public static final int FIA_SPREAD = 3;
	public static final int FIA_KEY_RATES = 4;
	public static final int ASSET_BREAKDOWN = 5;    
	public static final int RISK_EX_ANTE = 6; 
	public static final int RISK_EX_POST = 7;
	public static final int TOTAL_RETURN = 8;
	public static final int STATISTICS = 9;
	public static final int KIID = 10;
	public static final int RISK_EX_ANTE_MULTI_FACTOR = 11;
	public static final int PORTFOLIO_ADJUSTMENT = 12;
	public static final int PORTFOLIO_RETURN = 13;
	public static final int COMPOSITE_RESULT = 14;
	public static final int FIRM_AUM = 15;
	public static final int BENCHMARK_VALUATION	= 16;
	public static final int BACKFILL = 17;
	public static final int INDEX_ADJUSTMENT = 18;
	public static final int LINKED_FUND	= 19;
	/**
	 * Handled by visitResultType and mapped to an object type.
	 */
	public static final int ASSET_ALLOCATION = 20;
	
	
	static {
		// Creates one typology entry per constant, pairing the id with a name spelled like the
		// constant; the created objects are not kept here.
		new MoTInternalTypology(builder, ALL_SETTINGS, "ALL_SETTINGS");
		new MoTInternalTypology(builder, BRINSON_RESULT, "BRINSON_RESULT");
		new MoTInternalTypology(builder, FIA_SPREAD, "FIA_SPREAD");
		new MoTInternalTypology(builder, FIA_KEY_RATES, "FIA_KEY_RATES");
		new MoTInternalTypology(builder, ASSET_BREAKDOWN, "ASSET_BREAKDOWN");
		new MoTInternalTypology(builder, RISK_EX_ANTE, "RISK_EX_ANTE");
		new MoTInternalTypology(builder, RISK_EX_POST, "RISK_EX_POST");
		new MoTInternalTypology(builder, TOTAL_RETURN, "TOTAL_RETURN");
		new MoTInternalTypology(builder, STATISTICS, "STATISTICS");
		new MoTInternalTypology(builder, KIID, "KIID");
		new MoTInternalTypology(builder, RISK_EX_ANTE_MULTI_FACTOR, "RISK_EX_ANTE_MULTI_FACTOR");
		new MoTInternalTypology(builder, PORTFOLIO_ADJUSTMENT, "PORTFOLIO_ADJUSTMENT");
		new MoTInternalTypology(builder, PORTFOLIO_RETURN, "PORTFOLIO_RETURN");
		new MoTInternalTypology(builder, COMPOSITE_RESULT, "COMPOSITE_RESULT");
		new MoTInternalTypology(builder, FIRM_AUM, "FIRM_AUM");
		new MoTInternalTypology(builder, BENCHMARK_VALUATION, "BENCHMARK_VALUATION");
		new MoTInternalTypology(builder, BACKFILL, "BACKFILL");
		new MoTInternalTypology(builder, INDEX_ADJUSTMENT, "INDEX_ADJUSTMENT");
		new MoTInternalTypology(builder, LINKED_FUND, "LINKED_FUND");
		new MoTInternalTypology(builder, ASSET_ALLOCATION, "ASSET_ALLOCATION");
		
	}

	
	/**
	 * Has one callback for each id that visitResultType handles, nineteen in all. An
	 * implementation must supply each one, and visitResultType calls exactly one of them per
	 * dispatch.
	 */
	public static interface ResultTypeVisitor{
		void visitBrinsonResults();
		
		void visitFIASpreadResults();

		void visitFIAKeyRatesResults();

		void visitAssetBreakdownResults();
		
		void visitAssetAllocationResults();
		        
		void visitRiskExAnteResults(); 

		void visitRiskExPostResults();

		void visitTotalReturnResults();

		void visitStatisticsResults();

		void visitKIIDResults();

		void visitRiskExAnteMultiFactorResults();

		void visitPortfolioAdjustmentResults();

		void visitPortfolioReturnResults();

		void visitCompositeResults();

		void visitFirmAumResults();

		void visitBenchmarkValuationResults();

		void visitBackfillResults();
		
		void visitIndexAdjustmentResults();
		
		void visitLinkedFundResults();
	}
	
	
	/**
	 * Calls the visitor method that matches resultType and returns nothing, so any outcome must be
	 * kept in the visitor's own state. The switch unboxes the Integer, so a null resultType throws
	 * NullPointerException before any case is tried. Ids with no case, such as ALL_SETTINGS or 1,
	 * reach the default branch.
	 */
	public static void visitResultType(Integer resultType, ResultTypeVisitor resultTypeVisitor){

		switch(resultType){
    	case TResultCursorType.BRINSON_RESULT:
    		resultTypeVisitor.visitBrinsonResults();
    		break;
    	case TResultCursorType.FIA_SPREAD:
    		resultTypeVisitor.visitFIASpreadResults();
    		break;
    	case TResultCursorType.FIA_KEY_RATES:
    		resultTypeVisitor.visitFIAKeyRatesResults();
    		break;
    	case TResultCursorType.ASSET_BREAKDOWN:
    		resultTypeVisitor.visitAssetBreakdownResults();
    		break;
    	case TResultCursorType.ASSET_ALLOCATION:
    		resultTypeVisitor.visitAssetAllocationResults();
    		break;
    	case TResultCursorType.RISK_EX_ANTE:
    		resultTypeVisitor.visitRiskExAnteResults();
    		break;
    	case TResultCursorType.RISK_EX_ANTE_MULTI_FACTOR:
    		resultTypeVisitor.visitRiskExAnteMultiFactorResults();
    		break;
    	case TResultCursorType.RISK_EX_POST:
    		resultTypeVisitor.visitRiskExPostResults();
    		break;
    	case TResultCursorType.TOTAL_RETURN:
    		resultTypeVisitor.visitTotalReturnResults();
    		break;
    	case TResultCursorType.STATISTICS:
    		resultTypeVisitor.visitStatisticsResults();
    		break;
    	case TResultCursorType.KIID:
    		resultTypeVisitor.visitKIIDResults();
    		break;
    	case TResultCursorType.PORTFOLIO_ADJUSTMENT:
    		resultTypeVisitor.visitPortfolioAdjustmentResults();
    		break;
    	case TResultCursorType.PORTFOLIO_RETURN:
    		resultTypeVisitor.visitPortfolioReturnResults();
    		break;
    	case TResultCursorType.COMPOSITE_RESULT:
    		resultTypeVisitor.visitCompositeResults();
    		break;
    	case TResultCursorType.FIRM_AUM:
    		resultTypeVisitor.visitFirmAumResults();
    		break;
    	case TResultCursorType.BENCHMARK_VALUATION:
    		resultTypeVisitor.visitBenchmarkValuationResults();
    		break;
    	case TResultCursorType.BACKFILL:
    		resultTypeVisitor.visitBackfillResults();
    		break;
    	case TResultCursorType.INDEX_ADJUSTMENT:
    		resultTypeVisitor.visitIndexAdjustmentResults();
    		break;
    	case TResultCursorType.LINKED_FUND:
    		resultTypeVisitor.visitLinkedFundResults();
    		break;
    	default:
    		// Unhandled ids are rejected rather than ignored, so a caller never gets a visit that
    		// silently does nothing.
    		throw new InvalidCodeException("Result type id = "+resultType+" is not managed");
    	}
	}
	
	/**
	 * Runs visitResultType with a fresh ObjectTypeDetection and returns the type it recorded; for
	 * example, 13 gives GipsPortfolioReturnsType.INSTANCE. Unknown or null ids propagate the
	 * exception from visitResultType instead of returning null.
	 */
	public static ObjectType getResultObjectType(Integer resultType){
		ObjectTypeDetection resultTypeVisitor = new ObjectTypeDetection();
		visitResultType(resultType, resultTypeVisitor);
		return resultTypeVisitor.objectType;
	}
	
	// Only total return and statistics object types are mapped back to a result type
	public static int getResultType(ObjectType resultObjectType){
		// The forward mapping is not one to one: PORTFOLIO_ADJUSTMENT, BACKFILL and LINKED_FUND
		// all yield ShareNetValueType.INSTANCE, so that type has no single id to map back to.
		if(PortfolioPerformancesType.INSTANCE.equals(resultObjectType)){
			return TOTAL_RETURN;
		} else if(PortfOverPeriodIndicType.INSTANCE.equals(resultObjectType)){
			return STATISTICS;
		}
		// Every other object type ends here, including the ones getResultObjectType can return.
		throw new IllegalArgumentException(resultObjectType.getName()+" is not recognized as a result type yet.");
	}
	
	/**
	 * Visitor that only records an object type. objectType stays null until one visit method runs,
	 * and getResultObjectType uses each instance for a single dispatch.
	 */
	private static class ObjectTypeDetection implements ResultTypeVisitor{
		public ObjectType objectType;

		@Override
		public void visitBrinsonResults() {
			objectType = AttrPerfEffectsType.INSTANCE;
		}
		
		@Override
		public void visitFIASpreadResults() {
			objectType = AttxPerfEffectsType.INSTANCE;
		}

		@Override
		public void visitFIAKeyRatesResults() {
			objectType = AttxKeyRatesEffectsType.INSTANCE;
		}
		
		@Override
		public void visitAssetAllocationResults() {
			objectType = AssetAllocationReportResultType.INSTANCE;
		}

		@Override
		public void visitAssetBreakdownResults() {
			objectType = AssetBreakdownResultType.INSTANCE;
		}

		@Override
		public void visitRiskExAnteResults() {
			objectType = AttrskExanteIndicType.INSTANCE;
		}

		@Override
		public void visitRiskExPostResults() {
			objectType = AttrskExpostIndicType.INSTANCE;
		}

		@Override
		public void visitTotalReturnResults() {
			objectType = PortfolioPerformancesType.INSTANCE;
		}

		@Override
		public void visitStatisticsResults() {
			objectType = PortfOverPeriodIndicType.INSTANCE;
		}

		@Override
		public void visitKIIDResults() {
			objectType = PortfolioKIIDResultType.INSTANCE;
		}

		@Override
		public void visitRiskExAnteMultiFactorResults() {
			objectType = RiskMultiFactorResultType.INSTANCE;
		}

		@Override
		public void visitPortfolioAdjustmentResults() {
			// Portfolio adjustment, backfill and linked fund results all resolve to this same
			// object type.
			objectType = ShareNetValueType.INSTANCE;
		}

		@Override
		public void visitPortfolioReturnResults() {
			objectType = GipsPortfolioReturnsType.INSTANCE;
		}

		@Override
		public void visitCompositeResults() {
			objectType = GipsCompositeResultType.INSTANCE;
		}

		@Override
		public void visitFirmAumResults() {
			objectType = GipsFirmResultType.INSTANCE;
		}

		@Override
		public void visitBenchmarkValuationResults() {
			objectType = BenchmarkWeightingsType.INSTANCE;
		}

		@Override
		public void visitBackfillResults() {
			objectType = ShareNetValueType.INSTANCE;
		}

		@Override
		public void visitIndexAdjustmentResults() {
			objectType = IndexWeightingsType.INSTANCE;
		}
		
		@Override
		public void visitLinkedFundResults() {
			// This is the third id mapped to ShareNetValueType, which is why getResultType cannot
			// reverse it.
			objectType = ShareNetValueType.INSTANCE;
		}

	}
}
