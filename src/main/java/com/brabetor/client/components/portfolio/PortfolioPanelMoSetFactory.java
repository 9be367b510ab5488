/*
 * Gathers into one MoSet all the data the portfolio panel shows for a single portfolio. A caller
 * gets an instance from initWith with a MoAccess and a portfolio id, then calls buildMoSet.
 * buildMoSet asks each private getter for a MoQuery array, and most of those queries are filtered
 * by the stored portfolioId. It merges the arrays and runs them in a single runQueries call. It
 * then adds cached typologies, DRIM information, built-in typology MOs, composite return settings
 * and third parties, and finally replaces the graphical benchmark entries using the finished set.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.TCompositeReturnManagementType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TFragmentationRatioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TClientTypeLgType;
import com.brabetor.metamodel.typology.TClientTypeType;
import com.brabetor.metamodel.typology.TCobCategoryTypeLgType;
import com.brabetor.metamodel.typology.TCobCategoryTypeType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TFundTypeLgType;
import com.brabetor.metamodel.typology.TFundTypeType;
import com.brabetor.metamodel.typology.TGuaranteeTypeLgType;
import com.brabetor.metamodel.typology.TGuaranteeTypeType;
import com.brabetor.metamodel.typology.TGuiseCategoryLgType;
import com.brabetor.metamodel.typology.TGuiseCategoryType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeLgType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TJuridicalRightLgType;
import com.brabetor.metamodel.typology.TJuridicalRightType;
import com.brabetor.metamodel.typology.TJuridicalTypeLgType;
import com.brabetor.metamodel.typology.TJuridicalTypeType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TShareCategoryLgType;
import com.brabetor.metamodel.typology.TShareCategoryType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TSubscriptionModeLgType;
import com.brabetor.metamodel.typology.TSubscriptionModeType;
import com.brabetor.metamodel.typology.TValuationDayLgType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.TValuationModeLgType;
import com.brabetor.metamodel.typology.TValuationModeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TDiscountInterestType;
import com.brabetor.metamodel.typology.internaltypology.TDiscretionaryType;
import com.brabetor.metamodel.typology.internaltypology.TFeePayingType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMainAlternateCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRestructuringType;
import com.brabetor.metamodel.typology.internaltypology.TReturnsTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.metamodel.typology.management.TManagementFormLgType;
import com.brabetor.metamodel.typology.management.TManagementFormType;
import com.brabetor.metamodel.typology.management.TManagementProcessLgType;
import com.brabetor.metamodel.typology.management.TManagementProcessType;
import com.brabetor.metamodel.typology.management.TManagementStyleLgType;
import com.brabetor.metamodel.typology.management.TManagementStyleType;
import com.brabetor.metamodel.typology.management.TManagementTypeLgType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instances are created only through initWith, because the constructor is private. Both fields are
 * final, so one instance serves exactly one portfolio, and every call to buildMoSet reads the
 * database again.
 */
public class PortfolioPanelMoSetFactory {

