/*
 * Builds the client's parameter-settings menu by driving one fluent MenuBarBuilder. The public
 * entry point enters the top-level menu and then adds items, separators and submenus in the order
 * they are to appear. Some groups come from private helpers, AlgoSettingMenuHelper and
 * ScreenCodeConfig entries. Each item gets a label key, an action command, an icon, a right, a
 * screen code and the frame that Frame.single opens. The builder keeps track of the current menu
 * position, so every helper that enters a submenu calls leave before returning; otherwise the
 * items added after it would nest inside that submenu.
 */
package com.brabetor.attrib.client.menus.bone.setting;

import java.awt.event.KeyEvent;

import com.brabetor.attrib.client.frames.portfolio.CalculationSettingIFrame;
import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.SettingsDashboardBuilder;
import com.brabetor.attrib.client.panels.portfolio.lom.characteristics.LOMPortfolioManagerFrame;
import com.brabetor.client.assetallocation.settings.AssetAllocationSettingFrame;
import com.brabetor.client.checks.instrument.settings.InstrumentCheckRuleFrame;
import com.brabetor.client.checks.instrument.settings.InstrumentCheckTemplateFrame;
import com.brabetor.client.composites.gips.settings.ReportingCompositeCurrenciesFrame;
import com.brabetor.client.composites.gips.settings.returnsetting.CompositeReturnSettingsFrame;
import com.brabetor.client.dataextract.DETemplateFrame;
import com.brabetor.client.datamgt.currency.currencyschema.CurrencySchemaFrame;
import com.brabetor.client.datamgt.lots.AdminLotsFrame;
import com.brabetor.client.datamgt.period.PeriodManagementFrame;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingFrame;
import com.brabetor.client.datamgt.source.MixedSourceManagementFrame;
import com.brabetor.client.datamgt.source.SourceSettingManagementFrame;
import com.brabetor.client.datamgt.typology.FreeTypologiesIFrame;
import com.brabetor.client.datamgt.typology.TypologyIFrame;
import com.brabetor.client.di.format.DIFormatFrame;
import com.brabetor.client.di.transco.DITranscodificationFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.risk.ampere.settings.RiskAmpereSettingsFrame;
import com.brabetor.client.tech.tablemodels.TableParameterIFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

@SuppressWarnings( value = "deprecation")
public class SettingMenuHelper implements ATRMenu
{

