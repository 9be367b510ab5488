/*
 * Maps entity types, and for portfolios the stored portfolio object, to Swing icons for the client
 * UI. Each icon held in a static field is loaded through IconsResource by key when the class
 * initializes. Public fields are used directly by other classes, while private ones are reached
 * only through the lookups here. Both findIcon overloads short-circuit a few type ids. Otherwise
 * they hand a fresh IconEntityVisitor to TEntityTypeType.visit and read back the icon the callback
 * chose. The visitor starts at EMPTY_ICON, so a type whose callback sets nothing, or a lookup that
 * throws, yields the blank icon.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds only static members and keeps no instance state, so callers use the constants and static
 * methods directly.
 */
public class IconRepository {
	/**
	 * Each constant is resolved by key once, during class initialization, and every lookup
	 * afterwards returns that same shared instance.
	 */
	public static final ImageIcon FEE_TER_ICON = IconsResource.getImageIcon("fee.ter");
	public static final ImageIcon FEE_SCALE_ICON = IconsResource.getImageIcon("fee.scales");
	public static final ImageIcon FEE_MGT_ICON = IconsResource.getImageIcon("fee.management");
	/**
	 * FEE_BY_SHARE_ICON uses the same "fee.management" key as FEE_MGT_ICON, so both show the same
	 * picture.
	 */
	public static final ImageIcon FEE_BY_SHARE_ICON = IconsResource.getImageIcon("fee.management");
	public static final ImageIcon FEE_ASSOC_PORTF_ICON = IconsResource.getImageIcon("fee.assoc.portf");
	public static final ImageIcon FEE_ASSOC_SHARE_ICON = IconsResource.getImageIcon("fee.assoc.share");
	public static final ImageIcon FEE_ASSOC_COMPOSITE_ICON = IconsResource.getImageIcon("fee.assoc.composite");
	/**
	 * The one-letter variants are what PortfolioTypeIconConverter returns for aggregated and GIPS
	 * composite portfolios. The visitor picks AGGREGATED_PORTFOLIO_ICON and GIPS_COMPOSITE_ICON
	 * instead.
	 */
	public static final ImageIcon AGGREGATED_ICON_ONE_LETTER = IconsResource.getImageIcon("aggregatedPtf");
	public static final ImageIcon STANDARD_PORTFOLIO_ICON = IconsResource.getImageIcon("tree.Portfolio");
	public static final ImageIcon AGGREGATED_PORTFOLIO_ICON = IconsResource.getImageIcon("portfolio.charac.aggregated");
	public static final ImageIcon PTF_REPORTING_ICON = IconsResource.getImageIcon("reporting");
	public static final ImageIcon MEMBERSHIP_PORTF_ICON = IconsResource.getImageIcon("membership.portf");
	public static final ImageIcon MEMBERSHIP_COMPOSITE_ICON = IconsResource.getImageIcon("membership.composite");
	public static final ImageIcon SUB_PORTFOLIO_ICON = IconsResource.getImageIcon("gray.circle");
	public static final ImageIcon BENCHMARK_ICON = IconsResource.getImageIcon("action.bench-caract");
	public static final ImageIcon PORTFOLIO_MANAGER_ICON = IconsResource.getImageIcon("portfolio.manager");
	public static final ImageIcon INDEX_ICON = IconsResource.getImageIcon("action.indice-caract");
	public static final ImageIcon INSTRUMENT_ICON = IconsResource.getImageIcon("IN01");
	public static final ImageIcon PORTF_SHARE_ICON = IconsResource.getImageIcon("action.portfShare");
	/**
	 * Private icons such as this one are reachable only through IconEntityVisitor callbacks, so
	 * changing one only changes findIcon results.
	 */
	private static final ImageIcon SHARE_GROUP_ICON = IconsResource.getImageIcon("configuration");
	private static final ImageIcon T_CURRENCY_ICON = IconsResource.getImageIcon("item.devise");
	private static final ImageIcon CURRENCY_LOT_ICON = IconsResource.getImageIcon("Icon.currency.lots");
	private static final ImageIcon ASSET_ALLOCATION_ICON = IconsResource.getImageIcon("assetAllocation");
	private static final ImageIcon REPORT_AUDIT_ICON = IconsResource.getImageIcon("action.followup");
	private static final ImageIcon QUOTE_ICON = IconsResource.getImageIcon("IN12");
	private static final ImageIcon INSTR_INDICATOR_ICON = IconsResource.getImageIcon("IN13");
	private static final ImageIcon KEYRATES_ICON = IconsResource.getImageIcon("IN14");
	private static final ImageIcon YIELD_CURVE_ICON = IconsResource.getImageIcon("courbe");
	private static final ImageIcon TRANSACTION_ICON = IconsResource.getImageIcon("PF15");
	public static final ImageIcon CLASSIFICATION_ICON = IconsResource.getImageIcon("Classification");
	private static final ImageIcon DATA_IMPORT_ICON = IconsResource.getImageIcon("dataImport");
	private static final ImageIcon TREATMENTS_ICON = IconsResource.getImageIcon("action_treatment");
	private static final ImageIcon ADDITIONNAL_TREATMENT_ICON = IconsResource.getImageIcon("additionnalTreatment");
	/**
	 * EMPTY_ICON is the common fallback: it is the visitor's starting value, what findIcon returns
	 * on any exception, and what PortfolioTypeIconConverter returns for types it does not map.
	 */
	public static final ImageIcon EMPTY_ICON = IconsResource.getImageIcon("blank.icon");
	/**
	 * NULL_ICON comes from the no-argument ImageIcon constructor, so it holds no image, unlike
	 * EMPTY_ICON which loads the "blank.icon" resource.
	 */
	public static final ImageIcon NULL_ICON = new ImageIcon();
	public static final ImageIcon DEFAULT_RESULTS = IconsResource.getImageIcon("result.default");
	public static final ImageIcon WORKFLOW_ICON = IconsResource.getImageIcon("workflowProcess");
	private static final ImageIcon SHARED_CATEGORY_ICON = IconsResource.getImageIcon("sharedTypo");
	public static final ImageIcon SQL_ICON = IconsResource.getImageIcon("item.sql_client");
	public static final ImageIcon PROCSTO_ICON = IconsResource.getImageIcon("item.sql_procsto");
	public static final ImageIcon BATCH_ICON = IconsResource.getImageIcon("batch");
	public static final ImageIcon FIRM_ICON = IconsResource.getImageIcon("gipsFirm");
	public static final ImageIcon LOM_FIRM_ICON = IconsResource.getImageIcon("lomFirm");
	public static final ImageIcon ADMINISTRATIVE_COMPOSITE_ICON = IconsResource.getImageIcon("administrative");
	public static final ImageIcon LIMITED_POOLED_FUND_COMPOSITE_ICON = IconsResource.getImageIcon("limitedPooledFund");
	public static final ImageIcon BROAD_POOLED_FUND_COMPOSITE_ICON = IconsResource.getImageIcon("broadPooledFund");
	public static final ImageIcon COMPOSITE_IN_LOM_FIRM_ICON = IconsResource.getImageIcon("compositeInLomFirm");
	public static final ImageIcon GIPS_COMPOSITE_ICON = IconsResource.getImageIcon("portfolio.charac.composite");
	public static final ImageIcon GIPS_PORTFOLIO_RETURNS_ICON = IconsResource.getImageIcon("gips.portfolioReturns.results");
	public static final ImageIcon GIPS_ICON_ONE_LETTER = IconsResource.getImageIcon("gipsPtf");
	public static final ImageIcon LINKED_FUND_ICON = IconsResource.getImageIcon("linkedfund");
	public static final ImageIcon LINKED_FUND_CONSTITUENTS_ICON = IconsResource.getImageIcon("linkedfundConstituents");
	public static final ImageIcon COMMENT_CATEGORY_TYPE_ICON = IconsResource.getImageIcon("category.type.comment");
	public static final ImageIcon DISCLOSURE_CATEGORY_TYPE_ICON = IconsResource.getImageIcon("category.type.disclosure");
	public static final ImageIcon FOOTNOTE_CATEGORY_TYPE_ICON = IconsResource.getImageIcon("category.type.footnote");
	public static final ImageIcon GIPS_DISCLOSURE_CATEGORY_TYPE_ICON = IconsResource.getImageIcon("category.type.gips");
	public static final ImageIcon COMMENT_CATEGORY_ICON = IconsResource.getImageIcon("category.comment");
	public static final ImageIcon DISCLOSURE_CATEGORY_ICON = IconsResource.getImageIcon("category.disclosure");
	public static final ImageIcon FOOTNOTE_CATEGORY_ICON = IconsResource.getImageIcon("category.footnote");
	public static final ImageIcon GIPS_CATEGORY_ICON = IconsResource.getImageIcon("category.gips");
	public static final ImageIcon COMMENT_COMMENTARY_ICON = IconsResource.getImageIcon("commentary.comment");
	public static final ImageIcon DISCLOSURE_COMMENTARY_ICON = IconsResource.getImageIcon("commentary.disclosure");
	public static final ImageIcon FOOTNOTE_COMMENTARY_ICON = IconsResource.getImageIcon("commentary.footnote");
	public static final ImageIcon GIPS_COMMENTARY_ICON = IconsResource.getImageIcon("commentary.gips");
	public static final ImageIcon COMMENT_ICON = IconsResource.getImageIcon("pageDocument");
	public static final ImageIcon GIPS_ASSOC_DISCLOSURE_ICON = IconsResource.getImageIcon("commentary.assoc.gips");
	public static final ImageIcon GIPS_ASSOC_FIRM_PTF_ICON = IconsResource.getImageIcon("assocFirmPortfolio");
	public static final ImageIcon GIPS_COMPOSITE_ASSOC_BMK_ICON = IconsResource.getImageIcon("composite.benchmark");
	public static final ImageIcon PTF_BMK_WEIGHTS_DEF_ICON = IconsResource.getImageIcon("strategic.weights");
	public static final ImageIcon OPEN_GROUP_ICON = IconsResource.getImageIcon("folder");
	public static final ImageIcon CLOSED_GROUP_ICON = IconsResource.getImageIcon("folder_closed");
	public static final ImageIcon USER_GROUP = IconsResource.getImageIcon("userGroup");
	public static final ImageIcon BENCHMARK_BOB_ICON = IconsResource.getImageIcon("action.bench-blend-of-blends-caract");
	public static final ImageIcon PRECISION_ICON = IconsResource.getImageIcon("precision");
	public static final ImageIcon X_PERF_ICON = IconsResource.getImageIcon("xperf.icon");
	public static final ImageIcon THIRD_PARTY_ICON = IconsResource.getImageIcon("client");
	
