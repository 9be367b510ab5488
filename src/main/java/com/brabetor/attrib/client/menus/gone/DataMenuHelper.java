/*
 * Builds the data menu of the client menu bar by walking a MenuBarBuilder through nested menus.
 * The public entry point opens the data menu, then calls private helpers that each add one group
 * of items: portfolios, benchmarks, GIPS composites and firms, instruments, classification and
 * third parties. Each item is declared in one fluent chain that sets a label key and action id,
 * icon, description, access right, screen code, optional mnemonic, keystroke and toolbar slot, and
 * ends with add, which binds the frame class or frame builder wrapped by single or many. The
 * builder is positioned by enterSubMenu and leave calls, so every helper that enters a sub-menu
 * leaves it before returning, and the call order in the entry point is the order in which the
 * entries appear.
 */
package com.brabetor.attrib.client.menus.gone;

import static com.brabetor.gui.menus.functors.Frame.many;
import static com.brabetor.gui.menus.functors.Frame.single;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.frames.portfolio.HoldingMainIFrame;
import com.brabetor.attrib.client.frames.portfolio.PortfolioDashboardIFrame;
import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.menus.MenuBuilder;
import com.brabetor.attrib.client.menus.functors.Dynamic;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfCompositionViewFrame;
import com.brabetor.attrib.client.panels.portfolio.config.mo.ConfigurationAssignmentIFrame;
import com.brabetor.attrib.client.panels.portfolio.gips.dashboard.GipsDashboardFrame;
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
import com.brabetor.client.datamgt.dates.PeriodsControlFrame;
import com.brabetor.client.datamgt.extended.ExtendedModelFrame;
import com.brabetor.client.datamgt.index.IndexDashboardFrame;
import com.brabetor.client.datamgt.instrument.SecurityCodesIFrame;
import com.brabetor.client.datamgt.instrument.management.InstrumentManagementPanel;
import com.brabetor.client.datamgt.portfolio.holding.classif.HoldingClassifIFrame;
import com.brabetor.client.datamgt.portfolio.holding.instrument.InstrumentHoldingsFrame;
import com.brabetor.client.datamgt.portfolio.language.PortfolioLanguageIFrame;
import com.brabetor.client.datamgt.thirdparty.ThirdPartyFrame;
import com.brabetor.client.eqafia.params.SegmentationParamIFrame;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.CommentariesManagementFrame;
import com.brabetor.client.reporting.commentaries.reportingtag.ReportingTagDisclosureAssociationFrame;
import com.brabetor.client.reporting.disclosures.entityassociation.GipsDisclosureAssociationFrame;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.OtherActorsType;
import com.brabetor.metamodel.misc.PortfAgreementCountryType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Holds only static methods and no fields; all state lives in the builder that is passed in.
 */
public class DataMenuHelper {