	/**
	 * Fills the settings menu through the builder taken from bOneMenuBuilder, and the order of the
	 * statements is the display order. No leave call matches the enterMenu below, so on return the
	 * builder is still positioned inside this menu.
	 */
	public static void addSettingSubMenu( final BOneMenuBuilder bOneMenuBuilder)
	{

		// Only this builder is handed to the helpers, so all of them write into the same menu
		// structure and share its current position.
		MenuBarBuilder builder = bOneMenuBuilder.getMenuBarBuilder();
		
		// Opens the top-level menu with mnemonic P; every item added until a matching leave lands
		// in it.
		builder 
			.enterMenu( "menu.parameter_settings")
			.setMenuMnemo( KeyEvent.VK_P);

		// The helper enters and leaves its own submenu, so the separator that follows is added
		// back in the settings menu rather than inside the data-import submenu.
		addDataImportSubMenu(builder);
		builder.addSeparator();
		addInstrumentDataCheckSubMenu(builder);
		builder
				.addSeparator();
		// Besides the menu entry, this item is registered in the "data.extract" toolbar group at
		// position 0, so the same action is reachable from the toolbar.
		builder
				.newMenuItem("menus.DataExtractFormat.name","DE_FORMAT_MENU_ACTION")
				.ellipse()
				.setIcon("dataExtract") 	
				.setRight( TechUnitRightType.DE_FORMAT_DEFINITION)
				.putInToolBar("data.extract", 0)
				.setScreenCode( ScreenCodesType.DATA_EXTRACT_MANAGEMENT)
				.add(Frame.single(DETemplateFrame.class));
		
		builder.addSeparator();
		// Like the other helpers, this adds a self-contained submenu; the currency schema item
		// after it is again a direct child of the settings menu.
		addCategoriesSubMenu(builder);
		builder
			.newMenuItem( "menu.currencySchemas", "CURRENCY_SCHEMA_MENU_ACTION")
			.ellipse()
			.setIcon("item.currency_schema"  )	
			.setItemMnemo()
			.setRight( TechUnitRightType.CURRENCY_SCHEMA)
			.setScreenCode( ScreenCodesType.CURRENCY_SCHEMA)
			.add(Frame.single(CurrencySchemaFrame.class));

		// The lots item is bound to the GROUPS_SETTINGS right and the GROUP_MANAGEMENT screen code
		// rather than to lots-named constants; keep them in step if either changes.
		builder
			.newMenuItem("menu.lots","LOTS_ACTION")
			.ellipse()
			.setRight(TechUnitRightType.GROUPS_SETTINGS)
			.setIcon("Icon.management.lots")
			.setItemMnemo(KeyEvent.VK_O)
			.setScreenCode(ScreenCodesType.GROUP_MANAGEMENT)
			.add(Frame.single(AdminLotsFrame.class));
		
		builder.addSeparator();

		// The composite submenu is closed inside the helper, so the return and statistics items
		// from AlgoSettingMenuHelper are added at settings-menu level.
		addCompositeMenu(builder);

		// AlgoSettingMenuHelper receives the same builder, so its items appear exactly at this
		// point in the menu.
		AlgoSettingMenuHelper.addTotalReturnsAndStatisticsSubMenu( builder);	
		
		// Début ajout du paramétrage Asset Allocation
		
		builder
			.newMenuItem( "AA01", "ASSET_ALLOCATION_SETTING_ACTION")
			.ellipse()
			.setIcon("AA01")
			.setDesc("AA01")
			.setRight( TechUnitRightType.ASSET_ALLOCATION_SETTINGS)
			.setScreenCode( ScreenCodesType.REPORTING_ASSET_ALLOCATION_CONFIGURE)
			.add(Frame.single(AssetAllocationSettingFrame.class));

		// The fixed income and equity attribution groups follow the asset allocation item
		// directly, with no separator between them.
		AlgoSettingMenuHelper.addFixedIncomeAttributionSubMenu( builder);
		AlgoSettingMenuHelper.addEquityAttributionSettingSubMenu( builder);

		// Debut ajout du parametrage Ampere

		builder.enterSubMenu( "menu.purge.risk.ampere")
				.newMenuItem("risk.ampere.settings","RISK_AMPERE_SETTING_ACTION")
				.ellipse().setIcon("risk.ampere.settings")
				.setDesc("risk.ampere.settings")
				.setRight(TechUnitRightType.RISK_AMPERE_SETTINGS)
				.setScreenCode(ScreenCodesType.RISK_AMPERE_SETTINGS)
				.add(Frame.single(RiskAmpereSettingsFrame.class)).
			leave();
		
		builder.addSeparator();

		//Paramétrage référentiel interne fund in fund		
		builder
			.newMenuItem("fundInFund.settings","FUND_IN_FUND_MENU_ACTION")
			.ellipse()
			.setIcon( "configuration.action")
			.setDesc("fundInFund.settings")
			.setRight(TechUnitRightType.FUND_IN_FUND_SETTINGS)
			.setScreenCode(ScreenCodesType.FUND_IN_FUND)
			.add(Frame.single(FundInFundSettingFrame.class));

		builder.addSeparator();
//		Ajout menu référentiel de prix
		ScreenCodeConfig.SV02.addMenuBarItem(builder)
			.add(Frame.single(MixedSourceManagementFrame.class));
		
		ScreenCodeConfig.SV01.addMenuBarItem(builder) 	
			.add(Frame.single(SourceSettingManagementFrame.class));
		builder.
		addSeparator();

		// The calculation options item uses mnemonic A and the CALCULATION_OPTIONS right.
		builder
	
			.newMenuItem( "CalculOptions", "CALCUL_OPTIONS_MENU_ACTION_NEW")
			.ellipse()
			.setIcon( "item.parametrage_options")
			.setRight( TechUnitRightType.CALCULATION_OPTIONS)
			.setItemMnemo( KeyEvent.VK_A)
			.setScreenCode( ScreenCodesType.CALCULATION_OPTION)
			.add(Frame.single(CalculationSettingIFrame.class));

		builder
			.newMenuItem( "TableParameter", "TABLE_PARAMETER_MENU_ACTION")
			.ellipse()
			.setIcon( "item.param_table")
			.setRight( TechUnitRightType.OUTPUT_DEFINITION)
			.setItemMnemo( KeyEvent.VK_U)
			.setScreenCode( ScreenCodesType.RESULT_VIEW_MANAGEMENT)
			.add(Frame.single(TableParameterIFrame.class));

		builder
			.newMenuItem( "menus.periodManagement.name", "PERIOD_MANAGEMENT_COMMAND")
			.ellipse()
			.setIcon( "period.settings" )
			.setRight( TechUnitRightType.PERIOD_MANAGEMENT)
			.setScreenCode( ScreenCodesType.PERIOD_MANAGEMENT_SETTINGS)
			.add(Frame.single(PeriodManagementFrame.class));

		// Unlike the other items, the dashboard gets the result of
		// SettingsDashboardBuilder.frame() rather than a class literal; the statement ends at the
		// lone semicolon after the add call.
		builder
			.newMenuItem( "menus.settings.name", "SETTING_DASHBOARD_ACTION" )
			.ellipse()
			.setIcon( "export.icon"  )		
			.setRight( TechUnitRightType.SETTINGS_MANAGEMENT)
			.setScreenCode( ScreenCodesType.SETTINGS_DASHBOARD)
			.add(Frame.single(SettingsDashboardBuilder.frame()))

		;

		
		
	}	
	
