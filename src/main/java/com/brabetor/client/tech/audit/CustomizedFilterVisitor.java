/*
 * Builds the filter-panel sections for an audited entity type. A visit method, chosen per entity
 * type, passes labelled groups of metamodel fields to the shared MoFilterPanelBuilder. Each group
 * has a localized title looked up in ATRResource and an icon from IconsResource. The portfolio,
 * composite and instrument visits also add a user-defined group whose fields and names come from
 * the TypogenTypeManager, using the MoDescriptionHandler. Each visit that adds groups also raises
 * the isCustomizable flag, so callers run the visit first and then read isCustomizable(); visits
 * with empty bodies add nothing and leave the flag as it was.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

/**
 * One instance holds state across calls. The flag is only ever set to true and never cleared, so
 * after one customizing visit the instance reports true from then on. Use a new instance when the
 * answer must reflect a single entity type.
 */
class CustomizedFilterVisitor implements TAuditEntityTypeType.Visitor {
	/**
	 * Receives every group added below. The visitor does not create, open or finish the panel; it
	 * only adds groups to the builder it is given.
	 */
	private final MoFilterPanelBuilder builder;
	/**
	 * Used only as the argument to typogenTypeManager.getFieldNameProvider and never called
	 * directly here.
	 */
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Supplies both the field list and the field-name provider for the user-defined groups. Only
	 * the portfolio, composite and instrument visits use it.
	 */
	private final TypogenTypeManager typogenTypeManager;

	/**
	 * Starts false, as Java defaults boolean fields, and is set to true at the start of each visit
	 * that adds groups.
	 */
	private boolean isCustomizable;


	/**
	 * Stores the three collaborators without null checks. Nothing is dereferenced until a visit
	 * method uses it, so visits with empty bodies never touch any of them.
	 */
	CustomizedFilterVisitor(final MoFilterPanelBuilder builder,
			final MoDescriptionHandler descriptionHandler,
			final TypogenTypeManager typogenTypeManager) {
		this.builder = builder;
		this.descriptionHandler = descriptionHandler;
		this.typogenTypeManager = typogenTypeManager;
	}

	/**
	 * Each static getter returns a newly allocated array on every call, so whatever the builder
	 * does with one array cannot affect a later visit. The array order is the order in which the
	 * fields reach the builder.
	 */
	private static Field[] getFirmCharac() {
		return new Field[] { GipsFirmType.NAME, GipsFirmType.CODE, GipsFirmType.CURRENCY_ID,
				GipsFirmType.PARENT_ID, GipsFirmType.TYPE_ID };
	}

	/**
	 * The four firm dates: compliance start, verification, calculation start and closed period.
	 */
	private static Field[] getFirmDates() {
		return new Field[] { GipsFirmType.COMPLIANCE_START_DATE, GipsFirmType.VERIFICATION_DATE,
				GipsFirmType.CALCULATION_START_DATE, GipsFirmType.CLOSED_PERIOD_DATE };
	}

	/**
	 * Only two statistics fields, the level and the population series.
	 */
	private static Field[] getFirmStatistics() {
		return new Field[] { GipsFirmType.STATISTICS_LEVEL, GipsFirmType.STATISTICS_POPULATION_SERIE };
	}

	/**
	 * Thirteen core index fields: names, codes, class, currency, producer, inception and close
	 * dates, calendar, supply delay, data provider and calculation setting.
	 */
	private static Field[] getIndexCharac() {
		return new Field[] {
				CompositeIndexType.INDEX_NAME,
				CompositeIndexType.INDEX_CODE,
				CompositeIndexType.INDEX_CLASS_ID,
				CompositeIndexType.INDEX_EXT_NAME,
				CompositeIndexType.INDEX_EXT_CODE,
				CompositeIndexType.CURRENCY_ID,
				CompositeIndexType.PRODUCER_ID,
				CompositeIndexType.INCEPTION_DATE,
				CompositeIndexType.CLOSE_DATE,
				CompositeIndexType.CALENDAR_ID,
				CompositeIndexType.DATA_SUPPLY_DELAY,
				CompositeIndexType.DATA_PROVIDER_ID,
				CompositeIndexType.CALC_SETTING_ID
		};
	}