	/**
	 * Fills the data menu through the builder's MenuBarBuilder. The four entity helpers take the
	 * GOneMenuBuilder and call getMenuBarBuilder themselves, while the classification and
	 * third-party helpers take the MenuBarBuilder directly. Entries appear in this order:
	 * portfolio, benchmark, GIPS and instrument sub-menus, a separator, classification, fees, the
	 * currency and calendar items, a second separator, third parties and, when available, extended
	 * data.
	 */
	public static void addDataSubMenu(final GOneMenuBuilder bld) {
		MenuBarBuilder menu = bld.getMenuBarBuilder();
		// The data menu is opened with enterMenu rather than enterSubMenu and given D as its
		// mnemonic, and the helpers below add their entries while it is open.
		menu.enterMenu("menu.data").setMenuMnemo(KeyEvent.VK_D);
		// Portfolio comes first, and its helper takes "data" toolbar slots 0 and 1.
		addPortfolioDataSubMenu(bld);
		addBenchmarkDataSubMenu(bld);
		addCompositeDataSubMenu(bld);
		addInstrumentDataSubMenu(bld);
		// Separates the four entity sub-menus above from the classification, fees and
		// reference-data entries below.
		menu.addSeparator();
		addClassificationSubMenu(menu);
		// The fees sub-menu is built by MenuBuilder rather than by this class and receives the
		// same MenuBarBuilder. It has to leave whatever it enters, so that the currency item lands
		// back in the data menu.
		MenuBuilder.addFeesSubMenu(menu);
		// The currency and calendar items are chained onto one another, so both are plain items of
		// the data menu. The chain ends with a separator that sets off the third-party sub-menu.
		// The currency item calls setItemMnemo with no key, whereas the calendar item fixes C
		// explicitly.
		menu.newMenuItem("menu.Currency", "CURRENCY_MENU_ACTION").ellipse().setIcon("item.devise").setItemMnemo()
			.setRight(TechUnitRightType.CURRENCY)
			.setScreenCode(ScreenCodesType.DATA_CURRENCY_RATES)
			.add(single(CurrencyFrame.class))
			.newMenuItem("menu.calendars", "PORTF_CALENDAR")
			.ellipse().setDesc("menu.calendars").setIcon("item.calendar").setRight(TechUnitRightType.CALENDAR).setItemMnemo(KeyEvent.VK_C)
			.setScreenCode(ScreenCodesType.DATA_CALENDARS).add(single(PortfolioCalendarIFrame.class))
			.addSeparator();
		addThirdPartySubMenu(menu);
		// The extended-data item is added only when the extended model has been initialised. No
		// separator comes before it, so it follows the third-party sub-menu directly; when the
		// model is not initialised, the data menu ends with that sub-menu.
		if (ExtendedModel.isInitialised()) {
			menu.newMenuItem("menu.extended.data", "OTHER")
			.ellipse().setIcon("menu.extended.data").setDesc("menu.extended.data").setRight(TechUnitRightType.EXTENDED_DATA_MANAGEMENT)
			.setScreenCode(ScreenCodesType.EXTENDED_DATA_MANAGEMENT).add(single(ExtendedModelFrame.class));
		}
	}
	
	/**
	 * Third-party sub-menu with mnemonic P. The actors item passes a Dynamic built on the actors
	 * metadata type instead of a frame class. The third-party item is the only entry in this class
	 * wrapped with many rather than single.
	 */
	private static void addThirdPartySubMenu(MenuBarBuilder menu) {
		menu.enterSubMenu("menu.thirdParty").setMenuMnemo(KeyEvent.VK_P)
		
			.newMenuItem("actors-title",  "ACTORS").ellipse().setIcon("actors").setDesc("actors-title").setRight(TechUnitRightType.ACTORS)
			.setScreenCode(ScreenCodesType.DATA_THIRD_PARTY_PERSONNEL).setItemMnemo()
			.add(single(Dynamic.init(ActorsType.INSTANCE)))
			
			.newMenuItem("menu.thirdParty",  "THIRD_PARTY").ellipse().setIcon("client").setDesc("menu.thirdParty").setRight(TechUnitRightType.THIRD_PARTIES)
			.setItemMnemo(KeyEvent.VK_A).setScreenCode(ScreenCodesType.DATA_THIRD_PARTY).add(many(ThirdPartyFrame.class))
			
		.leave();
	}

	/**
	 * Classification sub-menu with mnemonic C. The label key of its first item is built by
	 * concatenation, giving "Classification.filterAxis". That item takes slot 7 of the "data"
	 * toolbar, the highest slot this class uses there, after portfolio at 0 and 1 and benchmark at
	 * 3 and 4.
	 */
	private static void addClassificationSubMenu(MenuBarBuilder menu) {
		menu.enterSubMenu("Classification")
		.setMenuMnemo(KeyEvent.VK_C)
			.newMenuItem("Classification" + ".filterAxis", "SEGMENTATION_MENU_ACTION").ellipse()
			.setIcon("Classification").putInToolBar("data", 7).setRight(TechUnitRightType.CLASSIFICATION).setItemMnemo(KeyEvent.VK_C)
			.setScreenCode(ScreenCodesType.CLASSIFICATION_CONTRUCTION)
			.add(single(ClassificationMoIFrame.class))
			
			.newMenuItem("segm-param-title",  "PARAM_CLASSIFICATION")
			.ellipse().setDesc("segm-param-title").setIcon("ClassificationSmall").setRight(TechUnitRightType.CLASSIF_PARAM).setItemMnemo(KeyEvent.VK_P)
			.setScreenCode(ScreenCodesType.CLASSIFICATION_SETTINGS)
			.add(single(SegmentationParamIFrame.class))
		.leave();
	}