	/**
	 * Adds a submenu holding the two composite settings items and the portfolio manager item; the
	 * leave chained after the last add returns the builder to the enclosing menu.
	 */
	private static void addCompositeMenu( MenuBarBuilder builder)
	{
		// Uses mnemonic M, a letter of the label that the data-import submenu's D does not share.
		builder.enterSubMenu("Composite").setMenuMnemo(KeyEvent.VK_M);
		
		builder.newMenuItem("gips.composite.return.settings.menu", "GIPS_RETURN_SETTINGS").ellipse()
			.setIcon("gips.composite.return.settings").setDesc("gips.composite.return.settings")
			.setRight(TechUnitRightType.GIPS_RETURN_SETTINGS).setScreenCode(ScreenCodesType.GIPS_RETURN_SETTINGS)
			.add(Frame.single(CompositeReturnSettingsFrame.class));
		
		builder.newMenuItem("reportings.currencies.menu", "GIPS_SETTINGS").ellipse()
		.setIcon("gipsSetting").setDesc("gips.setting")
		.setRight(TechUnitRightType.GIPS_SETTINGS).setScreenCode(ScreenCodesType.GIPS_SETTINGS)
		.add(Frame.single(ReportingCompositeCurrenciesFrame.class));
		
		// This item is added to the composite submenu even though its right and screen code refer
		// to the portfolio manager; the leave at the end of this chain closes the submenu.
		builder.newMenuItem("portfolio.manager", "PORTFOLIO_MANAGER_MENU_ACTION")
		.ellipse().setIcon("portfolio.manager")
		.setRight(TechUnitRightType.PORTFOLIO_MANAGER).setScreenCode(ScreenCodesType.PORTFOLIO_MANAGER)
		.add(Frame.single(LOMPortfolioManagerFrame.class))
		.leave();
		
	}
	
