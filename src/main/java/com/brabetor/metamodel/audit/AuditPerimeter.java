/*
 * Maps an audit perimeter type id to the names of the metamodel object types it covers, and from
 * those to the names of the object types that hold their audit records. getAuditedTypeNames
 * creates a fresh AuditedTypeNamesVisitor and passes it with the id to
 * TAuditPerimeterTypeType.visit. The visit method that runs stores a list of type names, which is
 * then sorted and returned. getAuditTypeNames builds on that list: it resolves each name through
 * BrabetorTypesRepository, asks AuditUtils for its AuditInfo, and collects the audit id's object
 * type name into a set. An AuditPerimeter instance only carries the ManagedObject it was built
 * from.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexPerformancesType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.metamodel.instrument.InstrBasketCompoType;
import com.brabetor.metamodel.instrument.InstrBasketType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds one perimeter's ManagedObject. The type-name lookups are static and work from a perimeter
 * type id alone, so they need no instance.
 */
public class AuditPerimeter {
	/**
	 * Set once in the constructor and only read back through the package-private getter.
	 */
	private final ManagedObject tAuditPerimeterTypeMo;
	
	/**
	 * The classification perimeter audits these segment, group, hierarchy and typology types.
	 * visitClassificationCharac copies their names in this array order, and the list is sorted
	 * afterwards, so reordering this array does not change that perimeter's result.
	 */
	public static final ObjectType[] CLASSIF_OBJECT_TYPES = { UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE, UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE, UdGroupCurrencyType.INSTANCE, TypologyGroupType.INSTANCE };
	
	/**
	 * Package-private, so only code in this package can wrap a perimeter ManagedObject. The
	 * argument is stored as given.
	 */
	AuditPerimeter(final ManagedObject tAuditPerimeterTypeMo) {
		this.tAuditPerimeterTypeMo = tAuditPerimeterTypeMo;
	}

	ManagedObject getTAuditPerimeterTypeMo() {
		return tAuditPerimeterTypeMo;
	}
	
	/**
	 * A new visitor is created on every call, so separate calls share no list and the in-place
	 * sort touches only this call's result. The returned list is whatever the chosen visit method
	 * built: immutable from Collections.singletonList, fixed-size from Arrays.asList, or a
	 * growable ArrayList for classification. Callers should therefore not add to or remove from
	 * it.
	 */
	public static List<String> getAuditedTypeNames(final Integer auditPerimeterTypeId) {
		final AuditedTypeNamesVisitor auditedTypeNamesVisitor = new AuditedTypeNamesVisitor();
		
		// Control passes into TAuditPerimeterTypeType, which calls back one of the visitor's
		// methods. If it calls none, the visitor's list stays null, and the sort in the visitor's
		// getter then throws NullPointerException.
		TAuditPerimeterTypeType.visit(auditPerimeterTypeId, auditedTypeNamesVisitor);
	
		// The returned list is sorted by natural String order before it is handed back.
		return auditedTypeNamesVisitor.getAuditedTypeNames();
	}

	/**
	 * Converts audited type names into audit type names. Several audited types can share one audit
	 * type, so the result is a set and not a list. For example, if the three fee types listed by
	 * visitFeeCharac were all audited into one audit object type, the set would hold a single
	 * name.
	 */
	static Set<String> getAuditTypeNames(final Integer auditPerimeterTypeId) {
		// A HashSet drops duplicate names and keeps no order, so callers cannot rely on the sorted
		// order of getAuditedTypeNames here.
		final Set<String> auditTypeNames = new HashSet<String>();
		
		// This reuses the public lookup, so every null and empty case of the visit applies here as
		// well.
		final List<String> auditedTypeNames = getAuditedTypeNames(auditPerimeterTypeId);
		
		for (final String auditedTypeName : auditedTypeNames) {
			// Each name is turned back into an ObjectType through the repository's current
			// instance before its audit metadata is read. The names therefore have to match what
			// the repository registers.
			final AuditInfo auditInfo = AuditUtils.getAuditInfo(BrabetorTypesRepository.get().getObjectType(auditedTypeName));
			
			// A type with no AuditInfo is skipped without error, so the resulting set can be
			// smaller than the audited list, or empty.
			if (auditInfo != null) {
				// The value added is the name of the audit id's object type, not the name of the
				// audited type itself.
				auditTypeNames.add(auditInfo.getAuditId().getObjectType().getName());
			}
		}
		
		return auditTypeNames;
	}