	/**
	 * These typology types are not queried. buildMoSet passes the whole array to
	 * moAccess.getFromCache, so every MoSet gets their MOs from the cache. To make another cached
	 * typology available to the panel, add its INSTANCE here.
	 */
	public static final ObjectType[] PORTFOLIO_TYPOLOGIES_IN_DB_TYPE = {
			TJuridicalFormTypeType.INSTANCE,
			TJuridicalFormTypeLgType.INSTANCE,
			TJuridicalRightType.INSTANCE,
			TJuridicalRightLgType.INSTANCE,
			TJuridicalTypeType.INSTANCE,
			TJuridicalTypeLgType.INSTANCE,
			TManagementFormType.INSTANCE,
			TManagementFormLgType.INSTANCE,
			TManagementProcessType.INSTANCE,
			TManagementProcessLgType.INSTANCE,
			TManagementTypeType.INSTANCE,
			TManagementTypeLgType.INSTANCE,
			TManagementStyleType.INSTANCE,
			TManagementStyleLgType.INSTANCE,
			TCobCategoryTypeType.INSTANCE,
			TCobCategoryTypeLgType.INSTANCE,
			TClientTypeType.INSTANCE,
			TClientTypeLgType.INSTANCE,
			TCountryType.INSTANCE,
			TCountryLgType.INSTANCE,
			TValuationPointType.INSTANCE,
			TCurrencyType.INSTANCE,
			TCurrencyLgType.INSTANCE,
			TFrequencyType.INSTANCE,
			TFrequencyLgType.INSTANCE,
			TFundTypeType.INSTANCE,
			TFundTypeLgType.INSTANCE,
			TValuationModeType.INSTANCE,
			TValuationModeLgType.INSTANCE,
			TDataProviderType.INSTANCE,
			TGuaranteeTypeType.INSTANCE,
			TGuaranteeTypeLgType.INSTANCE,
			TEntityTypeType.INSTANCE,
			TTypogenClassType.INSTANCE,
			TTypogenTypeType.INSTANCE,
			TTypogenTypeLgType.INSTANCE,
			TTypogenValueType.INSTANCE,
			TTypogenValueLgType.INSTANCE,
			TSubscriptionModeType.INSTANCE,
			TSubscriptionModeLgType.INSTANCE,
			TFragmentationRatioType.INSTANCE,
			TShareClassType.INSTANCE,
			TShareClassLgType.INSTANCE,
			TSharesTypeType.INSTANCE,
			TSharesTypeLgType.INSTANCE,
			TechEntityType.INSTANCE,
			TechUserType.INSTANCE,
			TGuiseCategoryType.INSTANCE,
			TGuiseCategoryLgType.INSTANCE,
			TValuationDayType.INSTANCE,
			TValuationDayLgType.INSTANCE,
			TShareCategoryType.INSTANCE,
			TShareCategoryLgType.INSTANCE,
			TNavPriceAssocType.INSTANCE,
			TNavPriceAssocLgType.INSTANCE,
			TSourceHoldingType.INSTANCE,
			TSourceHoldingLgType.INSTANCE,
			TPortfConfigType.INSTANCE,
			TPortfConfigLgType.INSTANCE

	};