	/**
	 * Recompute level, composition-copy flag and the source index for the copied composition.
	 */
	private static Field[] getIndexOptions() {
		return new Field[] { CompositeIndexType.RECOMPUTE_LEVEL,
				CompositeIndexType.COPY_COMPO,
				CompositeIndexType.IDX_COMPO_SRC_ID };
	}

	/**
	 * Method, first composition date, frequency and weighting type for the index.
	 */
	private static Field[] getIndexSpecific() {
		return new Field[] { CompositeIndexType.CE_METHOD_TYPE_ID,
				CompositeIndexType.FIRST_COMPO_DATE,
				CompositeIndexType.FREQUENCY_ID,
				CompositeIndexType.WEIGHTED_TYPE_ID };
	}

	/**
	 * The hedge flag followed by its capital, method, ratio and weight-calculation method fields.
	 */
	private static Field[] getIndexHedge() {
		return new Field[] { CompositeIndexType.HEDGE,
				CompositeIndexType.HEDGE_CAPITAL_ID,
				CompositeIndexType.HEDGE_METHOD_ID,
				CompositeIndexType.HEDGE_RATIO,
				CompositeIndexType.HEDGE_WEIGHT_CALCUL_METHOD_ID };
	}

	/**
	 * The filtering method with the underlying index and the included and excluded segment ids.
	 */
	private static Field[] getIndexFiltering() {
		return new Field[] { CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID,
				CompositeIndexType.UNDERLYING_INDEX_ID,
				CompositeIndexType.UD_SEGMENT_IN_ID,
				CompositeIndexType.UD_SEGMENT_EX_ID };
	}

	/**
	 * Sixteen generic index slots: five FREE_CARAC, three FREE_DATE, three FREE_NUM and five
	 * SHARED_CATEGORY fields.
	 */
	private static Field[] getIndexOtherCharac() {
		return new Field[] { CompositeIndexType.FREE_CARAC_1,
				CompositeIndexType.FREE_CARAC_2, CompositeIndexType.FREE_CARAC_3,
				CompositeIndexType.FREE_CARAC_4, CompositeIndexType.FREE_CARAC_5,
				CompositeIndexType.FREE_DATE_1, CompositeIndexType.FREE_DATE_2,
				CompositeIndexType.FREE_DATE_3, CompositeIndexType.FREE_NUM_1,
				CompositeIndexType.FREE_NUM_2, CompositeIndexType.FREE_NUM_3,
				CompositeIndexType.SHARED_CATEGORY_1,
				CompositeIndexType.SHARED_CATEGORY_2,
				CompositeIndexType.SHARED_CATEGORY_3,
				CompositeIndexType.SHARED_CATEGORY_4,
				CompositeIndexType.SHARED_CATEGORY_5 };
	}

	/**
	 * Eleven identity and market fields for an instrument, ending with the head stock and the
	 * excluded-security-check flag.
	 */
	private static Field[] getInstrumentCharac() {
		return new Field[] {
				InstrumentType.NAME,
				InstrumentType.INTERNAL_CODE,
				InstrumentType.INSTR_TYPE_ID,
				InstrumentType.QUOTE_TYPE_ID,
				InstrumentType.CURRENCY_ID,
				InstrumentType.MARKET_ID,
				InstrumentType.ISSUER_ID,
				InstrumentType.COUNTRY_ID,
				InstrumentType.EFFECTIVE_DATE,
				InstrumentType.HEAD_STOCK_ID,
				InstrumentType.EXCLUDED_SECURITY_CHECK
		};
	}

	/**
	 * Fourteen fields for bond, option and index-linked instruments, covering maturity, face
	 * value, rate type, underlyings, strike and settlement.
	 */
	private static Field[] getInstrumentAdditionalCharac() {
		return new Field[] { InstrumentType.MATURITY_DATE,
				InstrumentType.FIRST_INTEREST_DATE,
				InstrumentType.FACE_VALUE_CUR_ID, InstrumentType.ISSUE_DATE,
				InstrumentType.FACE_VALUE, InstrumentType.RATE_TYPE_ID,
				InstrumentType.UNDERL_INSTR_ID, InstrumentType.BENCH_ID,
				InstrumentType.SETTLEMENT_TYPE_ID,
				InstrumentType.INFLATION_LINK_MODEL_ID, InstrumentType.INDEX_ID,
				InstrumentType.OPT_STRIKE_PRICE, InstrumentType.OPTION_TYPE_ID,
				InstrumentType.UNDERL_INDEX_ID };
	}