	/**
	 * GIPS sub-menu. The composite items are added first, then the firm items, and the GIPS
	 * sub-menu is left only after both. Each helper leaves only the levels it enters, so the
	 * balance of enter and leave calls across these helpers must be kept when moving items.
	 */
	private static void addCompositeDataSubMenu(final GOneMenuBuilder bld) {
		bld.getMenuBarBuilder().enterSubMenu("gips").setMenuMnemo();

		// This helper also nests the disclosures sub-menu, so the GIPS menu reads: composite
		// items, the disclosures sub-menu, then the firm sub-menu.
		addCompositeSubSubMenu(bld);

		addFirmSubSubMenu(bld);

		bld.getMenuBarBuilder().leave();
	}
	
	/**
	 * Disclosures sub-menu inside the GIPS menu. The management and reporting-tag items pass
	 * builders from initForGIPSDisclosures rather than a class. The association item uses the same
	 * GIPS_DISCLOSURES_CREATION right as the management item but has its own screen code.
	 */
	private static void addCompositeDisclosureSubSubMenu(final GOneMenuBuilder bld) {
		bld.getMenuBarBuilder().enterSubMenu("gips.disclosures").setMenuMnemo()
			.newMenuItem("management", "GIPS_DISCLOSURES_CREATION").ellipse()
			.setIcon("category.type.gips").setRight(TechUnitRightType.GIPS_DISCLOSURES_CREATION).setScreenCode(ScreenCodesType.GIPS_DISCLOSURES_CREATION)
			.add(single(CommentariesManagementFrame.Builder.initForGIPSDisclosures()))
			
			.newMenuItem("associations", "GIPS_DISCLOSURES_ASSOC").ellipse()
			.setIcon("commentary.assoc.gips").setRight(TechUnitRightType.GIPS_DISCLOSURES_CREATION).setScreenCode(ScreenCodesType.GIPS_DISCLOSURES_ASSOC)
			.add(single(GipsDisclosureAssociationFrame.class))
			
			.newMenuItem("tag.association.menu.title", "REPORTING_TAG_GIPS").ellipse()
			.setDesc("tag.association.menu.title").setIcon("pin").setRight(TechUnitRightType.REPORTING_TAG_GIPS).setScreenCode(ScreenCodesType.REPORTING_TAG_GIPS)
			.add(single(ReportingTagDisclosureAssociationFrame.Builder.initForGIPSDisclosures()))
		.leave();
	}

	/**
	 * Firm sub-sub-menu. Like the other helpers, it leaves the sub-menu it enters, so the leave
	 * in addCompositeDataSubMenu closes the GIPS menu.
	 */
	private static void addFirmSubSubMenu(final GOneMenuBuilder bld) {
		// All three firm items are tied to the same GIPS_FIRM_DASHBOARD right constant and are
		// told apart only by their screen codes and action ids.
		bld.getMenuBarBuilder().enterSubMenu("firm").setMenuMnemo()
			.newMenuItem("firm.dashboard.desc","GIPS_FIRMS_DATA").ellipse().setIcon("gipsFirm").putInToolBar("gips", 1)
				.setDesc("firm.dashboard.desc").setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD).setScreenCode(ScreenCodesType.GIPS_FIRM_DASHBOARD)
				.add(single(FirmIFrame.class))
			
			.newMenuItem("association.label", "GIPS_FIRMS_PTF").ellipse().setIcon("assocFirmPortfolio")