    /**
     * Retourne l'icône associée à l'entité dont l'ID et le type sont spécifiés.
     */    
    public static ImageIcon findIcon(Integer entityTypeId, Integer entityId, ReadOnlyMoSet moSet){
    	// The try covers the visitor dispatch and the portfolio lookup; any exception raised there
    	// is swallowed and turned into EMPTY_ICON instead of reaching UI code.
    	try {
        	// 96 : type d'entité X-Perf
        	if(IntegerUtils.equals(Integer.valueOf(96), entityTypeId)){
        		return X_PERF_ICON;
        	}
        	else{
        		// The visitor is given entityId and moSet so that visitPortfolio can inspect the
        		// actual portfolio; every other callback ignores these two values.
        		IconEntityVisitor visitor = new IconEntityVisitor(entityId, moSet);
                // TEntityTypeType.visit chooses the callback for entityTypeId. Callbacks only
                // assign the icon field, which getIcon reads back on the next line.
                TEntityTypeType.visit(entityTypeId, visitor);
                return visitor.getIcon();
        	}
        }
        catch (Exception c) {
            // Errors from dispatch or from the portfolio lookup end here as the blank icon.
            return EMPTY_ICON;
        }	
    	
    }

    /**
     * Retourne l'icône associée à l'entité dont le type est spécifié.
     */    
    public static ImageIcon findIcon(Integer entityTypeId){
    	// With no entity id or object set available, this variant cannot tell portfolio kinds
    	// apart.
    	try {
        	// 96 : type d'entité X-Perf, 104 : tiers
        	if(IntegerUtils.equals(Integer.valueOf(96), entityTypeId)){
        		return X_PERF_ICON;
        	}
        	else if(IntegerUtils.equals(Integer.valueOf(104), entityTypeId)){
        		return THIRD_PARTY_ICON;
        	}
        	else{
        		// The no-argument visitor has a null moSet, so visitPortfolio stops at
        		// STANDARD_PORTFOLIO_ICON. For example, a portfolio type id returns the standard
        		// icon even for an aggregated portfolio; only the three-argument overload can
        		// detect that case.
        		IconEntityVisitor visitor = new IconEntityVisitor();
                TEntityTypeType.visit(entityTypeId, visitor);
                return visitor.getIcon();	
        	}
        }
        catch (Exception c) {
            // Same fallback as the other overload: any exception gives EMPTY_ICON.
            return EMPTY_ICON;
        }	
    }
	