	/**
	 * Only the fixed-income category and the embedded-option field, shown under the fixed income
	 * sector title.
	 */
	private static Field[] getInstrumentFixedIncome() {
		return new Field[] { InstrumentType.FIXED_INCOME_CATEGORY_ID,
				InstrumentType.EMBEDDED_OPTION_ID };
	}

	/**
	 * Thirteen generic instrument slots: five FREE_CARAC, five FREE_DATE and three FREE_NUM
	 * fields.
	 */
	private static Field[] getInstrumentOtherCharac() {
		return new Field[] { InstrumentType.FREE_CARAC_1,
				InstrumentType.FREE_CARAC_2, InstrumentType.FREE_CARAC_3,
				InstrumentType.FREE_CARAC_4, InstrumentType.FREE_CARAC_5,
				InstrumentType.FREE_DATE_1, InstrumentType.FREE_DATE_2,
				InstrumentType.FREE_DATE_3, InstrumentType.FREE_DATE_4,
				InstrumentType.FREE_DATE_5, InstrumentType.FREE_NUM_1,
				InstrumentType.FREE_NUM_2, InstrumentType.FREE_NUM_3, };
	}

	/**
	 * Eighteen portfolio fields, from name and code through lifecycle dates, fund and legal form,
	 * risk level and manager, to the GIPS usage flag.
	 */
	private static Field[] getPortfolioMainCharac() {
		return new Field[] { PortfolioType.NAME, PortfolioType.CODE,
				PortfolioType.CURRENCY_ID, PortfolioType.COUNTRY_ID,
				PortfolioType.FREQUENCY_ID,
				PortfolioType.PORTF_CREATION_DATE,
				PortfolioType.PORTF_TRACKING_DATE,
				PortfolioType.PORTF_END_INVEST_DATE,
				PortfolioType.FUND_TYPE_ID, PortfolioType.JURIDICAL_FORM_TYPE_ID,
				PortfolioType.SHARE_NAV_VALUATION_TYPE_ID,
				PortfolioType.PORTF_RISK_LEVEL,
				PortfolioType.MAIN_MANAGER_ID,
				PortfolioType.MANAGEMENT_TYPE_ID,
				PortfolioType.DISCRETIONARY_TYPE,
				PortfolioType.FEE_PAYING_TYPE,
				PortfolioType.RESTRUCTURING_TYPE,
				PortfolioType.GIPS_USED,
		};
	}

	/**
	 * Portfolio-level fields shown for a composite. The composite visit lists them after the
	 * GipsCompositeType fields from getCompositeMainCharac.
	 */
	private static Field[] getCompositePtfMainCharac() {
		return new Field[] {
				PortfolioType.NAME,
				PortfolioType.CODE,
				PortfolioType.CURRENCY_ID,
				PortfolioType.GIPS_USED,
				PortfolioType.CHIEF_MANAGER_ID,
		};
	}

	/**
	 * Fields taken from GipsCompositeType rather than PortfolioType: the owning firm and the
	 * composite's start, end, examination and auto-update dates.
	 */
	private static Field[] getCompositeMainCharac() {
		return new Field[] {
				GipsCompositeType.FIRM_ID,
				GipsCompositeType.START_DATE,
				GipsCompositeType.END_DATE,
				GipsCompositeType.FIRST_EXAMINATION_DATE,
				GipsCompositeType.LAST_EXAMINATION_DATE,
				GipsCompositeType.LAST_AUTO_UPDATE_DATE
		};
	}

	/**
	 * PortfolioType creation and approval dates, plus the currency and GIPS-usage fields, shown
	 * under the composite dates title.
	 */
	private static Field[] getCompositeDates() {
		return new Field[] {
				PortfolioType.PORTF_CREATION_DATE,
				PortfolioType.APPROVAL_TO_DATE,
				PortfolioType.CURRENCY_ID,
				PortfolioType.GIPS_USED,
		};
	}

