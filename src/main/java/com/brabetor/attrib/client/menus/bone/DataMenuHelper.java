/*
 * Builds the Data menu of the client menu bar, along with its toolbar entries, by pushing a long
 * series of calls through the MenuBarBuilder that BOneMenuBuilder exposes. addDataSubMenu is the
 * only public entry point. It opens the top-level menu and calls the private helpers in a fixed
 * order, so the order of calls is the order in which entries are declared. The builder tracks a
 * current position, so every enterSubMenu is paired with a leave, and each helper closes exactly
 * the levels it opens; the next helper therefore resumes at the level where the previous one
 * started. Most items are declared with a label key and an action id, then a right, a screen code
 * and the frame that the action opens.
 */
package com.brabetor.attrib.client.menus.bone;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.frames.portfolio.HoldingMainIFrame;
import com.brabetor.attrib.client.frames.portfolio.PortfolioDashboardIFrame;
import com.brabetor.attrib.client.frames.portfolio.linkedfund.LinkedFundConstituentsIFrame;
import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.MenuBuilder;
import com.brabetor.attrib.client.menus.functors.Dynamic;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfCompositionViewFrame;
import com.brabetor.attrib.client.panels.portfolio.config.mo.ConfigurationAssignmentIFrame;
import com.brabetor.attrib.client.panels.portfolio.gips.dashboard.GipsDashboardFrame;
import com.brabetor.attrib.client.panels.reporting.ReportingRulesIFrame;
import com.brabetor.attrib.client.panels.revaluation.TransactionFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.ClassificationMoIFrame;
import com.brabetor.client.composites.gips.crossHoldings.CrossHoldingIFrame;
import com.brabetor.client.composites.gips.firm.associations.FirmPortfolioAssociationsFrame;
import com.brabetor.client.composites.gips.firm.characteristics.FirmIFrame;
import com.brabetor.client.composites.gips.hierarchy.GipsHierarchyIFrame;
import com.brabetor.client.composites.gips.settings.returnsetting.CompositeReturnSettingsAssociationsFrame;
import com.brabetor.client.composites.gips.settings.strategy.CompositeStrategyManagementFrame;
import com.brabetor.client.datamgt.benchmark.BenchmarkDashboardFrame;
import com.brabetor.client.datamgt.calendar.PortfolioCalendarIFrame;
import com.brabetor.client.datamgt.currency.CurrencyFrame;
import com.brabetor.client.datamgt.curves.YieldCurveDashboardIFrame;
import com.brabetor.client.datamgt.dates.PeriodsControlFrame;
import com.brabetor.client.datamgt.dates.adic.PortfolioMultiLevelControlsFrame;
import com.brabetor.client.datamgt.extended.ExtendedModelFrame;
import com.brabetor.client.datamgt.fia.KeyRatesIFrame;
import com.brabetor.client.datamgt.index.IndexDashboardFrame;
import com.brabetor.client.datamgt.instrument.AdminProxyIFrame;
import com.brabetor.client.datamgt.instrument.ExternalIndicatorsIFrame;
import com.brabetor.client.datamgt.instrument.IndicatorsIFrame;
import com.brabetor.client.datamgt.instrument.QuoteIFrame;
import com.brabetor.client.datamgt.instrument.SecurityCodesIFrame;
import com.brabetor.client.datamgt.instrument.management.InstrumentManagementFrame;
import com.brabetor.client.datamgt.instrument.management.InstrumentMassUpdateFrame;
import com.brabetor.client.datamgt.instrument.management.corporateaction.CorporateActionFrame;
import com.brabetor.client.datamgt.instrument.management.exception.InstrumentMassUpdateExceptionsFrame;
import com.brabetor.client.datamgt.portfolio.holding.classif.HoldingClassifIFrame;
import com.brabetor.client.datamgt.portfolio.holding.instrument.InstrumentHoldingsFrame;
import com.brabetor.client.datamgt.portfolio.language.PortfolioLanguageIFrame;
import com.brabetor.client.datamgt.portfolio.lifeperiod.PortfolioLifePeriodFrame;
import com.brabetor.client.datamgt.thirdparty.ThirdPartyFrame;
import com.brabetor.client.eqafia.params.SegmentationParamIFrame;
import com.brabetor.client.fia.basket.BasketFrame;
import com.brabetor.client.fia.cashflows.CashFlowsFrame;
import com.brabetor.client.fia.volatilityeffect.ViewVolatilityDurationIFrame;
import com.brabetor.client.fia.volatilityeffect.ViewVolatilitySurfaceIFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.internalperf.HistoricalPerfFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.CommentariesManagementFrame;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.DisclosureFootNoteAssociationFrame;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.DisclosureFootNoteTransposedViewFrame;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationFrame;
import com.brabetor.client.reporting.commentaries.reportingtag.ReportingTagDisclosureAssociationFrame;
import com.brabetor.client.reporting.disclosures.GenericDisclosureAdminIFrame;
import com.brabetor.client.reporting.disclosures.ManagmentCommentAdminIFrame;
import com.brabetor.client.reporting.disclosures.PortfolioDisclosureAdminIFrame;
import com.brabetor.client.reporting.disclosures.entityassociation.GipsDisclosureAssociationFrame;
import com.brabetor.client.reporting.staticlabel.StaticLabelIFrame;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.OtherActorsType;
import com.brabetor.metamodel.misc.PortfAgreementCountryType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * All members are static and write into a builder passed in as a parameter; the class keeps no
 * fields of its own.
 */
public class DataMenuHelper implements ATRMenu {