	/**
	 * Picks the membership icon from the flag alone, without consulting TEntityTypeType or any
	 * stored object.
	 */
	public static Icon getCompositionIcon(boolean isComposite) {
        if (isComposite) {
            return MEMBERSHIP_COMPOSITE_ICON;
        } else {
            return MEMBERSHIP_PORTF_ICON;
        }
    }
	
    /**
     * Collects one icon per lookup: each callback overwrites icon, and getIcon returns whatever
     * was last set. A new visitor is built for each findIcon call, so the mutable icon field is
     * not shared between lookups.
     */
    private static class IconEntityVisitor implements TEntityTypeType.Visitor{
    	
    	private final Integer entityId;
    	private final ReadOnlyMoSet moSet;
        /**
         * Starts at EMPTY_ICON, so types whose callbacks are empty, such as visitTPortfConfig or
         * visitFee, yield the blank icon.
         */
        private ImageIcon icon = EMPTY_ICON;

        /**
         * Used for type-only lookups; visitPortfolio checks the resulting null moSet to skip the
         * object lookup.
         */
        IconEntityVisitor(){
        	this.entityId = null;
        	this.moSet = null;
        }
        
        /**
         * Used when the caller supplies an entity id and an object set. Only visitPortfolio reads
         * them, and it tolerates a null set.
         */
        IconEntityVisitor(Integer entityId, ReadOnlyMoSet moSet){
        	this.entityId = entityId;
        	this.moSet = moSet;
        }