	/**
	 * The largest portfolio group. It covers data providers, valuation, custody and audit roles,
	 * managers, legal and guarantee settings, client and management style, free slots, the NAV
	 * price association, the holding source and the Sunday-valuation and alive flags.
	 */
	private static Field[] getPortfolioOtherCharac() {
		return new Field[] { PortfolioType.VALUATION_DAY_ID,
				PortfolioType.AGREEMENT_DATE,
				PortfolioType.PORTF_DEPOSIT_DATE,
				PortfolioType.PORTF_BEGIN_INVEST_DATE,
				PortfolioType.PORTF_CLOSING_DATE,
				PortfolioType.DATA_SUPPLY_DELAY,
				PortfolioType.INSTR_DATA_PROVIDER_ID,
				PortfolioType.CUR_DATA_PROVIDER_ID,
				PortfolioType.OTC_DATA_PROVIDER_ID,
				PortfolioType.VALORISATOR_T_ID, PortfolioType.CUSTODIAN_ID,
				PortfolioType.AUDITOR_ID, PortfolioType.MAIN_MANAGER_ID,
				PortfolioType.COB_CATEGORY_TYPE_ID, PortfolioType.JUR_T_ID,
				PortfolioType.JURIDICAL_TYPE_ID, PortfolioType.JURIDICAL_RIGHT_ID,
				PortfolioType.PORTF_GUARANTEE_END_DATE,
				PortfolioType.GUARANTEE_TYPE_ID,
				PortfolioType.PORTF_GUARANTEE_LEVEL,
				PortfolioType.CHIEF_MANAGER_ID, PortfolioType.PRESIDENT_ID,
				PortfolioType.FUND_MANAGER_ID2, PortfolioType.FUND_MANAGER_ID3,
				PortfolioType.REPORT_ANALYST_ID, PortfolioType.CLIENT_TYPE_ID,
				PortfolioType.CLI_T_ID, PortfolioType.MANAGE_FORM_ID,
				PortfolioType.MANAGEMENT_PROCESS_ID, PortfolioType.MANAG_STYLE_ID,
				PortfolioType.FREE_NUM_1, PortfolioType.FREE_NUM_2,
				PortfolioType.FREE_NUM_3, PortfolioType.FREE_DATE_1,
				PortfolioType.FREE_DATE_2, PortfolioType.FREE_DATE_3,
				PortfolioType.FREE_DATE_4, PortfolioType.FREE_DATE_5,
				PortfolioType.FREE_CARAC_1, PortfolioType.FREE_CARAC_2,
				PortfolioType.FREE_CARAC_3, PortfolioType.FREE_CARAC_4,
				PortfolioType.FREE_CARAC_5, PortfolioType.NAV_PRICE_ASSOC_ID,
				PortfolioType.SOURCE_HOLDING_ID,
				PortfolioType.VALUATED_ON_SUNDAY, PortfolioType.IS_ALIVE, };
	}

	/**
	 * Eight identity fields for a share class, including code, ISIN, share class, type,
	 * distribution frequency and category.
	 */
	private static Field[] getShareCharac() {
		return new Field[] { PortfolioShareClassType.NAME,
				PortfolioShareClassType.PSH_CODE,
				PortfolioShareClassType.CURRENCY_ID,
				PortfolioShareClassType.SHARE_CLASS_ID,
				PortfolioShareClassType.SHARE_TYPE_ID,
				PortfolioShareClassType.PSH_ISIN_CODE,
				PortfolioShareClassType.DISTR_FREQUENCY_ID,
				PortfolioShareClassType.SHARE_CATEGORY_ID };
	}

	private static Field[] getShareDates() {
		return new Field[] { PortfolioShareClassType.PSH_CREATION_DATE,
				PortfolioShareClassType.PSH_CLOSING_DATE };
	}