	/**
	 * Holds MOs that come from each internal typology's getInitialMos rather than from the
	 * database. It is filled once by the static block below, and every buildMoSet call on every
	 * instance adds this same list.
	 */
	public static final MoList PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB = new MoList();
	static {
		// The block runs once, when the class initialises, so the list is complete before the
		// first initWith call. Each line appends that typology's initial MOs in the order written.
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TDiscountInterestType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TMarReferenceType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TAnnualisationUnderOneYearType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TGipsHistoricCharacTypeType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TGipsFirmTypeType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TFeePayingType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TRestructuringType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TDiscretionaryType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TFeesMethodologyType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TManagementFeesType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TReturnsTypeType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TDiscretionaryType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TTotalReturnNetOrGrossShareValueType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TCompositeReturnManagementType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TKIIDFundTypeType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TMainAlternateCurrencyType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TShareNavValuationType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TPShareType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TPortfolioTypeType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TYesNoType.INSTANCE.getInitialMos());
		PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB.addAll(TOptionBreakdownModeType.INSTANCE.getInitialMos());
	}

	/**
	 * Source of the cache, the locale, the query builders and query execution for every step of
	 * buildMoSet.
	 */
	private final MoAccess moAccess;
	/**
	 * Id of the portfolio being shown. Most constraints compare a portfolio, share-class,
	 * composite or entity id field with it.
	 */
	private final Integer portfolioId;

	/**
	 * Takes both arguments as given, without any check. They are only used when buildMoSet runs.
	 */
	public static PortfolioPanelMoSetFactory initWith(MoAccess moAccess, Integer portfolioId) {
		return new PortfolioPanelMoSetFactory(moAccess, portfolioId);
	}

	private PortfolioPanelMoSetFactory(MoAccess moAccess, Integer portfolioId) {
		this.moAccess = moAccess;
		this.portfolioId = portfolioId;
	}

	/**
	 * The order of the addAll calls is also the order in which groups enter the builder. The reset
	 * at the end needs the finished MoSet, so it must stay after getMoSet.
	 */
	public MoSet buildMoSet() {
		MoQuery[] ptfQueries = getPortfolioQueries();
		MoQuery[] shareQueries = getShareClassQueriesForInstrumentAndBenchmark();
		MoQuery[] otherQueries = getOtherQueries();
		MoQuery[] shareSourceHoldingQueries = getShareSourceHoldingQueries();
		MoQuery[] shareBackfillSettingQueries = getShareBackfillSettingQueries();
		MoQuery[] compositeControlSettingsQueries = getCompositeControlSettingsQueries();
		// Fee queries come from FeeVersionManager for the same portfolio and MoAccess. Their MOs
		// are loaded with the others in the single runQueries call.
		MoQuery[] feesQueries = FeeVersionManager.getQueriesForPortfolioShares(portfolioId, moAccess);
		MoQuery[] referenceQueries = getCompositeReferenceQueries();
		// When no extended type is registered, these getters return empty arrays. merge then adds
		// nothing for them, so they need no special handling.
		MoQuery[] extendedExtPorfolioQuery = getExtendedQuery(PortfolioType.INSTANCE);
		MoQuery[] extendedExtGipsCompositeQuery = getExtendedQuery(GipsCompositeType.INSTANCE);
		MoQuery[] extendedPortfShare = getExtendedPortfShare();
		MoQuery[] partialPeriodSettingsQuery = getPartialPeriodSettingsQuery();

		// merge concatenates the arrays in argument order, not in the order they were built above.
		// Any query added as a new array must be listed here too, or it will never run.
		MoQuery[] allQueries = merge(ptfQueries, shareQueries, otherQueries, shareSourceHoldingQueries, shareBackfillSettingQueries,
				feesQueries, referenceQueries, compositeControlSettingsQueries, extendedExtPorfolioQuery, extendedExtGipsCompositeQuery,
				extendedPortfShare, partialPeriodSettingsQuery);
		// The builder uses the MoAccess locale. The third-party query has no constraint, so it
		// loads every third party, but only its code, name and role id.
		MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(PORTFOLIO_TYPOLOGIES_IN_DB_TYPE))
				.addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioType.INSTANCE))
				.addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioShareClassType.INSTANCE))
				.addAll(PORTFOLIIO_TYPOLOGY_MOS_NOT_IN_DB)
				.addAll(moAccess.runQueries(allQueries))
				.addAll(getCompositeReturnSettingMos())
				.addAll(moAccess.startQuery(ThirdPartyType.INSTANCE)
						.select(ThirdPartyType.CODE)
						.select(ThirdPartyType.NAME)
						.select(ThirdPartyType.THIRD_PART_ROLE_ID)
						.execute())
				.getMoSet();

		// The GraphicalBenchmarkType entries are replaced by a list computed from portfolioId and
		// the set just built. Benchmark MOs loaded by the queries above therefore feed this list,
		// and moving the call earlier would compute it from incomplete data.
		moSet.reset(
				GraphicalBenchmark.GraphicalBenchmarkType.INSTANCE,
				GraphicalBenchmark.getRestrictedOrNotGraphicalBenchmarkList(portfolioId, moSet)
		);

		return moSet;
	}

	/**
	 * Loads every CompositeReturnSetting row with all fields. The set receives what
	 * CompositeReturnSettingUtils.defaultSettings returns for those rows, not the raw rows
	 * themselves.
	 */
	private MoList getCompositeReturnSettingMos() {
		MoList compositeReturnSettingMos = moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll().execute();
		return CompositeReturnSettingUtils.defaultSettings(compositeReturnSettingMos);
	}

	/**
	 * Loads the extension rows of this portfolio's share classes, if PortfolioShareClassType has
	 * an extended type. Otherwise it returns an empty array.
	 */
	private MoQuery[] getExtendedPortfShare() {
		ObjectType extObjectType = ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE);

		if (extObjectType == null) {
			return new MoQuery[0];
		}

		// Filter by portfolioId
		Field extIdField = extObjectType.getIdField();
		// The first equality joins the extension id to PORTF_SHARE_ID. The second keeps only share
		// classes whose PORTF_ID is portfolioId, so each returned row extends one share of this
		// portfolio.
		Constraint extPortfShareConstraint = Constraints.and(Constraints.equal(extIdField, PortfolioShareClassType.PORTF_SHARE_ID),
				Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId));

		return new MoQuery[] { moAccess.startQuery(extObjectType, extPortfShareConstraint).selectAll() };
	}

	/**
	 * Shared by PortfolioType and GipsCompositeType. Both can use portfolioId as the single key,
	 * because getOtherQueries relates a composite to its portfolio by GipsCompositeType.ID equal
	 * to PortfolioType.ID. Returns an empty array when the type has no extension.
	 */
	private MoQuery[] getExtendedQuery(ObjectType objectType) {
		ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);

		if (extObjectType == null) {
			return new MoQuery[0];
		}

		// Filter by portfolioId
		Constraint constraintByExtKey = ExtendedModelUtils.createConstraintByKey(extObjectType, KeyBuilder.createSingle(extObjectType, portfolioId));

		return new MoQuery[] { moAccess.startQuery(extObjectType, constraintByExtKey).selectAll() };
	}

	/**
	 * Returns the following queries, in this order. First, the full row of this portfolio, and the
	 * name, code and NAV valuation type of every other portfolio that is also a composite. Then
	 * this portfolio's alive share classes, its typogen rows and its historic characteristics with
	 * entity type PORTFOLIO. Then the name and code of the benchmarks its three benchmark link
	 * fields point to, the all-benchmarks entry, and the benchmarks named by three kinds of
	 * historic characteristic.
	 */
	private MoQuery[] getPortfolioQueries() {
		return new MoQuery[] { moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId)).selectAll(),
				moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, GipsCompositeType.ID),
						Constraints.notEqual(PortfolioType.ID, portfolioId))).
						select(PortfolioType.NAME).
						select(PortfolioType.CODE).
						select(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID),
				moAccess.startQuery(PortfolioShareClassType.INSTANCE,
						Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
								Constraints.equal(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE))).selectAll(),
				moAccess.startQuery(PortfolioTypogenType.INSTANCE, Constraints.equal(PortfolioTypogenType.PORTF_ID, portfolioId)).selectAll(),
				moAccess.startQuery(GipsHistoricCharacType.INSTANCE,
						Constraints.and(Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO)),
								Constraints.equal(GipsHistoricCharacType.ENTITY_ID, portfolioId))).selectAll(),
				getPortfolioBenchmarkQuery(PortfolioType.BENCH_ID),
				getPortfolioBenchmarkQuery(PortfolioType.GIPS_BENCH_ID),
				getPortfolioBenchmarkQuery(PortfolioType.LOM_BENCH_ID),
				getAllBenchmarkQuery(),
				getHistoricalBenchmarkQuery(TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK),
				getHistoricalBenchmarkQuery(TGipsHistoricCharacTypeType.MO_GIPS_BENCH),
				getHistoricalBenchmarkQuery(TGipsHistoricCharacTypeType.MO_LOM_BENCH)};
	}

	/**
	 * Finds benchmarks whose BENCH_ID equals INT_VALUE in a historic characteristic row for this
	 * portfolio, with CHARAC_ID equal to the id of the given internal typology MO. Only the name
	 * and code are selected.
	 */
	private MoQuery getHistoricalBenchmarkQuery(MoTInternalTypology historicBenchMo) {

		return moAccess.startQuery(BenchmarkType.INSTANCE,
				Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, GipsHistoricCharacType.INT_VALUE),
						Constraints.equal(GipsHistoricCharacType.CHARAC_ID, historicBenchMo.getId()),
						Constraints.equal(GipsHistoricCharacType.ENTITY_ID, portfolioId))).
				select(BenchmarkType.BENCH_NAME).
				select(BenchmarkType.BENCH_CODE);
	}

	/**
	 * Partial period settings are not filtered by portfolio, so every row is loaded with all
	 * fields.
	 */
	private MoQuery[] getPartialPeriodSettingsQuery() {
		return new MoQuery[] { moAccess.startQuery(PartialPeriodSettingsType.INSTANCE).selectAll() };

	}

	/**
	 * benchField is a PortfolioType link field. The query returns the name and code of the
	 * benchmark that field holds on this portfolio's row. It is called once each for BENCH_ID,
	 * GIPS_BENCH_ID and LOM_BENCH_ID.
	 */
	private MoQuery getPortfolioBenchmarkQuery(LinkField benchField) {
		return moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, benchField),
				Constraints.equal(PortfolioType.ID, portfolioId))).
				select(BenchmarkType.BENCH_NAME).
				select(BenchmarkType.BENCH_CODE);
	}

	/**
	 * Loads only the benchmark whose id is the ALL_BENCHMARKS_ID constant, with its name and code.
	 */
	private MoQuery getAllBenchmarkQuery() {
		return moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, BenchmarkType.ALL_BENCHMARKS_ID)).
				select(BenchmarkType.BENCH_NAME).
				select(BenchmarkType.BENCH_CODE);
	}

	/**
	 * Loads the instruments and benchmarks that any share class of this portfolio references. Ids
	 * are selected along with names, and benchmark codes are selected too.
	 */
	private MoQuery[] getShareClassQueriesForInstrumentAndBenchmark() {
		return new MoQuery[] {
				moAccess.startQuery(InstrumentType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
						Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, InstrumentType.ID)))
						.select(InstrumentType.ID).select(InstrumentType.NAME),
				moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
						Constraints.equal(PortfolioShareClassType.BENCHMARK_ID, BenchmarkType.BENCH_ID))).
						select(BenchmarkType.BENCH_ID).
						select(BenchmarkType.BENCH_NAME).
						select(BenchmarkType.BENCH_CODE) };
	}

	/**
	 * Reference data, mostly without a filter, with these exceptions. Calendars are limited to
	 * calendar types whose HOLIDAYS_DAYS is false. Composites are limited to portfolios of type
	 * GIPS_COMPOSITE. The attribution link query keeps only PORTF_CONFIG_ID for ATPTF_ID equal to
	 * portfolioId. Calc settings are limited to setting types 1, 3 and 0.
	 */
	private MoQuery[] getOtherQueries() {
		return new MoQuery[] { moAccess.startQuery(CompositeIndexType.INSTANCE).
				select(CompositeIndexType.INDEX_NAME).
				select(CompositeIndexType.ID).
				select(CompositeIndexType.INDEX_CLASS_ID),
				moAccess.startQuery(ActorsType.INSTANCE).selectAll(),
				moAccess.startQuery(CalendarType.INSTANCE, Constraints.and(
						Constraints.equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
						Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, Boolean.FALSE))).selectAll(),
				moAccess.startQuery(CurrencySchemaType.INSTANCE).selectAll(),
				moAccess.startQuery(JuridicalEntityType.INSTANCE).selectAll(),
				moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
						Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(TPortfolioTypeType.GIPS_COMPOSITE)))).
						selectAll(),
				moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.TYPE_ID)
						.select(GipsFirmType.UD_SEGMENT_ID)
						.select(GipsFirmType.COMPOSITE_TYPE_ID),
				moAccess.startQuery(ATTRParamType.INSTANCE).
						select(ATTRParamType.ATTR_NAME).
						select(ATTRParamType.ATTR_VALUE),
				moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
				moAccess.startQuery(BackEndLoadRateType.INSTANCE).selectAll(),
				moAccess.startQuery(BackEndLoadType.INSTANCE).selectAll(),
				moAccess.startQuery(PortfolioManagerType.INSTANCE).selectAll(),
				moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
						Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId)).
						select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID),
				moAccess.startQuery(CalcSettingType.INSTANCE,
						Constraints.in(CalcSettingType.SETTING_TYPE, Arrays.asList(Integer.valueOf(1), Integer.valueOf(3),
								Integer.valueOf(0)))).selectAll() };
	}

	/**
	 * Returns two queries that work as a pair. The first loads only the entity id and type of the
	 * audit rows for share-source holdings that belong to this portfolio's share classes. The
	 * second loads those holdings with all fields, joined through PORTF_SHARE_ID.
	 */
	private MoQuery[] getShareSourceHoldingQueries() {
		return new MoQuery[] { moAccess
				.startQuery(AuditType.INSTANCE,
						Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
								Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareSourceHoldingType.PORTF_SHARE_ID),
								Constraints.equal(ShareSourceHoldingType.ID, AuditType.ENTITY_ID),
								Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.SHARE_SOURCE_HOLDING))))
				.select(AuditType.ENTITY_ID).select(AuditType.ENTITY_TYPE_ID),
				moAccess.startQuery(ShareSourceHoldingType.INSTANCE,
						Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
								Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareSourceHoldingType.PORTF_SHARE_ID)))
						.selectAll() };
	}

	/**
	 * Follows the same pair pattern as getShareSourceHoldingQueries, but joins through
	 * TARGET_SHARE_ID. It therefore picks backfill settings whose target share is a share of this
	 * portfolio.
	 */
	private MoQuery[] getShareBackfillSettingQueries() {
		final MoQuery[] shareBackFillQuery = new MoQuery[] { moAccess
				.startQuery(AuditType.INSTANCE,
						Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
								Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareBackfillSettingType.TARGET_SHARE_ID),
								Constraints.equal(ShareBackfillSettingType.ID, AuditType.ENTITY_ID),
								Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.SHARE_BACKFILL_SETTING))))
				.select(AuditType.ENTITY_ID).select(AuditType.ENTITY_TYPE_ID),
				moAccess.startQuery(ShareBackfillSettingType.INSTANCE,
						Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
								Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareBackfillSettingType.TARGET_SHARE_ID)))
						.selectAll() };
		return shareBackFillQuery;
	}

	/**
	 * Loads the audit rows whose entity id is portfolioId and whose entity type is 93. It also
	 * loads the threshold checks of the composite with this id, and the treatment definitions and
	 * their Lg rows whose ids are in getCompositeControlsTreatmentDefIds.
	 */
	private MoQuery[] getCompositeControlSettingsQueries() {
		return new MoQuery[] { moAccess
				.startQuery(AuditType.INSTANCE,
						Constraints.and(Constraints.equal(AuditType.ENTITY_ID, portfolioId), Constraints.equal(AuditType.ENTITY_TYPE_ID,
								Integer.valueOf(93))))
				.select(AuditType.ENTITY_ID).select(AuditType.ENTITY_TYPE_ID),

				moAccess.startQuery(GipsThresholdCheckType.INSTANCE,
						Constraints.equal(GipsThresholdCheckType.COMPOSITE_ID, portfolioId)).selectAll(),

				moAccess.startQuery(TreatmentDefinitionType.INSTANCE,
						Constraints.in(TreatmentDefinitionType.ID, Arrays.asList(TreatmentDefinitionType.getCompositeControlsTreatmentDefIds()))).selectAll(),
				moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE,
						Constraints.in(TreatmentDefinitionLgType.ID, Arrays.asList(TreatmentDefinitionType.getCompositeControlsTreatmentDefIds()))).selectAll() };

	}

	/**
	 * Both queries keep only associations of this composite with REFERENCE_ID 1. The first returns
	 * the id, code and name of the linked benchmarks, and the second returns the association rows
	 * themselves.
	 */
	private MoQuery[] getCompositeReferenceQueries() {
		return new MoQuery[] { moAccess
				.startQuery(BenchmarkType.INSTANCE,
						Constraints.and(Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, portfolioId),
								Constraints.equal(GipsReferenceAssocType.REFERENCE_ID, Integer.valueOf(1)),
								Constraints.equal(GipsReferenceAssocType.BENCH_ID, BenchmarkType.BENCH_ID)))
				.select(BenchmarkType.BENCH_ID).select(BenchmarkType.BENCH_CODE).select(BenchmarkType.BENCH_NAME),
				moAccess.startQuery(GipsReferenceAssocType.INSTANCE,
						Constraints.and(Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, portfolioId),
								Constraints.equal(GipsReferenceAssocType.REFERENCE_ID, Integer.valueOf(1)))).selectAll() };
	}

	/**
	 * Flattens the arrays in argument order and does not remove duplicates. For example, arrays of
	 * lengths 12, 2 and 0 give 14 queries, the empty one adding nothing. The target array is sized
	 * from the list, so toArray fills it exactly.
	 */
	private static MoQuery[] merge(MoQuery[]... queries) {
		final ArrayList<MoQuery> result = new ArrayList<MoQuery>();

		for (MoQuery[] query : queries) {
			result.addAll(Arrays.asList(query));
		}

		return result.toArray(new MoQuery[result.size()]);
	}

}