        ImageIcon getIcon(){
            return icon;
        }

        /**
         * The standard icon is set first so it remains whenever refinement is not possible: there
         * is no set, no portfolio under the key, or the portfolio is neither aggregated nor a GIPS
         * composite.
         */
        public void visitPortfolio(){
            icon = STANDARD_PORTFOLIO_ICON;
            
            if(moSet == null){
            	return;
            }
            
        	// Builds a single-value key from the PortfolioType metatype and entityId and searches
        	// only the given set. A portfolio absent from moSet keeps the standard icon.
        	ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
        	if(ptfMo != null){
	            // Aggregated is tested before GIPS composite, so if both tests held, the
	            // aggregated icon would be chosen.
	            if(TPortfolioTypeType.isAggregated(ptfMo)){
	            	icon = AGGREGATED_PORTFOLIO_ICON;
	            }else if(TPortfolioTypeType.isGipsComposite(ptfMo)){
	            	icon = GIPS_COMPOSITE_ICON;
	            }
        	}
        }

        /**
         * Portfolio lots always get the standard icon, with no per-object check.
         */
        public void visitPortfolioLot(){
            icon = STANDARD_PORTFOLIO_ICON;
        }

        public void visitBenchmark(){
            icon = BENCHMARK_ICON;
        }
        
        public void visitBenchmarkLot(){
            icon = BENCHMARK_ICON;
        }

        public void visitBenchmarkInPortfShare(){
            icon = BENCHMARK_ICON;
        }