	/**
	 * Initial and reference NAV dates, followed by the matching NAV values.
	 */
	private static Field[] getShareNAV() {
		return new Field[] { PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
				PortfolioShareClassType.PSH_REF_NAV_DATE,
				PortfolioShareClassType.PSH_INITIAL_NAV,
				PortfolioShareClassType.PSH_REF_NAV };
	}

	/**
	 * Benchmark, risk-free rate, MAR level and proxy settings, followed by the default, GIPS and
	 * technical flags of the share class.
	 */
	private static Field[] getShareParameterSetting() {
		return new Field[] { PortfolioShareClassType.BENCHMARK_ID,
				PortfolioShareClassType.RISK_FREE_RATE_ID,
				PortfolioShareClassType.MAR_LEVEL,
				PortfolioShareClassType.PROXY_TYPE_ID,
				PortfolioShareClassType.PROXY_ID,
				PortfolioShareClassType.IS_DEFAULT,
				PortfolioShareClassType.IS_GIPS,
				PortfolioShareClassType.PSH_ISTECHNICAL_YN};
	}

	private static Field[] getShareRedemption() {
		return new Field[] { PortfolioShareClassType.BACK_END_LOAD_ID,
				PortfolioShareClassType.REDEMPTION_FEE_RATE,
				PortfolioShareClassType.PSH_RED_FEE_MAX };
	}

	private static Field[] getShareSubscription() {
		return new Field[] { PortfolioShareClassType.REDEMPTION_FEE_RATE,
				PortfolioShareClassType.PSH_SUB_FEE_MAX,
				PortfolioShareClassType.PSH_MIN_SUB_QTY,
				PortfolioShareClassType.PSH_MIN_SUB_AMOUNT };
	}

	/**
	 * Commission, management and performance fees, plus the maximum management fee.
	 */
	private static Field[] getShareManagementFees() {
		return new Field[] { PortfolioShareClassType.PSH_COMMISSION_FEES,
				PortfolioShareClassType.MANAG_FEES,
				PortfolioShareClassType.PERF_FEES,
				PortfolioShareClassType.PSH_MANAG_FEE_MAX };
	}

	/**
	 * Thirteen generic share-class slots: three FREE_VALUE, five FREE_DATE and five FREE_CARAC
	 * fields.
	 */
	private static Field[] getShareOtherCharac() {
		return new Field[] { PortfolioShareClassType.FREE_VALUE_1,
				PortfolioShareClassType.FREE_VALUE_2,
				PortfolioShareClassType.FREE_VALUE_3,
				PortfolioShareClassType.FREE_DATE_1,
				PortfolioShareClassType.FREE_DATE_2,
				PortfolioShareClassType.FREE_DATE_3,
				PortfolioShareClassType.FREE_DATE_4,
				PortfolioShareClassType.FREE_DATE_5,
				PortfolioShareClassType.FREE_CARAC_1,
				PortfolioShareClassType.FREE_CARAC_2,
				PortfolioShareClassType.FREE_CARAC_3,
				PortfolioShareClassType.FREE_CARAC_4,
				PortfolioShareClassType.FREE_CARAC_5, };
	}

	/**
	 * Disclosure entities add no filter groups and leave isCustomizable unchanged. Every other
	 * visit method below with an empty body behaves the same way.
	 */
	@Override
	public void visitDisclosure() {

	}

	@Override
	public void visitComposite() {
		// Set before any builder call, so the flag is already true even if building a group
		// throws.
		isCustomizable = true;
		// The chain calls enterAddAndLeave on each returned value in turn, so the four groups are
		// requested in this order: GIPS composite fields, portfolio main fields, dates, then the
		// user-defined typogen group. That last call uses the four-argument form, passing a name
		// provider built from descriptionHandler before the typogen fields.
		builder.enterAddAndLeave(ATRResource.getString("gips.characteristics"),
				IconsResource.getImageIcon("tree.Portfolio"),
				getCompositeMainCharac())
				.enterAddAndLeave(ATRResource.getString("composite.main.characteristics"),
						IconsResource.getImageIcon("tree.Portfolio"),
						getCompositePtfMainCharac())
				.enterAddAndLeave(ATRResource.getString("composite.dates"),
						IconsResource.getImageIcon("tree.Portfolio"),
						getCompositeDates())
				.enterAddAndLeave(ATRResource.getString("composite.user.defined.characteristics"),
						IconsResource.getImageIcon("typology16"),
						typogenTypeManager.getFieldNameProvider(descriptionHandler),
						typogenTypeManager.getTypogenCharac());

	}
	@Override
	public void visitCompositeGroup() {

	}