	/**
	 * Builds the data-import submenu in one chain: each newMenuItem after an add starts a sibling
	 * inside the same submenu, and the final leave closes it.
	 */
	private static void addDataImportSubMenu(MenuBarBuilder builder)
	{
		builder.enterSubMenu( "menus.DataImport.name")
			.setMenuMnemo( KeyEvent.VK_D)
			.newMenuItem("menus.DataImportFormat.name","DI_FORMAT_MENU_ACTION")
			.ellipse()
			.setRight( TechUnitRightType.IMPORT_STREAM_DEFINITION)
			.putInToolBar("data.import", 0)
			.setIcon("dataImport")
			.setItemMnemo(KeyEvent.VK_I)
			.setScreenCode( ScreenCodesType.DATA_IMPORT_MANAGEMENT)
			.add(Frame.single(DIFormatFrame.class))
			.newMenuItem("menus.DataTransco.name","DI_TRANSCO_MENU_ACTION")
			.ellipse()
			.setRight( TechUnitRightType.TRANSCO_DEFINITION)
			.setIcon("transco") 
			.setItemMnemo(KeyEvent.VK_T)
			.setScreenCode( ScreenCodesType.DATA_MAPPING_MANAGEMENT)
			.add(Frame.single(DITranscodificationFrame.class))
			.leave();
	}
	
	/**
	 * Adds the instrument data-check submenu, whose rule and template items are bound to the same
	 * INSTRUMENT_DATA_CHECKS_SETTING right, so they are gated together. The submenu has no
	 * mnemonic.
	 */
	private static void addInstrumentDataCheckSubMenu(MenuBarBuilder builder)
	{
		builder
			.enterSubMenu("menu.instruments.data.checks")
			.newMenuItem("checks.data.rule.menu", "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_RULE_MANAGEMENT")
			.ellipse()
			.setIcon("instrument.check.rule")
			.setRight(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING)
			.setScreenCode(ScreenCodesType.INSTRUMENT_CHECK_RULE)
			.add(Frame.single(InstrumentCheckRuleFrame.class))
			.newMenuItem("checks.data.templates.menu", "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_TEMPLATE_MANAGEMENT")
			.ellipse()
			.setIcon("instrument.check.template")
			.setRight(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING)
			.setScreenCode(ScreenCodesType.INSTRUMENT_CHECK_TEMPLATE)
			.add(Frame.single(InstrumentCheckTemplateFrame.class)).leave();
	}
	
	/**
	 * Adds the typology submenu with mnemonic O, which is a menu mnemonic here, while the lots
	 * item uses O as an item mnemonic.
	 */
	private static void addCategoriesSubMenu(MenuBarBuilder builder)
	{
		 // Both items go into the "data" toolbar group at positions 5 and 6, so their relative
		 // order there is fixed. The first item passes a long and a short description key to
		 // setDesc.
		 builder.enterSubMenu( "typologies.label")
				.setMenuMnemo(KeyEvent.VK_O)

			.newMenuItem( "ActionDataManagTypo.action.name",  "TYPOLOGIES" ) 
				.ellipse()
				.setIcon( "DA01" )
				.setDesc( "ActionDataManagTypo.action.longDescription", "ActionDataManagTypo.action.shortDescription" )
				.putInToolBar( "data", 5 )
				.setRight( TechUnitRightType.TYPOLOGIES ) 
				.setItemMnemo(KeyEvent.VK_N)
				.setScreenCode( ScreenCodesType.CATEGORY_MANAGEMENT) 
				.add(Frame.single(TypologyIFrame.class) )// ATTENTION: ne pas ajouter de MenuBarListener en doublon !!!
				.newMenuItem("menus.typogenValues", "TYPOGEN_VALUES")
				.ellipse()
				.setIcon( "user-defined-typologies-manager" )
				.setRight(TechUnitRightType.GENERIC_TYPOLOGIES)
				.setItemMnemo(KeyEvent.VK_G)
				.putInToolBar( "data", 6)
				.setScreenCode(ScreenCodesType.FREE_TYPO_MANAGEMENT) 
				.add(Frame.single(FreeTypologiesIFrame.class)).leave();
	}	
}