        public void visitInstrument(){
            icon = INSTRUMENT_ICON;
        }

        public void visitIndex(){
            icon = INDEX_ICON;
        }

        /**
         * Empty callbacks like this one leave icon at EMPTY_ICON, so findIcon returns the blank
         * image for these types.
         */
        public void visitTPortfConfig(){
        }

        public void visitAssetAllocSetting(){
            icon = ASSET_ALLOCATION_ICON;
        }
        
        public void visitAssetAllocationSlot(){
            icon = ASSET_ALLOCATION_ICON;
        }
        
        public void visitShareGroup(){
            icon = SHARE_GROUP_ICON;
        }

        public void visitSharePerfSetting(){
            icon = SHARE_GROUP_ICON;
        }

        public void visitTCurrency(){
            icon = T_CURRENCY_ICON;
        }

        public void visitCurrencyLot(){
            icon = CURRENCY_LOT_ICON;
        }

        public void visitPortfShare(){
            icon = PORTF_SHARE_ICON;
        }

        public void visitReportAudit(){
            icon = REPORT_AUDIT_ICON;
        }

        public void visitQuote(){
            icon = QUOTE_ICON;
        }

        public void visitInstrumentIndicators(){
            icon = INSTR_INDICATOR_ICON;
        }

        public void visitKeyRates(){
        	icon  = KEYRATES_ICON;
        }

        public void visitTreatmentDefinition(){
            icon = TREATMENTS_ICON;
        }
        
        public void visitClassification(){
            icon = CLASSIFICATION_ICON;
        }

        public void visitDataImport(){
            icon = DATA_IMPORT_ICON;
        }
        
        public void visitFormatedData(){
            icon = DATA_IMPORT_ICON;
        }

        public void visitDISession(){
            icon = DATA_IMPORT_ICON;
        }

        public void visitDIStream() {
        	icon = DATA_IMPORT_ICON;
        }
        
        public void visitYieldCurve(){
            icon = YIELD_CURVE_ICON;
        }

        /**
         * A yield curve key point gets no icon, whereas the curve, its lots and its type all get
         * YIELD_CURVE_ICON.
         */
        public void visitYieldCurveKeyPoint(){
        }

        public void visitYieldCurveLot(){
            icon = YIELD_CURVE_ICON;
        }

        public void visitTransaction(){
            icon = TRANSACTION_ICON;
        }

        public void visitTransactionCash(){
            icon = TRANSACTION_ICON;
        }
        public void visitSequence(){}

        public void visitAdditionnalProcess(){
            icon = ADDITIONNAL_TREATMENT_ICON;
        }

        public void visitYieldCurveType(){
            icon = YIELD_CURVE_ICON;
        }
        
        public void visitIndexLot(){
        	icon = INDEX_ICON;
        }
        public void visitGenericEntity(){
        }
        
        public void visitWorkflowProcess(){
        	icon = WORKFLOW_ICON;
        }
        
        public void visitSharedCategory(){
        	icon = SHARED_CATEGORY_ICON;
        }
        
        public void visitReportingTable() {
        }
        public void visitClassificationOverride() {
        }
        
		@Override
		public void visitFirm() {
			icon = FIRM_ICON;
		}
		
		@Override
		public void visitOrganisation() {
			// aucune icône à définir
		}

		@Override
		public void visitComposite() {
			icon = GIPS_COMPOSITE_ICON;
		}

		@Override
		public void visitPortfolioReturn() {
			icon = GIPS_PORTFOLIO_RETURNS_ICON;
		}

		@Override
		public void visitFirmResult() {
			icon = GIPS_PORTFOLIO_RETURNS_ICON;
		}

		@Override
		public void visitCommentCategoryLg() {
			icon = COMMENT_CATEGORY_ICON;
		}

		@Override
		public void visitCommentLg() {
			icon = COMMENT_ICON;
		}

		@Override
		public void visitCommentCategory() {
			icon = COMMENT_CATEGORY_ICON;
		}

		@Override
		public void visitComment() {
			icon = COMMENT_ICON;
		}

		@Override
		public void visitReportingTag() {
		}