	/**
	 * Three firm groups sharing the gipsFirm icon, requested as separate calls on the builder
	 * field rather than as a chain.
	 */
	@Override
	public void visitFirm() {
		isCustomizable = true;
		builder.enterAddAndLeave(ATRResource.getString("firm.characteristics"),
				IconsResource.getImageIcon("gipsFirm"),
				getFirmCharac());
		builder.enterAddAndLeave(ATRResource.getString("firm.dates"),
				IconsResource.getImageIcon("gipsFirm"),
				getFirmDates());
		builder.enterAddAndLeave(ATRResource.getString("firm.statistics"),
				IconsResource.getImageIcon("gipsFirm"),
				getFirmStatistics());
	}

	@Override
	public void visitPortfolio() {
		isCustomizable = true;
		// Chained like the composite visit: main characteristics, then other characteristics, then
		// the user-defined typogen group, whose field names come from the provider built with
		// descriptionHandler.
		builder.enterAddAndLeave(ATRResource.getString("portfolio.main.characteristics"),
				IconsResource.getImageIcon("tree.Portfolio"),
				getPortfolioMainCharac())
				.enterAddAndLeave(ATRResource.getString("portfolio.other.characteristics"),
						IconsResource.getImageIcon("tree.Portfolio"),
						getPortfolioOtherCharac())
				.enterAddAndLeave(ATRResource.getString("portfolio.user.defined"),
						IconsResource.getImageIcon("typology16"),
						typogenTypeManager.getFieldNameProvider(descriptionHandler),
						typogenTypeManager.getTypogenCharac());
	}

	@Override
	public void visitPortfolioGroup() {

	}

	/**
	 * Benchmarks get two fixed groups and no user-defined typogen group.
	 */
	@Override
	public void visitBenchmark() {
		isCustomizable = true;
		builder.enterAddAndLeave(ATRResource.getString("benchmark.characteristics"),
				IconsResource.getImageIcon("action.bench-caract"),
				getBenchmarkCharac());
		builder.enterAddAndLeave(ATRResource.getString("benchmark.other.characteristics"),
				IconsResource.getImageIcon("action.bench-caract"),
				getBenchmarkOtherCharac());

	}

	@Override
	public void visitBenchmarkGroup() {

	}

	@Override
	public void visitDisclosuresFootnotes() {

	}

	@Override
	public void visitManagementComment() {

	}

	/**
	 * Four fixed groups and one typogen group. The fixed-income group is requested before the
	 * additional characteristics, which is not the order in which the getters are declared.
	 */
	@Override
	public void visitInstrument() {
		isCustomizable = true;
		builder.enterAddAndLeave(ATRResource.getString("instrument.characteristics"),
				IconsResource.getImageIcon("IN01"),
				getInstrumentCharac());
		builder.enterAddAndLeave(ATRResource.getString("fixed.income.sector"),
				IconsResource.getImageIcon("IN01"),
				getInstrumentFixedIncome());
		builder.enterAddAndLeave(ATRResource.getString("instrument.additional.charac"),
				IconsResource.getImageIcon("IN01"),
				getInstrumentAdditionalCharac());
		// Only this last call is chained, so the user-defined group is requested right after the
		// other-characteristics group.
		builder.enterAddAndLeave(ATRResource.getString("instrument.other.characteristics"),
				IconsResource.getImageIcon("IN01"),
				getInstrumentOtherCharac())
				.enterAddAndLeave(ATRResource.getString("instrument.user.defined"),
						IconsResource.getImageIcon("typology16"),
						typogenTypeManager.getFieldNameProvider(descriptionHandler),
						typogenTypeManager.getTypogenCharac());
	}

	@Override
	public void visitTCurrency() {

	}

	@Override
	public void visitYieldCurve() {

	}

	@Override
	public void visitYieldCurveGroup() {

	}