				.setDesc("gips.firm.ptf.selection")
				.setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD)
				.setScreenCode(ScreenCodesType.GIPS_FIRM_PTF)
				.add(single(FirmPortfolioAssociationsFrame.class))
			.newMenuItem("gips.crossHoldings", "GIPS_CROSS_HOLDINGS").ellipse()
				.setIcon("gips.crossHolding").setDesc("gips.crossHoldings").setRight(TechUnitRightType.GIPS_FIRM_DASHBOARD)
				.setScreenCode(ScreenCodesType.CROSS_HOLDINGS)
				.add(single(CrossHoldingIFrame.class))
		.leave();
	}

	/**
	 * Composite items are added straight into the current GIPS menu, with no sub-menu entered
	 * or left here, and the three composite toolbar slots "gips" 0 and 2 plus the firm
	 * dashboard at 1 interleave across helpers.
	 */
	private static void addCompositeSubSubMenu(final GOneMenuBuilder bld) {
		// The composition item opens PtfCompositionViewFrame through createComposite, the same
		// frame the portfolio sub-menu opens through createStandard, so a change to that frame
		// affects both menus.
		bld.getMenuBarBuilder().newMenuItem("gips.composite.Dashboard", "GIPS_COMPOSITE_DASHBOARD_ACTION").ellipse()
			.setIcon("portfolio.charac.composite").putInToolBar("gips", 0).setDesc("gips.composite.Dashboard")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_DASHBOARD).setScreenCode(ScreenCodesType.COMPOSITE_DASHBOARD)
			.add(single(GipsDashboardFrame.class))
			
			.newMenuItem("memberships", "GIPS_COMPOSITE_COMPOSITION").ellipse()
			.setIcon("membership.composite").setDesc("gips.composite.compositions.edition")
			.setRight(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION).setScreenCode(ScreenCodesType.COMPOSITE_COMPOSITION)
			.add(single(PtfCompositionViewFrame.Builder.createComposite()));
				
		// A second chain on the same builder continues the composite items. The hierarchy item
		// shares the GIPS_COMPOSITE_COMPOSITION right with the composition item. Two separators
		// isolate the return-setting association item between the strategy item and the
		// period-control group. The period-control item passes two rights to setRight, uses Ctrl+G
		// with mnemonic G, and reuses PeriodsControlFrame through initForGipsPeriodsControl, where
		// the portfolio sub-menu uses the standard initialiser. The language item likewise reuses
		// PortfolioLanguageIFrame through createComposite.
		bld.getMenuBarBuilder().newMenuItem("gips.hierarchy", "GIPS_HIERARCHY").ellipse().setIcon("gips.hierarchy.wizard.new").putInToolBar("gips", 2)
			.setDesc("gips.hierarchy").setRight(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION).setScreenCode(ScreenCodesType.GIPS_HIERARCHY)
			.add(single(GipsHierarchyIFrame.class))
			
			.newMenuItem("gips.composite.strategy.management.menu", "GIPS_COMPOSITE_STRATEGY").ellipse()
			.setIcon("gips.composite.strategy.management").setDesc("gips.composite.strategy.management").setRight(TechUnitRightType.GIPS_COMPOSITE_STRATEGY)
			.setScreenCode(ScreenCodesType.GIPS_COMPOSITE_STRATEGY).add(single(CompositeStrategyManagementFrame.class))
			.addSeparator()
			
			.newMenuItem("gips.composite.return.setting.association", "COMPOSITE_RETURN_SETTING_ASSOC").ellipse()
			.setIcon("gips.composite.return.settings.associations").setRight(TechUnitRightType.GIPS_RETURN_SETTINGS_ASSOC).setScreenCode(ScreenCodesType.COMPOSITE_RETURN_SETTINGS_ASSOC)
			.add(single(CompositeReturnSettingsAssociationsFrame.class))
			.addSeparator()
			
			.newMenuItem("composite.ptf.period.control", "GIPS_PORTFOLIO_DATE_ACTION").ellipse()
			.setKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK)
			.setDesc("gips.ptf.period.control").setRight(TechUnitRightType.GIPS_APPROVAL_DATE_EDITION, TechUnitRightType.GIPS_LOCKING_DATE_EDITION)
			.setItemMnemo(KeyEvent.VK_G).setScreenCode(ScreenCodesType.GIPS_PORTFOLIO_PERIODS_CONTROL).add(single(PeriodsControlFrame.Builder.initForGipsPeriodsControl()))
			.newMenuItem("gips.composite.language",  "COMPOSITE_LANGUAGE")
			.ellipse().setIcon("language").setDesc("gips.composite.language").setRight(TechUnitRightType.GIPS_COMPOSITE_LANGUAGE)
			.setScreenCode(ScreenCodesType.COMPOSITE_LANGUAGE).add(single(PortfolioLanguageIFrame.Builder.createComposite()));

		// Disclosures are nested in the current menu after the composite items.
		addCompositeDisclosureSubSubMenu(bld);
	}

	private static void addPortfolioDataSubMenu(final GOneMenuBuilder bld) {
		// Portfolio sub-menu, with Ctrl+H on the position item and Ctrl+D on period control. A
		// separator splits the editing screens from the Dynamic tables. Those tables are filtered
		// with withContraint: other actors through PortfolioType, keeping IDs greater than
		// ALL_PORTFOLIOS_ID, and agreement countries through PortfolioShareClassType, keeping
		// PORTF_SHARE_ID greater than -1, so a share id of 0 is kept and -1 is not.
		bld.getMenuBarBuilder().enterSubMenu("Portfolio").setMenuMnemo()
			.newMenuItem("Portfolio.Dashboard", "PORTFOLIO_DASHBOARD_ACTION").ellipse()
			.setIcon("tree.Portfolio").setDesc("Portfolio.Dashboard").putInToolBar("data", 0).setRight(TechUnitRightType.PORTFOLIO_DASHBOARD).setItemMnemo(KeyEvent.VK_N)
			.setScreenCode(ScreenCodesType.PORTFOLIO_MANAGEMENT).add(single(PortfolioDashboardIFrame.class))

			.newMenuItem("memberships", "PORTFOLIO_COMPOSITION").ellipse()
			.setIcon("membership.portf").setDesc("Portfolio.compositions.edition")
			.setRight(TechUnitRightType.AGGREGATED_PORTFOLIO).setScreenCode(ScreenCodesType.PORTFOLIO_COMPOSITION)
			.add(single(PtfCompositionViewFrame.Builder.createStandard()))
			
			.newMenuItem("menus.portfolio.vl", "PORTFOLIO_POSITION_ACTION").ellipse()
			.setIcon("action.vl").setKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK).setDesc("holding_vl").putInToolBar("data", 1)
			.setRight(TechUnitRightType.VL_HOLDINGS).setItemMnemo(KeyEvent.VK_O).setScreenCode(ScreenCodesType.PORTFOLIO_VL)
			.add(single(HoldingMainIFrame.class))

			.newMenuItem("menu.holding", "PORTFOLIO_POSITION_CLASSIF_ACTION").ellipse()
			.setIcon("holdings")
			.setDesc("holding_portfolio").setRight(TechUnitRightType.VL_HOLDINGS).setItemMnemo(KeyEvent.VK_O).setScreenCode(ScreenCodesType.PORTFOLIO_HOLDINGS)
			.add(single(HoldingClassifIFrame.class))
			
			.newMenuItem("menu.portfolioConfiguration", "PORTF_CONFIGURATION").ellipse().setDesc("menu.portfolioConfiguration")
			.setIcon("portfolio.configuration").setRight(TechUnitRightType.PORTFOLIO_CONFIG).setItemMnemo(KeyEvent.VK_F)
			.setScreenCode(ScreenCodesType.PORTFOLIO_CONFIGURATION).add(single(ConfigurationAssignmentIFrame.class))
			
			.newMenuItem("ptf.period.control", "PORTFOLIO_DATE_ACTION").ellipse()
			.setKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK)
			.setDesc("ptf.period.control").setRight(TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION)
			.setItemMnemo(KeyEvent.VK_D).setScreenCode(ScreenCodesType.PORTFOLIO_PERIODS_CONTROL)
			.add(single(PeriodsControlFrame.Builder.initForStandardPortfolioPeriodsControl()))
			.addSeparator()
		
			.newMenuItem("other.actors-title",  "OTHER_ACTORS").ellipse().setIcon("actors").setDesc("other.actors-title").setRight(TechUnitRightType.PORTFOLIO_ACTORS)
			.setItemMnemo().setScreenCode(ScreenCodesType.PORTFOLIO_PERSONNEL)
			.add(single(Dynamic.init(OtherActorsType.INSTANCE)
					.withContraint(PortfolioType.INSTANCE,Constraints.greaterThan(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID))))
			
			.newMenuItem("portf.agreement.country-title",  "PORTF_AGREEMENT_COUNTRY")
			.ellipse().setIcon("country").setDesc("portf.agreement.country-title").setRight(TechUnitRightType.PORTFOLIO_COUNTRY)
			.setItemMnemo(KeyEvent.VK_G).setScreenCode(ScreenCodesType.PORTFOLIO_AGREEMENT_COUNTRIES)
			.add(single(Dynamic.init(PortfAgreementCountryType.INSTANCE)
					.withContraint(PortfolioShareClassType.INSTANCE, Constraints.greaterThan(PortfolioShareClassType.PORTF_SHARE_ID, -1))))
				
			.newMenuItem("portf.language",  "PORTF_LANGUAGE")
			.ellipse().setIcon("language").setDesc("portf.language").setRight(TechUnitRightType.PORTFOLIO_LANG)
			.setItemMnemo(KeyEvent.VK_L).setScreenCode(ScreenCodesType.PORTFOLIO_LANGUAGES)
			.add(single(PortfolioLanguageIFrame.Builder.createStandard()))
		.leave();
	}
	
	private static void addBenchmarkDataSubMenu(final GOneMenuBuilder bld) {
		bld.getMenuBarBuilder().enterSubMenu("Benchmark").setMenuMnemo()
			.newMenuItem("menu.Index", "INDEX_DASHBOARD_ACTION").ellipse()
			.setIcon("action.indice-caract").setKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK).setDesc("Index").putInToolBar("data", 4).setRight(TechUnitRightType.INDEX).setItemMnemo(KeyEvent.VK_I)
			.setScreenCode(ScreenCodesType.BENCHMARK_INDEX_MANAGEMENT).add(single(IndexDashboardFrame.class))

			.newMenuItem("menu.benchmark", "BENCH_CARACTERISTIQUES_ACTION").ellipse()
			.setIcon("action.bench-caract").setKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK).setDesc("characteristics_benchmark").putInToolBar("data", 3)
			.setRight(TechUnitRightType.BENCHMARK_DATA).setItemMnemo(KeyEvent.VK_B).setScreenCode(ScreenCodesType.BENCHMARK_MANAGEMENT)
			.add(single(BenchmarkDashboardFrame.class))
		.leave();
	}
	
	private static void addInstrumentDataSubMenu(final GOneMenuBuilder bld) {
		MenuBarBuilder m = bld.getMenuBarBuilder();
		// Instrument sub-menu with mnemonic I. The management and holdings items call putInToolBar
		// with only the "instruments" name and no slot number, unlike the numbered slots used
		// elsewhere. The security-codes item is not placed on any toolbar. Only the management
		// item has a keystroke, Ctrl+R.
		m.enterSubMenu("Instrument").setMenuMnemo(KeyEvent.VK_I)
				.newMenuItem("IN00", "INSTR_MANAGEMENT_ACTION").ellipse()
				.setIcon("IN00").setKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK).setDesc("IN00")
				.putInToolBar("instruments")
				.setRight(TechUnitRightType.INSTRUMENT_DATA).setItemMnemo(KeyEvent.VK_A)
				.setScreenCode(ScreenCodesType.INSTRUMENT_MANAGEMENT)
				.add(single(InstrumentManagementPanel.class))

				.newMenuItem("IN10","INSTRUMENT_POSITION_MENU_ACTION").ellipse()
				.setIcon("IN10").setDesc("IN10.descr")
				.putInToolBar("instruments")
				.setRight(TechUnitRightType.INSTRUMENT_HOLDINGS).setItemMnemo(KeyEvent.VK_O).setScreenCode(ScreenCodesType.INSTRUMENT_HOLDINGS)
				.add(single(InstrumentHoldingsFrame.class))
				
				.newMenuItem("IN18","ADDITIONAL_SECURITY_CODE").ellipse()
				.setIcon("IN18").setDesc("IN18")
				.setRight(TechUnitRightType.INSTRUMENT_CODES).setItemMnemo(KeyEvent.VK_Z)
				.setScreenCode(ScreenCodesType.INSTRUMENT_ADDITIONAL_SECURITY_CODES)
				.add(single(SecurityCodesIFrame.class))
		.leave();
	}

}