	/**
	 * Data is opened with enterMenu and is never left in this method, so the builder is still
	 * inside Data when the method returns. The extended-data item, when present, is the last entry
	 * added.
	 */
	public static void addDataSubMenu(final BOneMenuBuilder bOneBuilder) {
		bOneBuilder.getMenuBarBuilder().enterMenu("menu.data").setMenuMnemo(KeyEvent.VK_D);
		// Each of these four helpers opens and closes its own submenu, so each one starts and ends
		// inside Data. Swapping two of these lines swaps the order in which those submenus are
		// declared.
		addPortfolioDataSubMenu(bOneBuilder);
		addBenchmarkDataSubMenu(bOneBuilder);
		addCompositeDataSubMenu(bOneBuilder);
		addInstrumentDataSubMenu(bOneBuilder);
		// The internal performance item sits directly in Data, between the instrument submenu and
		// the classification submenu. Its slot 8 in the "data" toolbar is the highest index used
		// in this class, one after classification's 7. The separator that follows closes this
		// group.
		bOneBuilder.getMenuBarBuilder()
			.newMenuItem("InternalPerf.InternalPerf", "RESTITUTION_PERF_INTERNES")
			.ellipse()
			.setDesc("Restitution.internalPerf.title")
			.setRight(TechUnitRightType.INTERNAL_PERF_FOLLOW_UP)
			.putInToolBar("data", 8)
			.setIcon("Icon.PerfInterne")
			.setItemMnemo(KeyEvent.VK_P)
			.setScreenCode(ScreenCodesType.HISTORICAL_PERFORMANCES)
			.add(Frame.single(HistoricalPerfFrame.class))
			.addSeparator();
		addClassificationSubMenu(bOneBuilder);
		// The fees submenu is built by MenuBuilder from the plain MenuBarBuilder. The currency and
		// calendar items that follow land in Data only if that call leaves the builder where it
		// found it, as every helper in this class does.
		MenuBuilder.addFeesSubMenu(bOneBuilder.getMenuBarBuilder());
		// Currency and calendars form one group, closed by a separator before the yield curve
		// item. The yield curve item joins the "instruments" toolbar with no index, like the
		// ScreenCodeConfig items in the instrument submenu.
		bOneBuilder.getMenuBarBuilder()
			.newMenuItem("menu.Currency", "CURRENCY_MENU_ACTION")
			.ellipse()
			.setIcon("item.devise")
			.setItemMnemo()
			.setRight(TechUnitRightType.CURRENCY)
			.setScreenCode(ScreenCodesType.DATA_CURRENCY_RATES)
			.add(Frame.single(CurrencyFrame.class))
			.newMenuItem("menu.calendars", "PORTF_CALENDAR")
			.ellipse()
			.setDesc("menu.calendars")
			.setIcon("item.calendar")
			.setRight(TechUnitRightType.CALENDAR)
			.setItemMnemo(KeyEvent.VK_C)
			.setScreenCode(ScreenCodesType.DATA_CALENDARS)
			.add(Frame.single(PortfolioCalendarIFrame.class))
			.addSeparator()
			.newMenuItem("YieldCurve.Dashboard", "YIELD_CURVE_MENU_ACTION")
			.ellipse()
			.setIcon("courbe")
			.setRight(TechUnitRightType.YIELD_CURVE)
			.putInToolBar("instruments")
			.setItemMnemo()
			.setScreenCode(ScreenCodesType.DATA_YIELD_CURVE_MANAGEMENT)
			.add(Frame.single(YieldCurveDashboardIFrame.class));
		// The content of the reporting submenu depends on two flags read from the builder's helper
		// inside addDataReportingSubMenu.
		addDataReportingSubMenu(bOneBuilder);
		
		// The third-party helper takes the MenuBarBuilder directly, as the fees submenu does,
		// because it needs nothing else from BOneMenuBuilder.
		addThirdPartySubMenu(bOneBuilder.getMenuBarBuilder());
		
		
		// extended model menu only if an extended model is initialised
		if (ExtendedModel.isInitialised()) {
			// The check runs each time the Data menu is built, so the item reflects whether the
			// extended model was initialised at that moment. Because it comes last, it is the
			// final entry of Data when present and is simply absent otherwise.
			bOneBuilder.getMenuBarBuilder()
						.newMenuItem("menu.extended.data", "OTHER")
						.ellipse()
						.setIcon("menu.extended.data")
						.setDesc("menu.extended.data")
						.setRight(TechUnitRightType.EXTENDED_DATA_MANAGEMENT)
						.setScreenCode(
								ScreenCodesType.EXTENDED_DATA_MANAGEMENT)
						.add(Frame.single(ExtendedModelFrame.class));
		}
	}
	/**
	 * Builds the third-party submenu with two items: actors, whose frame is a Dynamic built on
	 * ActorsType, and the third-party frame itself. The closing leave returns the builder to Data.
	 */
	private static void addThirdPartySubMenu(final MenuBarBuilder mbb) {
		// The submenu and its second item share the key "menu.thirdParty". The third-party item
		// uses Frame.many, whereas the actors item above it uses Frame.single.
		mbb.enterSubMenu("menu.thirdParty")
			.setMenuMnemo(KeyEvent.VK_P)
			// actors appear just before third party
			.newMenuItem("actors-title", "ACTORS")
			.ellipse()
			.setIcon("actors")
			.setDesc("actors-title")
			.setRight(TechUnitRightType.ACTORS)
			.setScreenCode(ScreenCodesType.DATA_THIRD_PARTY_PERSONNEL)
			.setItemMnemo()
			.add(Frame.single(Dynamic.init(ActorsType.INSTANCE)))
			.newMenuItem("menu.thirdParty", "THIRD_PARTY")
			.ellipse()
			.setIcon("client")
			.setDesc("menu.thirdParty")
			.setRight(TechUnitRightType.THIRD_PARTIES)
			.setItemMnemo(KeyEvent.VK_A)
			.setScreenCode(ScreenCodesType.DATA_THIRD_PARTY)
			.add(Frame.many(ThirdPartyFrame.class))
			.leave();
	}
	