	@Override
	public void visitClassification() {

	}

	/**
	 * Six fixed groups in the order characteristics, options, specific, hedge, filtering and other
	 * characteristics, with no typogen group. Titles are looked up in ATRResource on every visit.
	 */
	@Override
	public void visitIndex() {
		isCustomizable = true;
		builder.enterAddAndLeave(ATRResource.getString("index.characteristics"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexCharac());
		builder.enterAddAndLeave(ATRResource.getString("index.options"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexOptions());
		builder.enterAddAndLeave(ATRResource.getString("index.specific"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexSpecific());
		builder.enterAddAndLeave(ATRResource.getString("index.hedge"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexHedge());
		builder.enterAddAndLeave(ATRResource.getString("label.text.index.filtering"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexFiltering());
		builder.enterAddAndLeave(ATRResource.getString("index.othercharacteristics"),
				IconsResource.getImageIcon("action.indice-caract"),
				getIndexOtherCharac());
	}

	@Override
	public void visitIndexGroup() {

	}

	@Override
	public void visitFee() {

	}

	/**
	 * Eight share-class groups in call order. Subscription is requested before fees and redemption
	 * here, unlike the order in which the getters are declared.
	 */
	@Override
	public void visitPortfShare() {
		isCustomizable = true;
		builder.enterAddAndLeave(ATRResource.getString("share.mainCharacteristics"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareCharac());
		builder.enterAddAndLeave(ATRResource.getString("share.dates"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareDates());
		builder.enterAddAndLeave(ATRResource.getString("share.NAV"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareNAV());
		builder.enterAddAndLeave(ATRResource.getString("share.parameter.Setting"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareParameterSetting());
		builder.enterAddAndLeave(ATRResource.getString("share.Subscription"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareSubscription());
		builder.enterAddAndLeave(ATRResource.getString("share.Fees"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareManagementFees());
		builder.enterAddAndLeave(ATRResource.getString("share.Redemption"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareRedemption());
		builder.enterAddAndLeave(ATRResource.getString("share.compl-Charac"),
				IconsResource.getImageIcon("action.portfShare"),
				getShareOtherCharac());
	}

	@Override
	public void visitPortfolioManager() {

	}

	@Override
	public void visitInstrumentCheckRule() {

	}

	@Override
	public void visitInstrumentCheckTemplate() {

	}

	@Override
	public void visitCompositeStrategyRule() {

	}

	/**
	 * Only meaningful after a visit. It returns false when no visit run on this instance so far
	 * has added groups.
	 */
	boolean isCustomizable() {
		return isCustomizable;
	}

	/**
	 * Ten benchmark identity fields: name, code, currency, the reporting, short and long names,
	 * creation and closing dates, and the internal-performance loading flag with its end date.
	 */
	private Field[] getBenchmarkCharac() {
		return new Field[] { BenchmarkType.BENCH_NAME, BenchmarkType.BENCH_CODE,
				BenchmarkType.CURRENCY_ID, BenchmarkType.REPORTING_NAME,
				BenchmarkType.SHORT_NAME, BenchmarkType.LONG_NAME,
				BenchmarkType.BENCH_CREATION_DATE, BenchmarkType.CLOSING_DATE,
				BenchmarkType.LOAD_INTERNAL_PERF,
				BenchmarkType.LOAD_INTERNAL_PERF_END_DATE };

	}

	/**
	 * Eleven generic benchmark slots: three FREE_DATE, three FREE_NUM and five FREE_CARAC fields.
	 */
	private Field[] getBenchmarkOtherCharac() {
		return new Field[] { BenchmarkType.FREE_DATE_1,
				BenchmarkType.FREE_DATE_2, BenchmarkType.FREE_DATE_3,
				BenchmarkType.FREE_NUM_1, BenchmarkType.FREE_NUM_2,
				BenchmarkType.FREE_NUM_3, BenchmarkType.FREE_CARAC_1,
				BenchmarkType.FREE_CARAC_2, BenchmarkType.FREE_CARAC_3,
				BenchmarkType.FREE_CARAC_4, BenchmarkType.FREE_CARAC_5 };
	}

}