		@Override
		public void visitFee() {
		}

		@Override
		public void visitFeeVersion() {
		}

		@Override
		public void visitFeeScale() {
			icon = FEE_SCALE_ICON;
		}

		@Override
		public void visitFeeAssociation() {
		}

		@Override
		public void visitCompositeLot() {
			// Composite lots use the one-letter GIPS icon rather than GIPS_COMPOSITE_ICON, which
			// visitComposite uses.
			icon = GIPS_ICON_ONE_LETTER;
		}

		@Override
		public void visitCompositeReferenceBmk() {
			// Composite reference benchmarks reuse the composite fee-association icon.
			icon = FEE_ASSOC_COMPOSITE_ICON;
		}

		@Override
		public void visitOST() {
		}

		public void visitBenchmarkDefinition() {
		}

		public void visitBackEndLoad() {
		}

		public void visitBackEndLoadRate() {
		}

		public void visitCalcOptionValue() {
		}

		public void visitCalcSetting() {
		}

		public void visitHolding() {
		}

		public void visitNAV() {
		}

		/**
		 * Fetched through IconsResource at visit time rather than from a static field, although
		 * the same key also backs GIPS_ASSOC_FIRM_PTF_ICON.
		 */
		public void visitFirmPortfAssoc() {
			icon = IconsResource.getImageIcon("assocFirmPortfolio");
		}

		public void visitCompositeCurrencyAssoc() {
		}

		public void visitCrossHoldings() {
		}

		public void visitBenchmarkConfig() {
		}

		public void visitPortfolioLanguage() {
		}

		public void visitPeriod() {
		}

		public void visitEffectOverrideRule() {
		}

		public void visitEffectOverrideChange() {
		}

		@Override
		public void visitFirmPeriodAssoc() {
		}
		/**
		 * visitDefault sets nothing, so any type routed to it keeps EMPTY_ICON.
		 */
		@Override
		public void visitDefault() {
		}

		@Override
		public void visitReportingTemplate() {
			// This callback and several below call IconsResource directly, so their icon is
			// fetched on each visit rather than at class initialization.
			this.icon = IconsResource.getImageIcon("reporter");
		}

		@Override
		public void visitShareSourceHolding() {
			this.icon = IconsResource.getImageIcon("holdings");
		}

		@Override
		public void visitBenchmarkRebalancing() {
		}

		@Override
		public void visitShareBackfillSetting() {
		}

		@Override
		public void visitCompositeThreshold() {
		}

		@Override
		public void visitPortfolioManager() {
			this.icon = PORTFOLIO_MANAGER_ICON;
		}

		@Override
		public void visitPortfolioManagerAssoc() {
		}

		@Override
		public void visitAssetClassLot() {
		}

		@Override
		public void visitLinkedFundLot() {
		}

		@Override
		public void visitDataExtractFormat() {
			icon = IconsResource.getImageIcon("dataExtract");
		}

		@Override
		public void visitDataProvider() {
		}

		@Override
		public void visitThirdParty() {
			// Uses the same "client" key as THIRD_PARTY_ICON, so a third party reached through the
			// visitor shows the same image as the type-only shortcut for id 104.
			this.icon = IconsResource.getImageIcon("client");
		}

		@Override
		public void visitInstrumentCheckRule() {
			this.icon = IconsResource.getImageIcon("instrument.check.rule");
		}

		@Override
		public void visitInstrumentCheckTemplate() {
			this.icon = IconsResource.getImageIcon("instrument.check.template");
		}

		@Override
		public void visitCompositeStrategyRule() {
			this.icon = IconsResource.getImageIcon("gips.composite.strategy.management");
			
		}

		@Override
		public void visitCompositeStrategyAssoc() {
		}

		@Override
		public void visitEntityType() {
			this.icon = IconsResource.getImageIcon("entity.entityType");
		}

		@Override
		public void visitCalendar() {
			this.icon = IconsResource.getImageIcon("item.calendar");
		}

		@Override
		public void visitPortfolioValidationState() {
		}

		@Override
		public void visitInstrumentExternalCode() {
		}

		
    }
    
}