	/**
	 * Builds the classification submenu with two items: classification construction, which also
	 * takes slot 7 of the "data" toolbar, and classification settings, backed by
	 * SegmentationParamIFrame. The final leave returns to Data.
	 */
	private static void addClassificationSubMenu(final BOneMenuBuilder bOneBuilder) {
		bOneBuilder.getMenuBarBuilder()
					.enterSubMenu("Classification")
					.setMenuMnemo(KeyEvent.VK_C)
					.newMenuItem("Classification.filterAxis","SEGMENTATION_MENU_ACTION")
					.ellipse()
					.setIcon("Classification")
					.putInToolBar("data", 7)
					.setRight(TechUnitRightType.CLASSIFICATION)
					.setItemMnemo(KeyEvent.VK_C)
					.setScreenCode(ScreenCodesType.CLASSIFICATION_CONTRUCTION)
					.add(Frame.single(ClassificationMoIFrame.class))
					.newMenuItem("segm-param-title","PARAM_CLASSIFICATION")
					.ellipse()
					.setDesc("segm-param-title")
					.setIcon("ClassificationSmall")
					.setRight(TechUnitRightType.CLASSIF_PARAM)
					.setItemMnemo(KeyEvent.VK_P)
					.setScreenCode(ScreenCodesType.CLASSIFICATION_SETTINGS)
					.add(Frame.single(SegmentationParamIFrame.class))
					.leave();
		}

	
	/**
	 * Builds the GIPS submenu. The composite items go straight into "gips", followed by the
	 * disclosures submenu (opened from inside the composite helper) and then the firm submenu.
	 */
	private static void addCompositeDataSubMenu(final BOneMenuBuilder bOneBuilder){
		bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("gips")
			.setMenuMnemo();
		// Each helper leaves only the levels it enters, so "firm" is entered inside "gips" and the
		// final leave below closes "gips".
		addCompositeSubSubMenu(bOneBuilder);
		// Firm comes after the disclosures submenu, yet its dashboard takes "gips" toolbar slot 1,
		// between the composite dashboard at 0 and the hierarchy at 2. Toolbar slots are passed
		// explicitly and need not follow declaration order.
		addFirmSubSubMenu(bOneBuilder);
		bOneBuilder.getMenuBarBuilder().leave();
	}
	