	/**
	 * Each visit method replaces auditedTypeNames with the types for one perimeter kind. The
	 * visitor is built for a single dispatch and read once through getAuditedTypeNames.
	 */
	private static class AuditedTypeNamesVisitor implements TAuditPerimeterTypeType.Visitor {
		/**
		 * Null until a visit method runs. Every visit method assigns a new list rather than
		 * appending, so if more than one ran, only the last assignment would be kept.
		 */
		List<String> auditedTypeNames;

		@Override
		public void visitPortfolioCharacteristics() {
			// The portfolio characteristics perimeter covers only the portfolio type.
			// visitCompositeCharac and visitCompositeThreshold also include it alongside their
			// GIPS types.
			auditedTypeNames = Collections.singletonList(PortfolioType.INSTANCE.getName());
		}

		@Override
		public void visitFeePortfolioAssociations() {
			// The fee-to-portfolio, fee-to-composite, fee-to-share, share-to-fee, composite-to-fee
			// and portfolio-to-fee perimeters all return FeeAssocType. These perimeters differ in
			// the direction they are viewed from, not in the object type they audit.
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitFeeCompositesAssociations() {
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitFeeShareAssociations() {
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitShareFeesAssociations() {
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeFeesAssociations() {
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioFeesAssociations() {
			auditedTypeNames = Collections.singletonList(FeeAssocType.INSTANCE.getName());
		}

		@Override
		public void visitFeeCharac() {
			// The fee characteristics perimeter spans three types: the fee, its scale and its
			// version.
			auditedTypeNames = Arrays.asList(new String[] { FeeType.INSTANCE.getName(), FeeScaleType.INSTANCE.getName(), FeeVersionType.INSTANCE.getName() });
		}
		
		@Override
		public void visitClassificationCharac() {
			// An ArrayList is used here because entries are added in a loop. The list is built
			// afresh on each call, so sorting it never affects CLASSIF_OBJECT_TYPES.
			auditedTypeNames = new ArrayList<String>();
			
			for (final ObjectType classifObjectType : AuditPerimeter.CLASSIF_OBJECT_TYPES) {
				auditedTypeNames.add(classifObjectType.getName());
			}
		}

		@Override
		public void visitInstrumentCharac() {
			auditedTypeNames = Collections.singletonList(ATTRInstrumentType.INSTANCE.getName());
		}

		@Override
		public void visitInstrumentTypogen() {
			auditedTypeNames = Collections.singletonList(AttrInstrumentTypogenType.INSTANCE.getName());
		}

		@Override
		public void visitInstrExceptions() {
			// Instrument exceptions and portfolio exceptions (visitPortfExceptions) both audit
			// PtfClassificationOverrideType. Both perimeters therefore resolve to the same audit
			// type.
			auditedTypeNames = Collections.singletonList(PtfClassificationOverrideType.INSTANCE.getName());
		}

		@Override
		public void visitOst() {
			auditedTypeNames = Collections.singletonList(ATTRCorpActionType.INSTANCE.getName());
		}

		@Override
		public void visitPrices() {
			auditedTypeNames = Collections.singletonList(QuoteType.INSTANCE.getName());
		}

		@Override
		public void visitRiskNumbers() {
			auditedTypeNames = Collections.singletonList(InstrumentIndicatorsType.INSTANCE.getName());
		}

		@Override
		public void visitExtendedRiskNumbers() {
			auditedTypeNames = Collections.singletonList(KeyRatesType.INSTANCE.getName());
		}

		@Override
		public void visitExternalIndicators() {
			auditedTypeNames = Collections.singletonList(InstrFreeIndicatorsType.INSTANCE.getName());
		}

		@Override
		public void visitAdditionalSecurityCodes() {
			auditedTypeNames = Collections.singletonList(InstrExternalCodeType.INSTANCE.getName());
		}

		@Override
		public void visitCashFlows() {
			auditedTypeNames = Collections.singletonList(CashFlowType.INSTANCE.getName());
		}

		@Override
		public void visitBasket() {
			// The basket perimeter covers both the basket and its composition type. After sorting,
			// their order depends on their names, not on the order written here.
			auditedTypeNames = Arrays.asList(new String[] { InstrBasketType.INSTANCE.getName(), InstrBasketCompoType.INSTANCE.getName() });
		}

		@Override
		public void visitProxy() {
			auditedTypeNames = Collections.singletonList(InstrProxyType.INSTANCE.getName());
		}

		@Override
		public void visitIndexCharac() {
			auditedTypeNames = Collections.singletonList(CompositeIndexType.INSTANCE.getName());
		}

		@Override
		public void visitIndexValuations() {
			auditedTypeNames = Collections.singletonList(IndexQuoteType.INSTANCE.getName());
		}

		@Override
		public void visitIndexCompositions() {
			auditedTypeNames = Collections.singletonList(IndexWeightingsType.INSTANCE.getName());
		}

		@Override
		public void visitPeerGroup() {
			auditedTypeNames = Collections.singletonList(IndexPerformancesType.INSTANCE.getName());
		}

		@Override
		public void visitBenchmarkCharac() {
			// The benchmark characteristics perimeter covers the benchmark, its definition and its
			// rebalancing type.
			auditedTypeNames = Arrays.asList(new String[] { BenchmarkType.INSTANCE.getName(), BenchmarkDefinitionType.INSTANCE.getName(), BenchmarkRebalancingType.INSTANCE.getName() });
		}

		@Override
		public void visitBenchmarkTypogen() {
			auditedTypeNames = Collections.singletonList(BenchmarkTypogenType.INSTANCE.getName());
		}

		@Override
		public void visitBenchmarkCompositesAssociations() {
			// Benchmark-to-composite and composite-to-benchmark associations are the same
			// GipsReferenceAssocType, seen from either side.
			auditedTypeNames = Collections.singletonList(GipsReferenceAssocType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeBenchmarksAssociations() {
			auditedTypeNames = Collections.singletonList(GipsReferenceAssocType.INSTANCE.getName());
		}
		
		@Override
		public void visitBenchmarkConfiguration() {
			// This list is the same as the one in visitPortfConfiguration: the link between
			// portfolio and benchmark, plus calculation settings and their option values.
			auditedTypeNames = Arrays.asList(new String[] { ATTRLinkAttrPtfBenchType.INSTANCE.getName(), CalcSettingType.INSTANCE.getName(), CalcOptionValueType.INSTANCE.getName() });
		}

		@Override
		public void visitPortfShareCharac() {
			auditedTypeNames = Collections.singletonList(PortfolioShareClassType.INSTANCE.getName());
		}

		@Override
		public void visitPortfShareNav() {
			// Share NAV and portfolio NAV (visitPortfolioNav) both map to ShareNetValueType.
			auditedTypeNames = Collections.singletonList(ShareNetValueType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioTypogen() {
			auditedTypeNames = Collections.singletonList(PortfolioTypogenType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioVersions() {
			// Portfolio versions and composite versions (visitCompositeVersions) both audit
			// GipsHistoricCharacType. Likewise, portfolio and composite typogen both audit
			// PortfolioTypogenType.
			auditedTypeNames = Collections.singletonList(GipsHistoricCharacType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioMemberships() {
			// Portfolio memberships, composite memberships and portfolio-to-composite associations
			// (visitPortfolioCompositeAssoc) all audit PortfolioHierarchyCompositionType.
			auditedTypeNames = Collections.singletonList(PortfolioHierarchyCompositionType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioNav() {
			auditedTypeNames = Collections.singletonList(ShareNetValueType.INSTANCE.getName());
		}

		@Override
		public void visitHolding() {
			auditedTypeNames = Collections.singletonList(ATTRHoldingType.INSTANCE.getName());
		}

		@Override
		public void visitTransaction() {
			// The transaction perimeter covers both the transaction type and its cash variant.
			auditedTypeNames = Arrays.asList(new String[] { ATTRTransactionType.INSTANCE.getName(), ATTRTransactionCashType.INSTANCE.getName() });
		}

		@Override
		public void visitPortfExceptions() {
			auditedTypeNames = Collections.singletonList(PtfClassificationOverrideType.INSTANCE.getName());
		}
		
		@Override
		public void visitPortfConfiguration() {
			auditedTypeNames = Arrays.asList(new String[] { ATTRLinkAttrPtfBenchType.INSTANCE.getName(), CalcSettingType.INSTANCE.getName(), CalcOptionValueType.INSTANCE.getName() });
		}
		
		@Override
		public void visitCompositeCharac() {
			// A composite is audited through the portfolio type, the GIPS composite type and the
			// language-specific entity description type.
			auditedTypeNames = Arrays.asList(new String[] { PortfolioType.INSTANCE.getName(), GipsCompositeType.INSTANCE.getName(), EntityDescriptionLgType.INSTANCE.getName() });
		}

		@Override
		public void visitCompositeTypogen() {
			auditedTypeNames = Collections.singletonList(PortfolioTypogenType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeVersions() {
			auditedTypeNames = Collections.singletonList(GipsHistoricCharacType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeMemberships() {
			auditedTypeNames = Collections.singletonList(PortfolioHierarchyCompositionType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeThreshold() {
			// Threshold checks are audited together with the portfolio type, because both names
			// are returned here.
			auditedTypeNames = Arrays.asList(new String[] { PortfolioType.INSTANCE.getName(), GipsThresholdCheckType.INSTANCE.getName() });
		}

		@Override
		public void visitGipsDisclosuresAssoc() {
			// Every disclosure or comment association perimeter returns CommentAssocType. These
			// are: GIPS, composite GIPS, firm, footnote and management comment associations.
			auditedTypeNames = Collections.singletonList(CommentAssocType.INSTANCE.getName());
		}

		@Override
		public void visitGipsCompositeGipsDisclosuresAssoc() {
			auditedTypeNames = Collections.singletonList(CommentAssocType.INSTANCE.getName());
		}

		@Override
		public void visitYieldCurveCharac() {
			// The yield curve characteristics perimeter covers the curve and its filtered
			// instruments. The curve's points and key points belong to the separate yields
			// perimeter.
			auditedTypeNames = Arrays.asList(new String[] { YieldCurveType.INSTANCE.getName(), YieldCurveFilteredInstrType.INSTANCE.getName() });
		}

		@Override
		public void visitYields() {
			auditedTypeNames = Arrays.asList(new String[] { YieldCurvePointType.INSTANCE.getName(), YieldCurveKPType.INSTANCE.getName() });
		}

		@Override
		public void visitFirmCharac() {
			auditedTypeNames = Collections.singletonList(GipsFirmType.INSTANCE.getName());
		}

		@Override
		public void visitAum() {
			// The AUM perimeter audits firm result rows (GipsFirmResultType), not the firm type
			// itself.
			auditedTypeNames = Collections.singletonList(GipsFirmResultType.INSTANCE.getName());
		}

		@Override
		public void visitFirmDisclosuresAssoc() {
			auditedTypeNames = Collections.singletonList(CommentAssocType.INSTANCE.getName());
		}

		@Override
		public void visitFirmDescriptionsAndSettings() {
			auditedTypeNames = Collections.singletonList(GipsFirmPeriodAssocType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeReportingCurrencies() {
			auditedTypeNames = Collections.singletonList(GipsCompositeCurrencyAssocType.INSTANCE.getName());
		}

		@Override
		public void visitFirmPortfolioAssoc() {
			// Firm-to-portfolio and portfolio-to-firm (visitPortfolioFirmAssoc) associations both
			// audit GipsFirmAssocType.
			auditedTypeNames = Collections.singletonList(GipsFirmAssocType.INSTANCE.getName());
		}

		@Override
		public void visitCrossHoldings() {
			auditedTypeNames = Collections.singletonList(GipsCrossHoldingType.INSTANCE.getName());
		}

		@Override
		public void visitDisclosureCharac() {
			// The same four comment types are listed here and in visitDisclosuresFootnotesCharac
			// and visitManagementCommentCharac, in a different order. Because getAuditedTypeNames
			// sorts the list, all three perimeters yield identical lists.
			auditedTypeNames = Arrays.asList(new String[] { CommentType.INSTANCE.getName(), CommentLgType.INSTANCE.getName(), CommentCategoryType.INSTANCE.getName(), CommentCategoryLgType.INSTANCE.getName() });
		}

		@Override
		public void visitDisclosuresFootnotesCharac() {
			auditedTypeNames = Arrays.asList(new String[] { CommentType.INSTANCE.getName(), CommentCategoryType.INSTANCE.getName(), CommentLgType.INSTANCE.getName(), CommentCategoryLgType.INSTANCE.getName() });
		}

		@Override
		public void visitDisclosureReportingTag() {
			// The disclosure reporting tag and footnote reporting tag
			// (visitDisclosuresFootnotesReportingTag) perimeters both return the tag type and its
			// association type.
			auditedTypeNames = Arrays.asList(new String[] { ReportingTagType.INSTANCE.getName(), ReportingTagAssocType.INSTANCE.getName() });
		}

		@Override
		public void visitExchangeRate() {
			auditedTypeNames = Collections.singletonList(CurrencyQuoteType.INSTANCE.getName());
		}

		@Override
		public void visitDisclosuresFootnotesAssoc() {
			auditedTypeNames = Collections.singletonList(CommentAssocType.INSTANCE.getName());
		}

		@Override
		public void visitDisclosuresFootnotesReportingTag() {
			auditedTypeNames = Arrays.asList(new String[] { ReportingTagType.INSTANCE.getName(), ReportingTagAssocType.INSTANCE.getName() });
		}

		@Override
		public void visitPortfShareBackEndLoad() {
			// The back-end load perimeter covers the load definition and its rates.
			auditedTypeNames = Arrays.asList(new String[] { BackEndLoadType.INSTANCE.getName(), BackEndLoadRateType.INSTANCE.getName() });
		}

		@Override
		public void visitManagementCommentAssoc() {
			auditedTypeNames = Collections.singletonList(CommentAssocType.INSTANCE.getName());
		}

		@Override
		public void visitManagementCommentCharac() {
			auditedTypeNames = Arrays.asList(new String[] { CommentType.INSTANCE.getName(), CommentCategoryType.INSTANCE.getName(), CommentLgType.INSTANCE.getName(), CommentCategoryLgType.INSTANCE.getName() });
		}
		
		@Override
		public void visitPortfolioFirmAssoc() {
			auditedTypeNames = Collections.singletonList(GipsFirmAssocType.INSTANCE.getName());
		}
		
		@Override
		public void visitPortfolioCompositeAssoc() {
			auditedTypeNames = Collections.singletonList(PortfolioHierarchyCompositionType.INSTANCE.getName());
		}
		
		@Override
		public void visitPortfolioReturns() {
			auditedTypeNames = Collections.singletonList(GipsPortfolioReturnsType.INSTANCE.getName());
		}
		
		@Override
		public void visitPortfolioLanguage() {
			auditedTypeNames = Collections.singletonList(PortfolioLanguageType.INSTANCE.getName());
		}
		
		@Override
		public void visitShareSources() {
			// The share sources perimeter audits ShareSourceHoldingType. Backfill settings are
			// handled on their own by visitShareBackfillSettings.
			auditedTypeNames = Collections.singletonList(ShareSourceHoldingType.INSTANCE.getName());
		}
		
		@Override
		public void visitShareBackfillSettings() {
			auditedTypeNames = Collections.singletonList(ShareBackfillSettingType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioManagerCharac() {
			auditedTypeNames = Collections.singletonList(PortfolioManagerType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioManagerAssoc() {
			auditedTypeNames = Collections.singletonList(PortfolioManagerAssocType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioLifePeriods() {
			auditedTypeNames = Collections.singletonList(PortfolioLifePeriodType.INSTANCE.getName());
		}

		@Override
		public void visitInstrumentCheckRule() {
			// The instrument check rule, template and acknowledgement each form their own
			// perimeter. The acknowledgement type comes from the results metamodel.
			auditedTypeNames = Collections.singletonList(InstrumentCheckRuleType.INSTANCE.getName());
		}

		@Override
		public void visitInstrumentCheckTemplate() {
			auditedTypeNames = Collections.singletonList(InstrumentCheckTemplateType.INSTANCE.getName());
		}

		@Override
		public void visitInstrumentCheckAck() {
			auditedTypeNames = Collections.singletonList(InstrumentCheckAckType.INSTANCE.getName());
		}

		@Override
		public void visitCompositeStrategy() {
			// The composite strategy perimeter audits the strategy rule type from the GIPS setting
			// package. Strategy-to-composite associations are handled by
			// visitCompositeStrategyAssoc.
			auditedTypeNames = Collections.singletonList(CompositeStrategyRuleType.INSTANCE.getName());		
		}

		@Override
		public void visitCompositeStrategyAssoc() {
			auditedTypeNames = Collections.singletonList(CompositeStrategyAssocType.INSTANCE.getName());
		}

		@Override
		public void visitPortfolioValidationState() {
			auditedTypeNames = Collections.singletonList(PortfolioValidationStateType.INSTANCE.getName());
		}
		
		/**
		 * This sorts the stored list in place and returns that same list, not a copy. It must be
		 * called after the visit, because before that the field is null and the sort throws
		 * NullPointerException.
		 */
		List<String> getAuditedTypeNames() {
			Collections.sort(auditedTypeNames);
			return auditedTypeNames;
		}
	}
}