	/**
	 * Opens "gips.disclosures" inside the current menu, adds three items and leaves it, so the
	 * caller resumes at its own level. Two of its frames are shared with the reporting menu and
	 * are set up here through their GIPS-specific builder methods.
	 */
	private static void addCompositeDisclosureSubSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The management and associations items both require GIPS_DISCLOSURES_CREATION, so
		// changing that right affects both. The tag association item has its own right,
		// REPORTING_TAG_GIPS.
		bOneBuilder.getMenuBarBuilder()
		.enterSubMenu("gips.disclosures")
		.setMenuMnemo()
		.newMenuItem("management","GIPS_DISCLOSURES_CREATION")
		.ellipse()
		.setIcon("category.type.gips")
		.setRight(TechUnitRightType.GIPS_DISCLOSURES_CREATION)
		.setScreenCode(ScreenCodesType.GIPS_DISCLOSURES_CREATION)
		.add(Frame.single(CommentariesManagementFrame.Builder.initForGIPSDisclosures()))
		.newMenuItem("associations","GIPS_DISCLOSURES_ASSOC")
		.ellipse()
		.setIcon("commentary.assoc.gips")
		.setRight(TechUnitRightType.GIPS_DISCLOSURES_CREATION)
		.setScreenCode(ScreenCodesType.GIPS_DISCLOSURES_ASSOC)
		.add(Frame.single(GipsDisclosureAssociationFrame.class))
		.newMenuItem("tag.association.menu.title","REPORTING_TAG_GIPS")
		.ellipse()
		.setDesc("tag.association.menu.title")
		.setIcon("pin")
		.setRight(TechUnitRightType.REPORTING_TAG_GIPS)
		.setScreenCode(ScreenCodesType.REPORTING_TAG_GIPS)
		.add(Frame.single(ReportingTagDisclosureAssociationFrame.Builder.initForGIPSDisclosures()))
		.leave();
	}

	/**
	 * Enters the "firm" submenu and leaves it again, so the builder is back in "gips".
	 */
	private static void addFirmSubSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The dashboard and the portfolio association item use GIPS_FIRM_DASHBOARD, as does the
		// cross-holdings item in the composite helper, so that one right governs three entries.
		bOneBuilder.getMenuBarBuilder()
		.enterSubMenu("firm")
		.setMenuMnemo()
		.newMenuItem("firm.dashboard.desc","GIPS_FIRMS_DATA")
		.ellipse()
		.setIcon("gipsFirm")
		.putInToolBar("gips", 1)
		.setDesc("firm.dashboard.desc")
		.setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD)
		.setScreenCode(ScreenCodesType.GIPS_FIRM_DASHBOARD)
		.add(Frame.single(FirmIFrame.class))
		.newMenuItem("association.label","GIPS_FIRMS_PTF")
		.ellipse()
		.setIcon("assocFirmPortfolio")
		.setDesc("gips.firm.ptf.selection")
		.setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD)
		.setScreenCode(ScreenCodesType.GIPS_FIRM_PTF)
		.add(Frame.single(FirmPortfolioAssociationsFrame.class))
		.leave();
	}

	/**
	 * Adds the composite items straight into the current menu without opening a submenu, so it has
	 * to run while the builder is inside "gips". It finishes by adding the disclosures submenu,
	 * which opens and closes itself.
	 */
	private static void addCompositeSubSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The memberships item uses the same label key and frame class as the portfolio
		// memberships item. The two entries differ through Builder.createComposite, the screen
		// code COMPOSITE_COMPOSITION and the right GIPS_COMPOSITE_COMPOSITION.
		bOneBuilder.getMenuBarBuilder()
			.newMenuItem("gips.composite.Dashboard","GIPS_COMPOSITE_DASHBOARD_ACTION")
			.ellipse()
			.setIcon("portfolio.charac.composite")
			.putInToolBar("gips", 0)
			.setDesc("gips.composite.Dashboard")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_DASHBOARD)
			.setScreenCode(ScreenCodesType.COMPOSITE_DASHBOARD)
			.add(Frame.single(GipsDashboardFrame.class))
			.newMenuItem("memberships", "GIPS_COMPOSITE_COMPOSITION")
			.ellipse()
			.setIcon("membership.composite")
			.setDesc("gips.composite.compositions.edition")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION)
			.setScreenCode(ScreenCodesType.COMPOSITE_COMPOSITION)
			.add(Frame.single(PtfCompositionViewFrame.Builder.createComposite()));
		// This second statement continues at the same level. Hierarchy shares
		// GIPS_COMPOSITE_COMPOSITION with memberships. Separators split the entries into groups:
		// hierarchy with strategy, then return settings, then language, then period control with
		// cross holdings. The period control item passes two rights to setRight and builds its
		// frame with initForGipsPeriodsControl, the GIPS counterpart of the portfolio period
		// control.
		bOneBuilder.getMenuBarBuilder()
			.newMenuItem("gips.hierarchy", "GIPS_HIERARCHY")
			.ellipse()
			.setIcon("gips.hierarchy.wizard.new")
			.putInToolBar("gips", 2)
			.setDesc("gips.hierarchy")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION)
			.setScreenCode(ScreenCodesType.GIPS_HIERARCHY)
			.add(Frame.single(GipsHierarchyIFrame.class))
			.newMenuItem("gips.composite.strategy.management.menu", "GIPS_COMPOSITE_STRATEGY")
			.ellipse()
			.setIcon("gips.composite.strategy.management")
			.setDesc("gips.composite.strategy.management")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_STRATEGY)
			.setScreenCode(ScreenCodesType.GIPS_COMPOSITE_STRATEGY)
			.add(Frame.single(CompositeStrategyManagementFrame.class))
			.addSeparator()
			.newMenuItem("gips.composite.return.setting.association", "COMPOSITE_RETURN_SETTING_ASSOC")
			.ellipse()
			.setIcon("gips.composite.return.settings.associations")
			.setRight(TechUnitRightType.GIPS_RETURN_SETTINGS_ASSOC)
			.setScreenCode(ScreenCodesType.COMPOSITE_RETURN_SETTINGS_ASSOC)
			.add(Frame.single(CompositeReturnSettingsAssociationsFrame.class))
			.addSeparator()
			.newMenuItem("gips.composite.language","COMPOSITE_LANGUAGE")
			.ellipse()
			.setIcon("language")
			.setDesc("gips.composite.language")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_LANGUAGE)
			.setScreenCode(ScreenCodesType.COMPOSITE_LANGUAGE)
			.add(Frame.single(PortfolioLanguageIFrame.Builder.createComposite()))
			.addSeparator()
			.newMenuItem("composite.ptf.period.control","GIPS_PORTFOLIO_DATE_ACTION")
			.ellipse()
			.setKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK)
			.setDesc("gips.ptf.period.control")
			.setRight(TechUnitRightType.GIPS_APPROVAL_DATE_EDITION,
					TechUnitRightType.GIPS_LOCKING_DATE_EDITION)
			.setItemMnemo(KeyEvent.VK_G)
			.setScreenCode(ScreenCodesType.GIPS_PORTFOLIO_PERIODS_CONTROL)
			.add(Frame.single(PeriodsControlFrame.Builder.initForGipsPeriodsControl()))
			.newMenuItem("gips.crossHoldings", "GIPS_CROSS_HOLDINGS")
			.ellipse()
			.setIcon("gips.crossHolding")
			.setDesc("gips.crossHoldings")
			.setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD)
			.setScreenCode(ScreenCodesType.CROSS_HOLDINGS)
			.add(Frame.single(CrossHoldingIFrame.class));
			// The disclosures submenu is added after cross holdings, so it is the last entry this
			// helper puts into "gips".
			addCompositeDisclosureSubSubMenu(bOneBuilder);
	}

	/**
	 * Builds the portfolio submenu. Its only separator sits between the multi-level controls item
	 * and the other-actors item, splitting the editing screens from the actor, agreement-country
	 * and language tables.
	 */
	private static void addPortfolioDataSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The dashboard, the VL holdings item and transactions take "data" toolbar slots 0, 1 and
		// 2. Both holdings items require VL_HOLDINGS. The memberships, language and period-control
		// items use the standard builder methods of frames that the GIPS submenu builds with
		// composite or GIPS variants. The multi-level controls item is the only one here that
		// calls hideIfNotAccessible, and it passes the same right it gives to setRight.
		bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("Portfolio")
			.setMenuMnemo()
			.newMenuItem("Portfolio.Dashboard","PORTFOLIO_DASHBOARD_ACTION")
			.ellipse()
			.setIcon("tree.Portfolio")
			.setDesc("Portfolio.Dashboard")
			.putInToolBar("data", 0)
			.setRight(TechUnitRightType.PORTFOLIO_DASHBOARD)
			.setItemMnemo(KeyEvent.VK_N)
			.setScreenCode(ScreenCodesType.PORTFOLIO_MANAGEMENT)
			.add(Frame.single(PortfolioDashboardIFrame.class))
			.newMenuItem("linkedFund.constituents", "LINKED_FUND_CONSTITUENTS")
			.ellipse()
			.setIcon("linkedfundConstituents")
			.setDesc("linkedFund.constituentEdition")
			.setRight(TechUnitRightType.LINKED_FUND)
			.setScreenCode(ScreenCodesType.LINKED_FUND_CONSTITUENTS)
			.add(Frame.single(LinkedFundConstituentsIFrame.class))
			.newMenuItem("memberships", "PORTFOLIO_COMPOSITION")
			.ellipse()
			.setIcon("membership.portf")
			.setDesc("Portfolio.compositions.edition")
			.setRight(TechUnitRightType.AGGREGATED_PORTFOLIO)
			.setScreenCode(ScreenCodesType.PORTFOLIO_COMPOSITION)
			.add(Frame.single(PtfCompositionViewFrame.Builder.createStandard()))
			.newMenuItem("menus.portfolio.vl", "PORTFOLIO_POSITION_ACTION")
			.ellipse()
			.setIcon("action.vl")
			.setKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK)
			.setDesc("holding_vl")
			.putInToolBar("data", 1)
			.setRight(TechUnitRightType.VL_HOLDINGS)
			.setItemMnemo(KeyEvent.VK_O)
			.setScreenCode(ScreenCodesType.PORTFOLIO_VL)
			.add(Frame.single(HoldingMainIFrame.class))
			.newMenuItem("menu.holding", "PORTFOLIO_POSITION_CLASSIF_ACTION")
			.ellipse()
			.setIcon("holdings")
			.setDesc("holding_portfolio")
			.setRight(TechUnitRightType.VL_HOLDINGS)
			.setItemMnemo(KeyEvent.VK_O)
			.setScreenCode(ScreenCodesType.PORTFOLIO_HOLDINGS)
			.add(Frame.single(HoldingClassifIFrame.class))
			.newMenuItem("PF15","PORTFOLIO_TRANSACTION_ACTION")
			.ellipse()
			.setIcon("PF15")
			.setDesc("transactions_portfolio")
			.setKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK)
			.setItemMnemo(KeyEvent.VK_T)
			.putInToolBar("data", 2)
			.setRight(TechUnitRightType.PORTFOLIO_TRANSACTION)
			.setScreenCode(ScreenCodesType.PORTFOLIO_TRANSACTIONS)
			.add(Frame.single(TransactionFrame.class))
			.newMenuItem("menu.portfolioConfiguration", "PORTF_CONFIGURATION")
			.ellipse()
			.setDesc("menu.portfolioConfiguration")
			.setIcon("portfolio.configuration")
			.setRight(TechUnitRightType.PORTFOLIO_CONFIG)
			.setItemMnemo(KeyEvent.VK_F)
			.setScreenCode(ScreenCodesType.PORTFOLIO_CONFIGURATION)
			.add(Frame.single(ConfigurationAssignmentIFrame.class))
			.newMenuItem("menus.portfolio.lifePeriod","PORTFOLIO_LIFE_PERIOD")
			.ellipse()
			.setDesc("menus.portfolio.lifePeriod")
			.setIcon("total.return.portfolio.period")
			.setRight(TechUnitRightType.PORTFOLIO_LIFE_PERIOD)
			.setScreenCode(ScreenCodesType.PORTFOLIO_LIFE_PERIOD)
			.add(Frame.single(PortfolioLifePeriodFrame.class))
			.newMenuItem("ptf.period.control","PORTFOLIO_DATE_ACTION")
			.ellipse()
			.setKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK)
			.setDesc("ptf.period.control")
			.setRight(TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION)
			.setItemMnemo(KeyEvent.VK_D)
			.setScreenCode(ScreenCodesType.PORTFOLIO_PERIODS_CONTROL)
			.add(Frame.single(PeriodsControlFrame.Builder.initForStandardPortfolioPeriodsControl()))
			.newMenuItem("ptf.multi.level.controls","PORTFOLIO_MULTI_LEVEL_CONTROLS_ACTION")
			.ellipse()
			.hideIfNotAccessible(TechUnitRightType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION)
			.setDesc("ptf.multi.level.controls")
			.setRight(TechUnitRightType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION)
			.setScreenCode(ScreenCodesType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION)
			.add(Frame.single(PortfolioMultiLevelControlsFrame.init()))
				.addSeparator()
			.newMenuItem("other.actors-title","OTHER_ACTORS")
			.ellipse()
			.setIcon("actors")
			.setDesc("other.actors-title")
			.setRight(TechUnitRightType.PORTFOLIO_ACTORS)
			.setItemMnemo()
			.setScreenCode(ScreenCodesType.PORTFOLIO_PERSONNEL)
			.add(Frame.single(Dynamic.init(OtherActorsType.INSTANCE).withContraint(PortfolioType.INSTANCE, Constraints.greaterThan(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID))))
			.newMenuItem("portf.agreement.country-title","PORTF_AGREEMENT_COUNTRY")
			.ellipse()
			.setIcon("country")
			.setDesc("portf.agreement.country-title")
			.setRight(TechUnitRightType.PORTFOLIO_COUNTRY)
			.setItemMnemo(KeyEvent.VK_G)
			.setScreenCode(ScreenCodesType.PORTFOLIO_AGREEMENT_COUNTRIES)
			.add(Frame.single(Dynamic.init(PortfAgreementCountryType.INSTANCE).withContraint(
					PortfolioShareClassType.INSTANCE,Constraints.greaterThan(PortfolioShareClassType.PORTF_SHARE_ID, Integer.valueOf(-1)))))
			.newMenuItem("portf.language","PORTF_LANGUAGE")
			.ellipse()
			.setIcon("language")
			.setDesc("portf.language")
			.setRight(TechUnitRightType.PORTFOLIO_LANG)
			.setItemMnemo(KeyEvent.VK_L)
			.setScreenCode(ScreenCodesType.PORTFOLIO_LANGUAGES)
			.add(Frame.single(PortfolioLanguageIFrame.Builder.createStandard()))
			.leave();
		}

	private static void addBenchmarkDataSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The index item is declared first but takes "data" toolbar slot 4, while the benchmark
		// item declared after it takes slot 3.
		bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("Benchmark")
			.setMenuMnemo()
			.newMenuItem("menu.Index","INDEX_DASHBOARD_ACTION")
			.ellipse()
			.setIcon("action.indice-caract")
			.setKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK)
			.setDesc("Index")
			.putInToolBar("data", 4)
			.setRight(TechUnitRightType.INDEX)
			.setItemMnemo(KeyEvent.VK_I)
			.setScreenCode(ScreenCodesType.BENCHMARK_INDEX_MANAGEMENT)
			.add(Frame.single(IndexDashboardFrame.class))
			.newMenuItem("menu.benchmark","BENCH_CARACTERISTIQUES_ACTION")
			.ellipse()
			.setIcon("action.bench-caract")
			.setKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK)
			.setDesc("characteristics_benchmark")
			.putInToolBar("data", 3)
			.setRight(TechUnitRightType.BENCHMARK_DATA)
			.setItemMnemo(KeyEvent.VK_B)
			.setScreenCode(ScreenCodesType.BENCHMARK_MANAGEMENT)
			.add(Frame.single(BenchmarkDashboardFrame.class))
			.leave();
		}

	/**
	 * Builds the reporting submenu. Two independent flags choose the comment layouts: the older
	 * layout adds one submenu and the newer adds two, and each layout is followed by a separator.
	 * With both flags false, only the static-label and reporting-rules items remain. With both
	 * true, both layouts appear, older first.
	 */
	private static void addDataReportingSubMenu(final BOneMenuBuilder bOneBuilder) {
		bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("menu.reporting")
			.setMenuMnemo(KeyEvent.VK_R);
		
		// The chain of three admin items below runs only when this flag is set, although its
		// indentation is at the outer level. Its final leave closes "Disclosures-and-Comments".
		if(bOneBuilder.getHelper().showOldCommentMenus()){
			bOneBuilder.getMenuBarBuilder()
						.enterSubMenu("Disclosures-and-Comments")
						.setMenuMnemo();
		bOneBuilder.getMenuBarBuilder()
					.newMenuItem("ManagementComment.Admin","MANAGMENT_COMMENT_ADMIN")
					.ellipse()
					.setIcon("comment_admin-icon")
					.setDesc("ManagementComment.Admin")
					.setRight(TechUnitRightType.MANAGEMENT_ADMIN_COMMENT)
					.setItemMnemo(KeyEvent.VK_G)
					.setScreenCode(ScreenCodesType.DATA_REPORTING_MANAGMENT_COMMENT)
					.add(Frame.single(ManagmentCommentAdminIFrame.class))
					.newMenuItem("GenericDisclosure.Admin", "GENERIC_DISCLOSURE_ADMIN")
					.ellipse()
					.setIcon("comment_admin-icon")
					.setDesc("GenericDisclosure.Admin")
					.setRight(TechUnitRightType.GENERIC_ADMIN_DISCLOSURE)
					.setItemMnemo(KeyEvent.VK_E)
					.setScreenCode(ScreenCodesType.DATA_REPORTING_GENERIC_DISCLOSURE)
					.add(Frame.single(GenericDisclosureAdminIFrame.class))
					.newMenuItem("PortfolioDisclosure.Admin","PORTFOLIO_DISCLOSURE_ADMIN")
					.ellipse()
					.setIcon("comment_admin-icon")
					.setDesc("PortfolioDisclosure.Admin")
					.setRight(TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE)
					.setItemMnemo(KeyEvent.VK_L)
					.setScreenCode(ScreenCodesType.DATA_REPORTING_PORTFOLIO_DISCLOSURE)
					.add(Frame.single(PortfolioDisclosureAdminIFrame.class))
					.leave();
			// The separator is added after leaving, so it sits at the reporting level and divides
			// the older group from what follows.
			bOneBuilder.getMenuBarBuilder()
					.addSeparator();
		}
		// Disclosures-and-Footnotes is left before ManagementComments is entered, so the second
		// submenu sits next to the first in reporting instead of being built inside it.
		if(bOneBuilder.getHelper().showNewCommentMenus()){
			bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("Disclosures-and-Footnotes")
			.setMenuMnemo();
			// All four items of Disclosures-and-Footnotes require
			// DISCLOSURES_FOOTNOTES_MANAGEMENT. The management and tag association items use the
			// disclosure-and-footnote builder methods of frames that the GIPS disclosures submenu
			// also uses.
			bOneBuilder.getMenuBarBuilder()
				.newMenuItem("management","DISCLOSURES_FOOTNOTES_MANAGEMENT")
				.ellipse()
				.setIcon("category.type")
				.setRight(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT)
				.setScreenCode(ScreenCodesType.DISCLOSURES_FOOTNOTES_MANAGEMENT)
				.add(Frame.single(CommentariesManagementFrame.Builder.initForDisclosuresAndFootNotes()));
			bOneBuilder.getMenuBarBuilder()
				.newMenuItem("associations","DISCLOSURES_FOOTNOTES_ASSOCIATION")
				.ellipse()
				.setIcon("commentary.assoc")
				.setRight(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT)
				.setScreenCode(ScreenCodesType.DISCLOSURES_FOOTNOTES_ASSOCIATION)
				.add(Frame.single(DisclosureFootNoteAssociationFrame.class));
			// The usages item sets no description and no mnemonic; it has only a right, an icon, a
			// screen code and its frame.
			bOneBuilder.getMenuBarBuilder()
				.newMenuItem("commentaries.usages","DISCLOSURES_FOOTNOTES_USAGES")
				.ellipse()
				.setRight(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT)
				.setIcon("Disclosures-and-Footnotes.usages")
				.setScreenCode(ScreenCodesType.DISCLOSURES_FOOTNOTES_USAGES)
				.add(Frame.single(DisclosureFootNoteTransposedViewFrame.class));
			bOneBuilder.getMenuBarBuilder()
					.newMenuItem("tag.association.menu.title","REPORTING_TAG_DISCLOSURES_FOOTNOTES")
					.ellipse()
					.setDesc("tag.association.menu.title")
					.setIcon("pin")
					.setRight(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT)
					.setScreenCode(ScreenCodesType.REPORTING_TAG_DISCLOSURES_FOOTNOTES)
					.add(Frame.single(ReportingTagDisclosureAssociationFrame.Builder.initForDisclosuresAndFootNotes()));
			bOneBuilder.getMenuBarBuilder().leave();
			bOneBuilder.getMenuBarBuilder()
			.enterSubMenu("ManagementComments")
			.setMenuMnemo();
			// Both management-comment items require MANAGEMENT_COMMENTS. The category item reuses
			// CommentariesManagementFrame through initForManagementComments.
			bOneBuilder.getMenuBarBuilder()
				.newMenuItem("comments.category.management","MANAGEMENT_COMMENT_CATEGORY_MANAGEMENT")
				.ellipse()
				.setIcon("category.type.comment")
				.setRight(TechUnitRightType.MANAGEMENT_COMMENTS)
				.setScreenCode(ScreenCodesType.MANAGEMENT_COMMENTS_CATEGORY_MANAGEMENT)
				.add(Frame.single(CommentariesManagementFrame.Builder.initForManagementComments()));
			bOneBuilder.getMenuBarBuilder()
				.newMenuItem("mgt.comment.create.assoc","MANAGEMENT_COMMENTS")
				.ellipse()
				.setIcon("commentary.assoc.comment")
				.setRight(TechUnitRightType.MANAGEMENT_COMMENTS)
				.setScreenCode(ScreenCodesType.MANAGEMENT_COMMENTS)
				.add(Frame.single(ManagementCommentAssociationFrame.class));
			bOneBuilder.getMenuBarBuilder()
				.leave();
		
			// As in the older layout, the separator comes after the leave and so sits at the
			// reporting level.
			bOneBuilder.getMenuBarBuilder()
				.addSeparator();
			
		}
		// These two items are added whatever the flags are. The final leave closes
		// "menu.reporting" and returns the builder to Data.
		bOneBuilder.getMenuBarBuilder()
				.newMenuItem("static.Label.Category-title","STATIC_LABEL")
				.ellipse()
				.setIcon("staticLabel")
				.setDesc("static.Label.Category-title")
				.setRight(TechUnitRightType.STATIC_LABELS)
				.setItemMnemo(KeyEvent.VK_S)
				.setScreenCode(ScreenCodesType.DATA_REPORTING_STATIC_CATEGORIES_AND_LABELS)
				.add(Frame.single(StaticLabelIFrame.class))
				.newMenuItem("reporting.rules", "REP_RULES")
				.ellipse()
				.setDesc("reporting.rules")
				.setRight(TechUnitRightType.REPORTING_RULES)
				.setItemMnemo(KeyEvent.VK_R)
				.setScreenCode(ScreenCodesType.DATA_REPORTING_RULES)
				.add(Frame.single(ReportingRulesIFrame.class))
				.leave();
}

	
	/**
	 * Builds the instrument submenu. Several entries are started by ScreenCodeConfig constants
	 * instead of newMenuItem, so the code here sets only their key stroke, toolbar, description,
	 * mnemonic and frame. The rest are declared in full with newMenuItem.
	 */
	private static void addInstrumentDataSubMenu(final BOneMenuBuilder bOneBuilder) {
		// The builder is kept in a local variable because the submenu is built over several
		// statements that all work on the same instance and its current position.
		final MenuBarBuilder menuBarBuilder = bOneBuilder.getMenuBarBuilder();
		menuBarBuilder.enterSubMenu("Instrument")
			.setMenuMnemo(KeyEvent.VK_I);
		// IN00 gets Ctrl+R. IN00, IN10, IN12, IN13 and IN14 all join the "instruments" toolbar
		// without an index.
		ScreenCodeConfig.IN00.addMenuBarItem(menuBarBuilder).setKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK)
			.putInToolBar("instruments")
			.setItemMnemo(KeyEvent.VK_A)
			.add(Frame.single(InstrumentManagementFrame.class));
		// IN10 is the only ScreenCodeConfig entry in this class that also sets its own description
		// key.
		ScreenCodeConfig.IN10.addMenuBarItem(menuBarBuilder)
			.setDesc("IN10.descr")
			.putInToolBar("instruments")
			.setItemMnemo(KeyEvent.VK_O)
			.add(Frame.single(InstrumentHoldingsFrame.class));
		ScreenCodeConfig.IN12.addMenuBarItem(menuBarBuilder)
			.putInToolBar("instruments")
			.setItemMnemo(KeyEvent.VK_T)
			.add(Frame.single(QuoteIFrame.class));
		ScreenCodeConfig.IN13.addMenuBarItem(menuBarBuilder)
			.putInToolBar("instruments")
			.setItemMnemo(KeyEvent.VK_D)
			.add(Frame.single(IndicatorsIFrame.class));
		ScreenCodeConfig.IN14.addMenuBarItem(menuBarBuilder)
			.putInToolBar("instruments")
			.setItemMnemo(KeyEvent.VK_K)
			.add(Frame.single(KeyRatesIFrame.class));
		// The volatility submenu sets a menu icon and no mnemonic, and both matrix views use
		// Frame.many. The leave inside this chain returns to Instrument, so IN19 and the separator
		// after it land in the instrument submenu.
		menuBarBuilder
			.enterSubMenu("menu.fixed.income.volatility.matrices")
			.setMenuIcon("volatility")
			.newMenuItem("menu.volatility.duration.matrices","VIEW_VOLATILITY_DURATION")
				.ellipse()
				.setIcon("volatility.duration")
				.setRight(TechUnitRightType.VIEW_VOLATILITY_DURATION)
				.setScreenCode(ScreenCodesType.VIEW_VOLATILITY_DURATION)
				.add(Frame.many(ViewVolatilityDurationIFrame.class))
			.newMenuItem("menu.volatility.surface.matrices","VIEW_VOLATILITY_SURFACE")
				.ellipse()
				.setIcon("volatility.surface")
				.setRight(TechUnitRightType.VIEW_VOLATILITY_SURFACE)
				.setScreenCode(ScreenCodesType.VIEW_VOLATILITY_SURFACE)
				.add(Frame.many(ViewVolatilitySurfaceIFrame.class))
			.leave()
			.newMenuItem("IN19","EXTERNAL_INDICATOR")
				.ellipse()
				.setIcon("IN19")
				.setDesc("IN19")
				.putInToolBar("instruments")
				.setRight(TechUnitRightType.INSTRUMENT_EXTERNAL_INDICATOR)
				.setItemMnemo(KeyEvent.VK_E)
				.setScreenCode(ScreenCodesType.INSTRUMENT_EXTERNAL_INDICATOR)
				.add(Frame.single(ExternalIndicatorsIFrame.class))
			.addSeparator();

		// The mass update item and its exceptions item come from IN21 and IN22; they set only a
		// mnemonic and a frame.
		ScreenCodeConfig.IN21.addMenuBarItem(menuBarBuilder)
										.setItemMnemo(KeyEvent.VK_M)
										.add(Frame.single(InstrumentMassUpdateFrame.class));
		ScreenCodeConfig.IN22.addMenuBarItem(menuBarBuilder)
								.setItemMnemo(KeyEvent.VK_U)
								.add(Frame.single(InstrumentMassUpdateExceptionsFrame.class));

		// The IN15 mnemonic is the first character of the resource string "IN15.mnemonic". If that
		// string is empty, charAt(0) throws StringIndexOutOfBoundsException while the menu is
		// being built. Corporate actions is the last item, and the final leave of this chain
		// closes Instrument and returns the builder to Data.
		menuBarBuilder.newMenuItem("IN15","CASH_FLOW_MENU_ACTION")
				.ellipse()
				.setIcon("IN15")
				.setRight(TechUnitRightType.CASH_FLOW)
				.setScreenCode(ScreenCodesType.INSTRUMENT_CASH_FLOWS)
				.setItemMnemo(ATRResource.getString("IN15.mnemonic").charAt(0))
				.add(Frame.single(CashFlowsFrame.class))
			.newMenuItem("menus.Gisements","GISEMENTS_MENU_ACTION")
				.ellipse()
				.setRight(TechUnitRightType.INSTRUMENT_BASKET)
				.setItemMnemo()
				.setScreenCode(ScreenCodesType.INSTRUMENT_BASKET_TRADE)
				.add(Frame.single(BasketFrame.class))

				.newMenuItem("Proxy", "ADMIN_PROXY_ACTION")
				.ellipse()
				.setDesc("Proxy")
				.setRight(TechUnitRightType.INSTRUMENT_PROXY)
				.setItemMnemo(KeyEvent.VK_X)
				.setScreenCode(ScreenCodesType.INSTRUMENT_PROXY)
				.add(Frame.single(AdminProxyIFrame.class))
								.newMenuItem("IN18","ADDITIONAL_SECURITY_CODE")
				.ellipse()
				.setIcon("IN18")
				.setDesc("IN18").setRight(TechUnitRightType.INSTRUMENT_CODES)
				.setItemMnemo(KeyEvent.VK_Z)
				.setScreenCode(ScreenCodesType.INSTRUMENT_ADDITIONAL_SECURITY_CODES)
				.add(Frame.single(SecurityCodesIFrame.class))
			.newMenuItem("IN02", "INSTR_CORPORATE_ACTION")
					.ellipse()
					.setIcon("IN02")
					.setRight(TechUnitRightType.INSTRUMENT_CORPORATE_ACTIONS)
			.setScreenCode(ScreenCodesType.INSTRUMENT_CORPORATE_ACTIONS)
					.add(Frame.single(CorporateActionFrame.class))
		.leave();
	}
}
